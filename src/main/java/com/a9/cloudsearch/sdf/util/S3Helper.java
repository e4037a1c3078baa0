package com.a9.cloudsearch.sdf.util;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3Object;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * Helpers for reading sdf parser input from S3: recognizing s3 URIs and opening objects and their sizes.
 */
public class S3Helper {
    private final static Logger log = Logger.getLogger(S3Helper.class);

    /**
     * @return the content length of the S3 object
     */
    public static long getDataSize(AmazonS3 s3Client, URI s3URI) {
        GetObjectMetadataRequest req = new GetObjectMetadataRequest(bucketName(s3URI), keyName(s3URI));
        ObjectMetadata md = s3Client.getObjectMetadata(req);
        return md.getContentLength();
    }

    /**
     * @return the content stream of the S3 object, or null if it could not be retrieved
     */
    public static InputStream createS3DataStream(AmazonS3 s3Client, URI s3URI) {

        try {
            // Get an object and return its content stream.
            S3Object obj = s3Client.getObject(new GetObjectRequest(bucketName(s3URI), keyName(s3URI)));
            return obj.getObjectContent();
        } catch (Exception e) {
            // Only the message is logged. The null return becomes a CSDataSource with no stream
            // and an invalid format.
            log.error("Exception connecting to S3 to retrieve your file: " + e.getMessage());
        }
        return null;
    }

    public static URI getS3URI(String dataSource) {
        // if the name is a URI with the s3 scheme, return it
        // otherwise, return null

        if (dataSource == null) {
            return null;
        }
        try {
            URI uri = new URI(dataSource);
            if (uri.getScheme() == null || (!uri.getScheme().equalsIgnoreCase("s3"))) {
                return null;
            }
            return uri;
        } catch (URISyntaxException e) {
            // A string that is not a valid URI is treated as a non-S3 source, not as an error.
            return null;
        }
    }

    public static String bucketName(URI s3URI) {
        return s3URI.getHost();
    }

    public static String keyName(URI s3URI) {
        // S3 keys carry no leading slash, so the path "/dir/a.sdf" becomes the key "dir/a.sdf".
        if (s3URI.getPath().startsWith("/")) {
            return s3URI.getPath().substring(1);
        }
        return s3URI.getPath();
    }
}
