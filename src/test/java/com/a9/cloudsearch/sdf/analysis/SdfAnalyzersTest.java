/*
 * Feeds one generated JSON batch through the parser into a document analyzer and a field analyzer
 * at once. It then checks the counts they keep and the field type, facet and result settings that
 * SdfFieldAnalyzer projects from each field's collected FieldStatistics.
 */
package com.a9.cloudsearch.sdf.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class SdfAnalyzersTest {

    @Test
    public void analyzersProjectFieldsFromParsedBatch() throws Exception {
        // The first document's body is this run of 2048 'z' characters; the other nineteen carry
        // short two-word bodies such as "text 7".
        char[] longText = new char[2048];
        Arrays.fill(longText, 'z');
        StringBuilder batch = new StringBuilder("[");
        for (int i = 0; i < 20; i++) {
            // Ids repeat as i % 10, so the 20 add entries share ten ids, d0 to d9. Every entry has
            // the same four fields: count from "0" to "19", color "red", empty "", and body.
            batch.append(i == 0 ? "" : ",").append("{\"type\":\"add\",\"id\":\"d").append(i % 10)
                    .append("\",\"version\":1,\"fields\":{\"count\":\"").append(i).append("\",\"color\":\"red\",\"empty\":\"\",")
                    .append("\"body\":\"").append(i == 0 ? new String(longText) : "text " + i).append("\"}}");
        }
        SdfDocumentAnalyzer docAnalyzer = new SdfDocumentAnalyzer();
        SdfFieldAnalyzer fieldAnalyzer = new SdfFieldAnalyzer();
        SdfParserFactory.createSdfReader(new ByteArrayInputStream(batch.append("]").toString().getBytes(StandardCharsets.UTF_8)))
                .withDocumentHandler(docAnalyzer).withFieldHandler(fieldAnalyzer).parse();

        // Twenty entries count as 10 here, one per distinct id.
        assertEquals(10, docAnalyzer.getTotalDocuments());
        assertEquals(4, fieldAnalyzer.getFieldCount());

        assertEquals(SdfConstants.FieldType.uint, SdfFieldAnalyzer.getProjectedFieldType(fieldAnalyzer.getFieldStatistics("count")));

        FieldStatistics color = fieldAnalyzer.getFieldStatistics("color");
        assertEquals(SdfConstants.FieldType.literal, SdfFieldAnalyzer.getProjectedFieldType(color));
        assertTrue(SdfFieldAnalyzer.getProjectedFacet(color));

        FieldStatistics body = fieldAnalyzer.getFieldStatistics("body");
        assertEquals(SdfConstants.FieldType.text, SdfFieldAnalyzer.getProjectedFieldType(body));
        assertFalse(SdfFieldAnalyzer.getProjectedFacet(body));
        assertFalse(SdfFieldAnalyzer.getProjectedResult(body));

        // A field whose only value is the empty string projects as text.
        assertEquals(SdfConstants.FieldType.text, SdfFieldAnalyzer.getProjectedFieldType(fieldAnalyzer.getFieldStatistics("empty")));
    }
}
