package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.handlers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.handlers.SdfFieldHandler;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Adapts the SAX-based SdfXmlParser to the SdfParser interface; handlers are stored on the wrapped
 * content handler.
 */
public class SdfWrappedXmlParser implements SdfParser {

  private final SdfXmlParser sdfXmlParser;
  private final InputStream is;

  /**
   * Created lazily in parse when none was supplied, then reused on later calls.
   */
  private XMLReader reader = null;

  public SdfWrappedXmlParser(final InputStream isIn) {
    sdfXmlParser = new SdfXmlParser();
    is = isIn;
  }

  @Override
  public final SdfParser withDocumentHandler(final SdfDocumentHandler docHandler) {
    sdfXmlParser.withDocumentHandler(docHandler);
    return this;
  }

  @Override
  public final SdfParser withFieldHandler(final SdfFieldHandler fieldHandler) {
    sdfXmlParser.withFieldHandler(fieldHandler);
    return this;
  }

  /**
   * Provides a pre-instantiated XMLReader for the parser to use in the element traversal.
   * A default instance of XMLReader is not used when this method is used.
   * Any impl of XMLReader can be specified to this method, but @see {@link XMLReader}
   * However, it should never, ever be set an unitialized XMLReader i.e. could be null - caveat emptor.
   * @param r the XMLReader to parse with
   * @return this parser
   */
  public final SdfParser withReader(final XMLReader r) {
    reader = r;
    return this;
  }

  @Override
  public final void parse() throws CSSdfParseException {
    try {
      InputSource iSrc = new InputSource(is);
      // A supplied reader is used as is, except for the features and content handler set below,
      // which are applied again on every call.
      if (reader == null) {
        reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      }
      // never resolve external entities or DTDs from the input
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // Replaces any content handler left on a shared reader by an earlier parse.
      reader.setContentHandler(sdfXmlParser);
      reader.parse(iSrc);
    } catch (SAXException e) {
      throw new CSSdfParseException("Error parsing xml document ", e);
    } catch (IOException e) {
      throw new CSSdfParseException("Error reading from xml document ", e);
    }
  }
}
