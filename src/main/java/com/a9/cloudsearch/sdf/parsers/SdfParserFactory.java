package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.analysis.SdfDocumentAnalyzer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Creates a parser for a stream of either XML or JSON SDF documents.
 * The input type is determined by inspecting the first non-whitespace character of the stream.
 *
 */
public final class SdfParserFactory {

  private static final Logger log = Logger.getLogger(SdfParserFactory.class);
  /**
   * Bytes that may be read past the mark before reset can fail; leading whitespace longer than
   * this may make createSdfReader throw.
   */
  private static int readerLookaheadBufsize = 256;

  /**
   * Shared by every XML parser this factory creates, so those parsers must not run concurrently.
   * It is null when creation failed, and each parser then makes its own.
   */
  private static XMLReader reader = null;
  static {
    try {
      // XMLReader isn't threadsafe, but constructing an instance is ultra expensive, so make a
      // default XMLReader singleton to save cost.
      reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
    } catch (SAXException e) {
      log.warn("Failed to initialize XMLReader signleton. Proceeding with per-invocation instances", e);
      // reader is already null anyway
    }
  }

  public static SdfParser createSdfReader(final InputStream is) throws IOException {
    int c;

    BufferedInputStream bis = new BufferedInputStream(is);

    bis.mark(readerLookaheadBufsize);
    while (true) {
      // Bytes, not decoded characters, are tested, so a leading byte-order mark counts as the
      // first character and the stream is rejected.
      c = bis.read();
      if (-1 == c || !Character.isWhitespace(c)) {
        break;
      }
    }
    if (-1 == c) {
      throw new IOException("End of file reached but no characters encountered");
    }
    // Rewinds so the chosen parser sees the stream from its start, including the '[' or '<'.
    bis.reset();

    if ('[' == c) {
      return new SdfJsonParser(bis);
    } else if ('<' == c) {
      final SdfWrappedXmlParser p = new SdfWrappedXmlParser(bis);
      if (reader != null) {
        return p.withReader(reader);
      }
      return p;
    }

    throw new IOException("Not a valid xml/json stream");
  }

  /**
   * Manual entry point that prints an analysis of a fixed local XML file.
   */
  public static void main(String[] args) throws IOException, CSSdfParseException {
    File f = new File("/home/user/datasets/cloudsearch.xml");
    SdfDocumentAnalyzer analyzer = new SdfDocumentAnalyzer();
    try (FileInputStream in = new FileInputStream(f)) {
      SdfParser p = createSdfReader(in);
      p.withDocumentHandler(analyzer);
      p.parse();
    }
    System.out.println(analyzer);
  }
}
