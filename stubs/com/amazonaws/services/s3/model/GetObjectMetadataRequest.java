// Stand-in for the S3 client's GetObjectMetadataRequest, which no registry here may serve: a
// bucket name and a key.
package com.amazonaws.services.s3.model;

public class GetObjectMetadataRequest {

    private final String bucketName;
    private final String key;

    public GetObjectMetadataRequest(String bucketNameIn, String keyIn) {
        bucketName = bucketNameIn;
        key = keyIn;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }
}
