// Stand-in for the S3 service, which cannot be reached from here: serves objects from a local
// folder, the bucket being a folder below it and the key a path below that.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;

public class LocalFolderS3 implements AmazonS3 {

    private final File root;

    public LocalFolderS3(File rootIn) {
        root = rootIn;
    }

    /**
     * @throws UncheckedIOException when the bucket or key does not exist, as the service answers "no such key"
     */
    private File objectFile(String bucketName, String key) {
        File f = new File(new File(root, bucketName), key);
        if (!f.isFile()) {
            throw new UncheckedIOException(new FileNotFoundException("No such key: s3://" + bucketName + "/" + key));
        }
        return f;
    }

    @Override
    public S3Object getObject(GetObjectRequest request) {
        File f = objectFile(request.getBucketName(), request.getKey());
        S3Object obj = new S3Object();
        try {
            obj.setObjectContent(new FileInputStream(f));
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
        return obj;
    }

    @Override
    public ObjectMetadata getObjectMetadata(GetObjectMetadataRequest request) {
        ObjectMetadata md = new ObjectMetadata();
        md.setContentLength(objectFile(request.getBucketName(), request.getKey()).length());
        return md;
    }
}
