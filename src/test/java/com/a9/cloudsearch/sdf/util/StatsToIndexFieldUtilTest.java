/*
 * Builds FieldStatistics from a handful of values and checks which IndexField type and options
 * createIndexField sets for the uint, literal and text projections.
 */
package com.a9.cloudsearch.sdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.a9.cloudsearch.sdf.analysis.FieldStatistics;
import com.amazonaws.services.a9searchcloudconfig.model.IndexField;

import java.util.Arrays;

import org.junit.Test;

public class StatsToIndexFieldUtilTest {

    private static FieldStatistics stats(String... values) {
        FieldStatistics fs = new FieldStatistics();
        for (String value : values) {
            fs.addOccurrence(value);
        }
        return fs;
    }

    @Test
    public void createIndexFieldSetsOptionsPerProjectedType() {
        // Two digit-only values project to uint, which gets neither literal nor text options.
        IndexField uint = StatsToIndexFieldUtil.createIndexField("n", stats("1", "22"));
        assertEquals("n", uint.getIndexFieldName());
        assertEquals("uint", uint.getIndexFieldType());
        assertNull(uint.getLiteralOptions());
        assertNull(uint.getTextOptions());

        String[] red = new String[11];
        Arrays.fill(red, "red");
        // Eleven copies of one value project to literal, with facet and search enabled and result
        // left unset as null.
        IndexField literal = StatsToIndexFieldUtil.createIndexField("c", stats(red));
        assertEquals("literal", literal.getIndexFieldType());
        assertEquals(Boolean.TRUE, literal.getLiteralOptions().getFacetEnabled());
        assertNull(literal.getLiteralOptions().getResultEnabled());
        assertEquals(Boolean.TRUE, literal.getLiteralOptions().getSearchEnabled());

        // Values containing spaces project to text, with facet off, result on and no literal
        // options.
        IndexField text = StatsToIndexFieldUtil.createIndexField("t", stats("a b", "c d"));
        assertEquals("text", text.getIndexFieldType());
        assertEquals(Boolean.FALSE, text.getTextOptions().getFacetEnabled());
        assertEquals(Boolean.TRUE, text.getTextOptions().getResultEnabled());
        assertNull(text.getLiteralOptions());
    }
}
