/*
 * Parses small JSON and XML batches through SdfParserFactory, collecting each SdfDocument and each
 * name=value pair the field handler sees, in call order, and checks both what is read and which
 * inputs fail. Malformed batches must raise CSSdfParseException, while streams the factory cannot
 * take as a batch at all raise IOException. Documents written by SdfDocument as JSON, as XML text
 * and as SAX events are read back unchanged. The XML parser's main method is checked by capturing
 * standard output.
 */
package com.a9.cloudsearch.sdf.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.SdfDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.helpers.AttributesImpl;

public class SdfParsersTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Successive parse calls within one test append to both lists; JUnit makes a fresh instance for
   * each test method, so they start empty per test.
   */
  private final List<SdfDocument> docs = new ArrayList<SdfDocument>();
  private final List<String> fields = new ArrayList<String>();

  /**
   * The field handler gets one call per value in document order, so a multi-valued field appears
   * once per value.
   */
  private void parse(final String batch) throws IOException, CSSdfParseException {
    SdfParserFactory.createSdfReader(new ByteArrayInputStream(batch.getBytes(StandardCharsets.UTF_8)))
        .withDocumentHandler(docs::add)
        .withFieldHandler((name, value) -> fields.add(name + "=" + value))
        .parse();
  }

  private void assertParseFails(final String batch) {
    // The batch text doubles as the failure message, so a batch that parses by mistake is named in
    // the report.
    assertThrows(batch, CSSdfParseException.class, () -> parse(batch));
  }

  private static void assertDoc(final SdfDocument doc, final SdfConstants.DocType type, final String id,
      final int version, final String lang) {
    assertEquals(type, doc.getDocType());
    assertEquals(id, doc.getDocId());
    assertEquals(Integer.valueOf(version), doc.getVersion());
    assertEquals(lang, doc.getLanguage());
  }

  @Test
  public void parsesJsonBatch() throws Exception {
    // Leading blanks and a newline before the array are accepted; the number 1940 and the boolean
    // true come back as the strings "1940" and "true".
    parse(" \n [{\"type\":\"add\",\"id\":\"a\",\"version\":1,\"lang\":\"en\",\"fields\":"
        + "{\"title\":\"Tom\",\"tags\":[\"x\",\"y\"],\"year\":1940,\"live\":true}},"
        + "{\"type\":\"delete\",\"id\":\"b\",\"version\":2}]");
    assertEquals(2, docs.size());
    assertDoc(docs.get(0), SdfConstants.DocType.add, "a", 1, "en");
    assertEquals(Arrays.asList("x", "y"), docs.get(0).getFieldValues("tags"));
    assertEquals(Arrays.asList("1940"), docs.get(0).getFieldValues("year"));
    // A delete that gives no lang reads back with language "" rather than null.
    assertDoc(docs.get(1), SdfConstants.DocType.delete, "b", 2, "");
    assertEquals(Arrays.asList("title=Tom", "tags=x", "tags=y", "year=1940", "live=true"), fields);
  }

  @Test
  public void rejectsInvalidJsonBatches() throws Exception {
    // A document without an id is rejected.
    assertParseFails("[{\"type\":\"add\",\"version\":1}]");
    // 2147483648 is Integer.MAX_VALUE + 1, so this version overflows an int and fails, while
    // 2147483647 below is accepted.
    assertParseFails("[{\"type\":\"add\",\"id\":\"a\",\"version\":2147483648}]");
    // An object as a field value fails, unlike the strings, numbers, booleans and arrays read
    // above.
    assertParseFails("[{\"type\":\"add\",\"id\":\"a\",\"version\":1,\"fields\":{\"f\":{\"g\":\"h\"}}}]");
    // Fed straight to SdfJsonParser, a top-level object instead of an array is a parse error;
    // through the factory the same input raises IOException instead.
    assertThrows(CSSdfParseException.class, () -> new SdfJsonParser(
        new ByteArrayInputStream("{\"id\":\"a\"}".getBytes(StandardCharsets.UTF_8))).parse());

    parse("[{\"type\":\"add\",\"id\":\"q\",\"version\":2147483647}]");
    assertEquals(Integer.valueOf(Integer.MAX_VALUE), docs.get(0).getVersion());
  }

  @Test
  public void parsesXmlBatch() throws Exception {
    // Entity references are decoded, a value split by entities keeps its inner spaces as "a & & b"
    // shows, and whitespace around a value, newlines included, is trimmed as "padded" shows.
    parse("\n <batch>\n <add id=\"a\" version=\"1\" lang=\"en\">\n"
        + "  <field name=\"title\">Tom &amp; Jerry &lt;1940&gt;</field>\n"
        + "  <field name=\"tags\">x</field><field name=\"tags\">y</field>\n"
        + "  <field name=\"pair\">a &amp; &amp; b</field>\n"
        + "  <field name=\"padded\">\n   padded value  \n  </field>\n"
        + " </add>\n <delete id=\"b\" version=\"2\"/>\n</batch>");
    assertEquals(2, docs.size());
    assertDoc(docs.get(0), SdfConstants.DocType.add, "a", 1, "en");
    assertEquals(Arrays.asList("x", "y"), docs.get(0).getFieldValues("tags"));
    assertDoc(docs.get(1), SdfConstants.DocType.delete, "b", 2, "");
    assertEquals(Arrays.asList("title=Tom & Jerry <1940>", "tags=x", "tags=y", "pair=a & & b",
        "padded=padded value"), fields);
  }

  @Test
  public void rejectsInvalidXmlBatches() {
    // Rejected in turn: a field nested in a field, the unknown element update, a version that is
    // not a number, and text directly inside add outside any field.
    assertParseFails("<batch><add id=\"a\" version=\"1\"><field name=\"f\"><field name=\"g\"/></field></add></batch>");
    assertParseFails("<batch><update id=\"a\" version=\"1\"/></batch>");
    assertParseFails("<batch><add id=\"a\" version=\"one\"/></batch>");
    assertParseFails("<batch><add id=\"a\" version=\"1\">loose</add></batch>");
  }

  @Test
  public void factoryRejectsStreamsThatAreNoBatch() {
    // Empty input, whitespace alone and a JSON object that is not an array all fail with
    // IOException; CSSdfParseException is not an IOException, so these are kept apart from
    // malformed batches.
    for (String input : new String[] {"", " \n\t", "{\"id\":\"a\"}"}) {
      assertThrows(input, IOException.class, () -> parse(input));
    }
  }

  @Test
  public void writtenDocumentsReadBack() throws Exception {
    // The type is never set, yet every copy reads back as add.
    SdfDocument doc = new SdfDocument();
    doc.setDocId("w");
    doc.setVersion(7);
    doc.setLanguage("en");
    // Two values for "t" with ampersands and angle brackets check that escaping on write and
    // decoding on read give back the exact strings in their order.
    doc.addField("t", "Tom & Jerry <1940>");
    doc.addField("t", "& &");
    doc.addField("n", "1");

    parse("[" + doc.toJson() + "]");
    parse("<batch>" + doc.toXml() + "</batch>");
    // Several documents streamed into one handler make one batch.
    SAXTransformerFactory factory = (SAXTransformerFactory) TransformerFactory.newInstance();
    TransformerHandler handler = factory.newTransformerHandler();
    DOMResult batch = new DOMResult();
    handler.setResult(batch);
    handler.startDocument();
    handler.startElement("", "", SdfConstants.BATCH, new AttributesImpl());
    doc.toXmlStream(handler);
    doc.toXmlStream(handler);
    handler.endElement("", "", SdfConstants.BATCH);
    handler.endDocument();
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    factory.newTransformer().transform(new DOMSource(batch.getNode()), new StreamResult(written));
    parse(written.toString("UTF-8"));
    // One document from JSON, one from XML text and two from the streamed batch: 1 + 1 + 2 = 4.
    assertEquals(4, docs.size());
    for (SdfDocument read : docs) {
      assertDoc(read, SdfConstants.DocType.add, "w", 7, "en");
      assertEquals(doc.getFields(), read.getFields());
    }
  }

  @Test
  public void xmlMainPrintsEachDocument() throws Exception {
    File f = tmp.newFile("batch.xml");
    Files.write(f.toPath(), "<batch><add id=\"a\" version=\"1\"><field name=\"t\">v</field></add><delete id=\"b\" version=\"2\"/></batch>"
        .getBytes(StandardCharsets.UTF_8));
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Output is captured as UTF-8, and System.out is restored in finally so later tests print
    // normally even if main throws.
    System.setOut(new PrintStream(captured, true, "UTF-8"));
    try {
      SdfXmlParser.main(new String[] {f.getPath()});
    } finally {
      System.setOut(out);
    }
    String printed = captured.toString("UTF-8");
    // A document with no language prints nothing after "language=", and each field value prints as
    // name:value followed by a comma and a space.
    assertTrue(printed, printed.contains("SdfDocument: docid=a type=add language= version=1 t:v, "));
    assertTrue(printed, printed.contains("SdfDocument: docid=b type=delete language= version=2 "));
  }
}
