// Stand-in for the S3 client's S3Object, which no registry here may serve: only the object's
// content stream.
package com.amazonaws.services.s3.model;

import java.io.InputStream;

public class S3Object {

    private InputStream objectContent;

    public void setObjectContent(InputStream objectContentIn) {
        objectContent = objectContentIn;
    }

    public InputStream getObjectContent() {
        return objectContent;
    }
}
