/*
 * Holds the enums and literal names shared by the SDF serializers and analyzers, where the string
 * constants become XML element and attribute names or JSON keys, so DOCID is written as "id" and
 * LANGUAGE as "lang".
 */
package com.a9.cloudsearch.sdf;

public final class SdfConstants {

    public static enum PrettyPrintingLevel {
        noPrettyPrinting,
        printPretty,
    }

    /**
     * SdfDocument writes these constant names as the JSON "type" value, so renaming one changes
     * the output.
     */
    public static enum DocType {
        add,
        delete
    }

    public static enum FieldType {
        text,
        literal,
        uint
    }

    public static enum SdfFormat {
        JSON_FORMAT("json"),
        XML_FORMAT("xml"),
        INVALID_FORMAT("invalid");

        private String text;

        SdfFormat(String text) {
            this.text = text;
        }

        public String toString() {
            return this.text;
        }

        /**
         * Matches the lowercase text, not the constant name: "json" returns JSON_FORMAT, while
         * "JSON_FORMAT" or null throws IllegalArgumentException.
         */
        public static SdfFormat fromString(String text) {
            for (SdfFormat f : SdfFormat.values()) {
                if (f.toString().equals(text)) {
                    return f;
                }
            }
            throw new IllegalArgumentException("Invalid format:" + text);
        }
    }

    public static final String BATCH = "batch";
    public static final String ADD = "add";
    public static final String DELETE = "delete";
    public static final String FIELD = "field";
    public static final String FIELDS = "fields";
    public static final String DOCID = "id";
    public static final String TYPE = "type";
    public static final String LANGUAGE = "lang";
    public static final String VERSION = "version";
    public static final String NAME = "name";
}
