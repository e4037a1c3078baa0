// Stand-in for the search service configuration client's IndexField model type, which no
// registry here may serve: a plain holder of the members that StatsToIndexFieldUtil calls.
package com.amazonaws.services.a9searchcloudconfig.model;

public class IndexField {

    private String indexFieldName;
    private String indexFieldType;
    private LiteralOptions literalOptions;
    private TextOptions textOptions;

    public IndexField withIndexFieldName(String indexFieldNameIn) {
        indexFieldName = indexFieldNameIn;
        return this;
    }

    public IndexField withIndexFieldType(String indexFieldTypeIn) {
        indexFieldType = indexFieldTypeIn;
        return this;
    }

    public void setLiteralOptions(LiteralOptions literalOptionsIn) {
        literalOptions = literalOptionsIn;
    }

    public void setTextOptions(TextOptions textOptionsIn) {
        textOptions = textOptionsIn;
    }

    public String getIndexFieldName() {
        return indexFieldName;
    }

    public String getIndexFieldType() {
        return indexFieldType;
    }

    public LiteralOptions getLiteralOptions() {
        return literalOptions;
    }

    public TextOptions getTextOptions() {
        return textOptions;
    }
}
