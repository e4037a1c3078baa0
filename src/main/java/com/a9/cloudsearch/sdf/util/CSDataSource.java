package com.a9.cloudsearch.sdf.util;

import com.a9.cloudsearch.sdf.SdfConstants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Data object to encapsulate an input stream and size
 */
public class CSDataSource {
    private static Logger log = Logger.getLogger(CSDataSource.class);

    private final InputStream inputStream;
    private final long dataSize;
    private final String sourceName;
    private SdfConstants.SdfFormat format = SdfConstants.SdfFormat.INVALID_FORMAT;

    public CSDataSource(String sourceNameIn, InputStream isIn, long dataSizeIn) {
        // if input stream is non-null, wrap it in a buffered input stream for format detection
        inputStream = isIn != null ? new BufferedInputStream(isIn) : isIn;
        dataSize = dataSizeIn;
        sourceName = sourceNameIn;
        // Detection runs in the constructor, so getInputStream() already starts at the first
        // non-whitespace byte.
        detectDataFormat();
    }

    /*
     * Detect the data format by reading the first non-whitespace character of the data stream. '[' is read as sdf JSON,
     * '<' is read as sdf XML.
     * Everything else is treated as invalid format.
     */
    private void detectDataFormat() {
        if (inputStream != null) {
            try {
                // A read limit of 1 is enough because the mark moves forward before each byte is
                // read. Leading whitespace is consumed, not restored.
                inputStream.mark(1);
                char first;
                while (Character.isWhitespace(first = (char) inputStream.read())) {
                    inputStream.mark(1);
                }
                if (first == '[') {
                    format = SdfConstants.SdfFormat.JSON_FORMAT;
                } else if (first == '<') {
                    format = SdfConstants.SdfFormat.XML_FORMAT;
                }
                // Reset the inputstream to the first non-whitespace character.
                inputStream.reset();
            } catch (IOException e) {
                // The format stays INVALID_FORMAT, and the stream may already be advanced.
                log.error("Error while detecting source format for " + sourceName, e);
            }
        }
    }

    /**
     * @return the inputStream
     */
    public final InputStream getInputStream() {
        return inputStream;
    }

    /**
     * @return the dataSize
     */
    public final long getDataSize() {
        return dataSize;
    }

    /**
     * @return the sourceName
     */
    public final String getSourceName() {
        return sourceName;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CSDataSource ").append(sourceName).append(" size ").append(dataSize);
        return sb.toString();
    }

    public SdfConstants.SdfFormat getFormat() {
        return format;
    }
}
