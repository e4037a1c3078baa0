package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.a9.cloudsearch.sdf.analysis.SdfFieldAnalyzer;
import com.amazonaws.services.a9searchcloudconfig.model.IndexField;
import com.amazonaws.services.a9searchcloudconfig.model.LiteralOptions;
import com.amazonaws.services.a9searchcloudconfig.model.TextOptions;

import org.apache.log4j.Logger;

/**
 * Logic to convert field statistics to Index Field information
 */
public class StatsToIndexFieldUtil {
    /**
     * Private constructor to enforce not instantiating this utility class
     */
    private StatsToIndexFieldUtil() {

    }

    private static final Logger log = Logger.getLogger(StatsToIndexFieldUtil.class);

    /**
     * Creates a CloudSearch IndexField from statistics that were gathered from the contents of an SDF file.
     * 
     * @param fs:
     *            Values representing the aggregate statistics of each SDF field
     */
    public static IndexField createIndexField(String fieldName, FieldStatistics fs) {
        log.debug("Creating fields with statistics: \n" + fs);

        // Type, facet and result are each projected separately from the same statistics.
        SdfConstants.FieldType fieldType = SdfFieldAnalyzer.getProjectedFieldType(fs);
        boolean isFacet = SdfFieldAnalyzer.getProjectedFacet(fs);
        boolean isResult = SdfFieldAnalyzer.getProjectedResult(fs);

        // The type name sent is the enum constant's toString, e.g. "literal".
        IndexField field = new IndexField().withIndexFieldName(fieldName).withIndexFieldType(fieldType.toString());

        switch (fieldType) {
            // uint fields get no options object, so the facet and result projections are dropped.
            case uint: {
                // no options are set for uint fields
                break;
            }
            case literal: {
                LiteralOptions literalOptions = new LiteralOptions();
                literalOptions.setFacetEnabled(isFacet);

                // Result and Facet flags are mutually exclusive
                if (!isFacet) {
                    // When facet is enabled, result is left unset rather than set to false.
                    literalOptions.setResultEnabled(isResult);
                }
                // By default set search to true.
                literalOptions.setSearchEnabled(true);

                // Search is enabled only for literal fields. Text options set no search flag here.
                field.setLiteralOptions(literalOptions);
                break;
            }
            case text: {
                TextOptions textOptions = new TextOptions();
                textOptions.setFacetEnabled(isFacet);

                // Result and Facet flags are mutually exclusive
                if (!isFacet) {
                    textOptions.setResultEnabled(isResult);
                }

                field.setTextOptions(textOptions);
                break;
            }
            default: {
                // Any FieldType other than uint, literal or text is rejected.
                throw new IllegalArgumentException("Unknown fieldType for create index field.");
            }
        }

        return field;
    }
}
