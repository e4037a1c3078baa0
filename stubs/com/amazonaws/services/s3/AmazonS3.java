// Stand-in for the S3 client interface, which no registry here may serve: only the two calls
// that S3Helper makes. LocalFolderS3 implements it over a local folder.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

public interface AmazonS3 {

    S3Object getObject(GetObjectRequest request);

    ObjectMetadata getObjectMetadata(GetObjectMetadataRequest request);
}
