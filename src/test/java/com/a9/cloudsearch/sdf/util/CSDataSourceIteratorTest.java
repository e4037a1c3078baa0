/*
 * Walks CSDataSourceIterator over a local JSON file, a missing local file, an S3 object and a
 * missing S3 key, with LocalFolderS3 serving bucket objects from a temporary folder. Each readable
 * source is checked for name, size, format and a stream a parser can read. The missing file yields
 * an empty INVALID_FORMAT source, while the missing key fails the walk with a RuntimeException.
 * S3Helper's URI recognition and key extraction are tested separately.
 */
package com.a9.cloudsearch.sdf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.parsers.SdfJsonParser;
import com.a9.cloudsearch.sdf.parsers.SdfParser;
import com.a9.cloudsearch.sdf.parsers.SdfWrappedXmlParser;
import com.amazonaws.services.s3.LocalFolderS3;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSDataSourceIteratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File f, String content) throws Exception {
        // Parent folders must exist because LocalFolderS3 resolves bucket and key as nested paths
        // below its root.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static void assertReadable(CSDataSource ds, String name, File file, SdfConstants.SdfFormat format, char first)
            throws Exception {
        assertEquals(name, ds.getSourceName());
        // The size is the whole file, leading whitespace included, although the stream starts
        // later.
        assertEquals(file.length(), ds.getDataSize());
        assertEquals(format, ds.getFormat());
        InputStream in = ds.getInputStream();
        // mark and reset require the returned stream to support marks. The first byte must be '['
        // or '<', so the stream has skipped the leading blanks both files begin with.
        in.mark(1);
        assertEquals(first, in.read());
        in.reset();
        List<String> ids = new ArrayList<String>();
        SdfParser p = format == SdfConstants.SdfFormat.JSON_FORMAT ? new SdfJsonParser(in) : new SdfWrappedXmlParser(in);
        p.withDocumentHandler(doc -> ids.add(doc.getDocId())).parse();
        assertEquals(1, ids.size());
    }

    @Test
    public void iteratesLocalAndS3Sources() throws Exception {
        File local = write(tmp.newFile("batch.json"), " \n\t[{\"type\":\"add\",\"id\":\"j\",\"version\":1}]");
        File missing = new File(tmp.getRoot(), "missing.json");
        File s3Root = tmp.newFolder("s3");
        File xml = write(new File(s3Root, "bucket/dir/batch.xml"), "\n<batch><add id=\"x\" version=\"1\"/></batch>");

        CSDataSourceIterator it = new CSDataSourceIterator(new String[] {local.getPath(), missing.getPath(),
            "s3://bucket/dir/batch.xml", "s3://bucket/dir/none.xml"}, new LocalFolderS3(s3Root));

        assertReadable(it.next(), local.getPath(), local, SdfConstants.SdfFormat.JSON_FORMAT, '[');

        CSDataSource absent = it.next();
        assertEquals(missing.getPath(), absent.getSourceName());
        assertEquals(SdfConstants.SdfFormat.INVALID_FORMAT, absent.getFormat());
        assertNull(absent.getInputStream());
        assertEquals(0, absent.getDataSize());

        assertReadable(it.next(), "s3://bucket/dir/batch.xml", xml, SdfConstants.SdfFormat.XML_FORMAT, '<');

        // The missing key makes next fail with a RuntimeException; afterwards hasNext reports no
        // further sources.
        assertThrows(RuntimeException.class, it::next);
        assertFalse(it.hasNext());
    }

    @Test
    public void recognizesS3UrisAndKeys() {
        // The scheme is matched regardless of case; other schemes, plain paths and a string with a
        // space, which is no legal URI, give null.
        assertEquals(URI.create("S3://b/k"), S3Helper.getS3URI("S3://b/k"));
        assertNull(S3Helper.getS3URI("http://b/k"));
        assertNull(S3Helper.getS3URI("/tmp/batch.json"));
        assertNull(S3Helper.getS3URI("s3://b/no uri"));
        // The key is the URI path without its leading slash.
        assertEquals("dir/a.sdf", S3Helper.keyName(URI.create("s3://b/dir/a.sdf")));
    }
}
