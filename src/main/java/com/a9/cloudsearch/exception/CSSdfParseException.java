package com.a9.cloudsearch.exception;

/**
 * Thrown when an sdf batch cannot be read or is not a valid sdf batch.
 */
public class CSSdfParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public CSSdfParseException(String message) {
        super(message);
    }

    public CSSdfParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
