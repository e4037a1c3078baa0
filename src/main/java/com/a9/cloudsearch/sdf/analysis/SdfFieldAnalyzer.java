package com.a9.cloudsearch.sdf.analysis;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.handlers.SdfFieldHandler;
import com.a9.cloudsearch.sdf.parsers.SdfParser;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The SdfFieldAnalyzer class is a simple implementation of a SdfFieldHandler
 * and provides a way for you to collect statistics on the field values in
 * an SDF file, allowing you to project an SDF definition.
 *
 */
public class SdfFieldAnalyzer implements SdfFieldHandler {

    private static Logger log = Logger.getLogger(SdfFieldAnalyzer.class);

    /**
     * The ratio of unique to total values below which a field is
     * classified as literal or facet.
     */
    private static final double BIN_THRESHOLD = 0.1;
    /**
     * Fields whose longest value reaches this length are not projected
     * as result fields.
     */
    private static final int LONGEST_RESULT_THRESHOLD = 2048;

    /**
     * The map of field names to statistics associated with each field.
     */
    private final Map<String, FieldStatistics> fields = new HashMap<String, FieldStatistics>();

    public SdfFieldAnalyzer() {
    }

    /**
     * Add a field hit to the analyzer. For each field created an
     * instance of the FieldStatistics object is created and bound
     * to the name argument passed to this function.
     * This object is retrieved on subsequent calls, and field add statistics
     * updated to reflect the value passed in the arguments.
     * @param name the name of the field encountered.
     * @param value the value of the field encountered.
     */
    @Override
    public final void add(String name, String value) {
        log.debug("Analyzer add: "+name+" value length: "+value.length());
        FieldStatistics fs = fields.get(name);
        if (null == fs) {
            fs = new FieldStatistics();
        }
        fs.addOccurrence(value);
        fields.put(name, fs);
    }

    /**
     * Get the total number of fields analyzed.
     * @return the number of fields observed by this analyzer.
     */
    public final int getFieldCount() {
        return (this.fields.size());
    }

    /**
     * Get the defined field names found for analyzed documents in the SDF data.
     * @return the set of field names encountered by the analyzer.
     */
    public final Collection<String> getFieldNames() {
        return (Collections.unmodifiableSet(this.fields.keySet()));
    }

    /**
     * Get a read-only iterator over the fields and their statistics encountered by the analyzer.
     * @return an iterator to the fields added to the analyzer since instantiation.
     */
    public final Iterator<Map.Entry<String, FieldStatistics>> getFieldsIterator() {
        return (Collections.unmodifiableMap(this.fields).entrySet().iterator());
    }

    /**
     * Retrieves the statistical field counts for the field passed into the function.
     * @param fieldName the field name whose statistics must be retrieved.
     * @return a statistical representation of the field name passed in.
     */
    public final FieldStatistics getFieldStatistics(String fieldName) {
        return (this.fields.get(fieldName));
    }

    /**
     * Uses a set of simple heuristics to project a schema based on the field statistics
     * collected for this instance.
     * @param fs the field statistics for which a schema is to be projected.
     * @return a projected SDF field type.
     */
    public static SdfConstants.FieldType getProjectedFieldType(FieldStatistics fs) {
        if (fs.getIsAllEmpty()) {
            return SdfConstants.FieldType.text;
        }
        if (fs.getIsAllInt()) {
            return SdfConstants.FieldType.uint;
        }
        if ((double) fs.getUniqueCount() / fs.getTotalCount() < BIN_THRESHOLD) {
            return SdfConstants.FieldType.literal;
        }
        return SdfConstants.FieldType.text;
    }

    /**
     * Uses a simple heuristic to project a facet schema--if the ratio of unique to total
     * values of a field is below BIN_THRESHOLD, then this field is projected to be a facet.
     * @param fs the field statistics for which a schema is to be projected.
     * @return true if this field is projected as a facet field.
     */
    public static boolean getProjectedFacet(FieldStatistics fs) {
        return ((double) fs.getUniqueCount() / fs.getTotalCount() < BIN_THRESHOLD);
    }

    /**
     * Uses the longest value length to project a result schema based
     * on the FieldStatistics passed.
     * @param fs field statistics for which a schema must be projected.
     * @return true if this field is projected to be part of the result set.
     */
    public static boolean getProjectedResult(FieldStatistics fs) {
        return (fs.getLongestLength() < LONGEST_RESULT_THRESHOLD);
    }

    /**
     * Serialize this analyzer to a string representation.
     * @return a string representation of the analyzers content.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SdfFieldAnalyzer total fields=").append(this.getFieldCount()).append("\n");
        Iterator<Map.Entry<String, FieldStatistics>> it = getFieldsIterator();
        while (it.hasNext()) {
            Map.Entry<String, FieldStatistics> e = it.next();
            sb.append("\"").append(e.getKey()).append("\":").append(" ").append(e.getValue().toString()).append("\n");
        }
        return (sb.toString());
    }

    public static void main(String[] args) throws CSSdfParseException, IOException {
        File f = new File("/home/example/datasets/wikipedia-1MLines.sdf");
        SdfFieldAnalyzer sfa = new SdfFieldAnalyzer();
        SdfParser p = SdfParserFactory.createSdfReader(new FileInputStream(f));
        p.withFieldHandler(sfa);
        p.parse();
        System.out.println(sfa);

    }
}
