package com.a9.cloudsearch.sdf.analysis;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfDocument;
import com.a9.cloudsearch.sdf.handlers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.parsers.SdfParser;
import com.a9.cloudsearch.sdf.parsers.SdfParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The SdfDocumentAnalyzer class is a simple implementation of the
 * SdfDocumentHandler interface, allowing the analysis of a set of SdfDocuments.
 *
 */
public class SdfDocumentAnalyzer implements SdfDocumentHandler {

    private final SdfFieldAnalyzer fieldAnalyzer = new SdfFieldAnalyzer();

    private final Set<String> docIds = new HashSet<String>();

    public SdfDocumentAnalyzer() {
    }

    /**
     * Add a document to this analyzer.
     * @param docToAdd the document to be added.
     */
    @Override
    public final void add(SdfDocument docToAdd) {
        docIds.add(docToAdd.getDocId());
        Iterator<Map.Entry<String, Collection<String>>> fields = docToAdd.getFieldsIterator();
        while (fields.hasNext()) {
            Map.Entry<String, Collection<String>> e = fields.next();
            for (String fieldValue : e.getValue()) {
                fieldAnalyzer.add(e.getKey(), fieldValue);
            }
        }
    }

    /**
     * Retrieves the number of distinct document ids added to this analyzer.
     * @return the number of distinct documents added to this analyzer
     */
    public final int getTotalDocuments() {
        return (docIds.size());
    }

    /**
     * Get an iterator for the fields of this analyzer
     * @return an Iterator for the fields in this analyzer
     */
    public final Iterator<Map.Entry<String, FieldStatistics>> getFieldsIterator() {
        return fieldAnalyzer.getFieldsIterator();
    }

    /**
     * Convert this analyzer to String.
     * @return this analyzer serialized as a string.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SdfDocumentAnalyzer: total=").append(getTotalDocuments()).append("\n").append(fieldAnalyzer.toString()).append("\n");
        return (sb.toString());
    }

    public static void main(String[] args) throws CSSdfParseException, IOException {
        File f = new File("/home/example/datasets/cloudsearch.xml");
        SdfDocumentAnalyzer analyzer = new SdfDocumentAnalyzer();
        SdfParser p = SdfParserFactory.createSdfReader(new FileInputStream(f));
        p.withDocumentHandler(analyzer);
        p.parse();
        System.out.println(analyzer);

    }
}
