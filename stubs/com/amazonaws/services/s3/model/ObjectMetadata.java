// Stand-in for the S3 client's ObjectMetadata, which no registry here may serve: only the
// object's content length.
package com.amazonaws.services.s3.model;

public class ObjectMetadata {

    private long contentLength;

    public void setContentLength(long contentLengthIn) {
        contentLength = contentLengthIn;
    }

    public long getContentLength() {
        return contentLength;
    }
}
