package com.a9.cloudsearch.sdf.util;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * All classes that want to operate on directories and S3 view them from the same perspective by using this
 * iterator. It will return CSDataSource objects for whatever's in the list and only worry about a small number of
 * issues (S3 vs File etc) and leave the rest to the normal noise of a FileNotFound anywhere else.
 */
public class CSDataSourceIterator implements Iterator<CSDataSource> {

    private final List<String> sourcesList;
    private final Iterator<String> sourceIterator;
    private final AmazonS3 s3Client;

    public CSDataSourceIterator(String[] sources, AmazonS3 s3ClientIn) {
        if (null == sources) {
            throw new IllegalArgumentException("Null source list passed to CSDataSourceIterator constructor");
        }
        // Arrays.asList gives a fixed-size list, so remove() throws UnsupportedOperationException.
        sourcesList = Arrays.asList(sources);
        sourceIterator = sourcesList.iterator();
        s3Client = s3ClientIn;
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#hasNext()
     */
    public final boolean hasNext() {
        return sourceIterator.hasNext();
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#next()
     */
    public final CSDataSource next() {
        String source = sourceIterator.next();
        // A source without an s3 scheme, including one that does not parse as a URI, is opened as
        // a local file path.
        URI s3URI = S3Helper.getS3URI(source);
        try {
            if (null != s3URI) {
                // A failed S3 fetch gives a null stream and therefore INVALID_FORMAT. Exceptions
                // from getDataSize are not caught here.
                return new CSDataSource(source, S3Helper.createS3DataStream(s3Client, s3URI), S3Helper.getDataSize(
                        s3Client, s3URI));
            } else {
                File f = new File(source);
                // FileInputStream is opened before length() is read, so a missing file throws
                // FileNotFoundException and reaches the catch below.
                return new CSDataSource(source, new FileInputStream(f), f.length());
            }
        } catch (IOException e) {
            // if the file cannot be opened, return a CSDataSource with a null InputStream and size 0,
            // leaving it to the caller to report the invalid source.
            return new CSDataSource(source, null, 0);
        }
    }

    /* (non-Javadoc)
     * @see java.util.Iterator#remove()
     */
    public final void remove() {
        sourceIterator.remove();
    }
}
