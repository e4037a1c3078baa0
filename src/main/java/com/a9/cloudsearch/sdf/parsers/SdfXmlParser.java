/*
 * Builds SdfDocuments from SAX events for an XML batch: a batch element holding add or delete
 * elements, whose id, lang and version attributes describe the document, each holding field
 * elements whose name attribute and text give one field. startElement and endElement dispatch on
 * the element's local name, ignoring case, to start and end helpers that move shared parse state
 * through batch, document and field, while characters gathers field text between them. A finished
 * field goes to the document and the field handler, and a finished document goes to the document
 * handler. Any tag, attribute or text out of place throws SAXException, which ends the parse.
 */
package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.SdfDocument;
import com.a9.cloudsearch.sdf.handlers.PrintingSdfDocumentHandler;
import com.a9.cloudsearch.sdf.handlers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.handlers.SdfFieldHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class SdfXmlParser extends DefaultHandler {
  private static final Logger LOG = Logger.getLogger(SdfXmlParser.class);

  // sdf doc and field handlers
  private SdfDocumentHandler sdfDocHandler = null;
  private SdfFieldHandler sdfFieldHandler = null;

  // parse state
  private boolean isInBatch = false;
  /**
   * Non-null from an add or delete start tag until its end tag; a second document start while it
   * is set is rejected, so documents cannot nest.
   */
  private SdfDocument docUnderConstruction = null;
  /**
   * Name of the open field, or null between fields; characters and endDoc use null to tell that
   * they are outside a field.
   */
  private String fieldNameUnderConstruction = null;
  /**
   * Text gathered for the open field across characters calls; it is created lazily and cleared
   * together with the field name in endField.
   */
  private StringBuilder fieldValueUnderConstruction = null;

  /**
   * Returns this so the parser can be chained into setContentHandler; with no handler set, endDoc
   * neither validates nor delivers documents.
   */
  public final SdfXmlParser withDocumentHandler(final SdfDocumentHandler docHandler) {
    sdfDocHandler = docHandler;
    return this;
  }

  public final SdfXmlParser withFieldHandler(final SdfFieldHandler fieldHandler) {
    sdfFieldHandler = fieldHandler;
    return this;
  }

  @Override
  public final void startDocument() throws SAXException {
    super.startDocument();

    LOG.debug("Start document event");
  }

  @Override
  public final void endDocument() throws SAXException {
    super.endDocument();
    LOG.debug("End document event");
    // isInBatch is set by the batch start tag and is not cleared at its end, so this check fails
    // only when no batch start tag was seen.
    if (!isInBatch) {
      throw new SAXException("Missing </batch> tag");
    }
  }

  @Override
  public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    super.startElement(uri, localName, qName, attributes);
    LOG.debug("Start element \"" + localName + "\"");
    // Names match ignoring case, so ADD and add both start a document; a batch tag inside a batch
    // just sets the flag again.
    if (localName.equalsIgnoreCase("batch")) {
      isInBatch = true;
    } else if (localName.equalsIgnoreCase("add")) {
      startDoc(uri, localName, qName, attributes);
    } else if (localName.equalsIgnoreCase("delete")) {
      startDoc(uri, localName, qName, attributes);
    } else if (localName.equalsIgnoreCase("field")) {
      startField(uri, localName, qName, attributes);
    } else {
      // Any other element, including an unknown wrapper around the batch, stops the parse here.
      throw new SAXException("Unrecognized tag: " + localName + errorStringForDocUnderConstruction());
    }
  }

  private void startField(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (!isInBatch) {
      throw new SAXException("Start of field outside of <batch>");
    }
    if (null == docUnderConstruction) {
      throw new SAXException("Parse error field declaration outside of a document");
    }
    // A field start while a name is still set means a field element sits inside another field.
    if (null != fieldNameUnderConstruction) {
      throw new SAXException("Parse error nested field detected " + errorStringForDocUnderConstruction());
    }
    // Only the name attribute is read and other attributes on a field are ignored; both a missing
    // and an empty name are rejected below.
    this.fieldNameUnderConstruction = attributes.getValue("name");
    LOG.debug("Starting to parse FIELD \"" + this.fieldNameUnderConstruction + "\"");
    if (null == fieldNameUnderConstruction || fieldNameUnderConstruction.isEmpty()) {
      throw new SAXException("Trying to construct a field, but it has a missing or empty name " + errorStringForDocUnderConstruction());
    }

  }

  private void startDoc(String uri, String localName, String qName, Attributes attributes) throws SAXException {

    if (!isInBatch) {
      throw new SAXException("Start of document outside of <batch>");
    }
    // Rejects an add or delete that opens before the previous one has ended, for example a delete
    // inside an add.
    if (null != docUnderConstruction) {
      throw new SAXException("Unexpected tag " + localName + " " + errorStringForDocUnderConstruction());
    }
    // <add> or <delete> and attributes - create/update a new document
    docUnderConstruction = new SdfDocument();
    // startElement calls this only for add or delete, so the final else is reached only by some
    // other caller passing another name.
    if (localName.equalsIgnoreCase("add")) {
      docUnderConstruction.setDocType(SdfConstants.DocType.add);
    } else if (localName.equalsIgnoreCase("delete")) {
      docUnderConstruction.setDocType(SdfConstants.DocType.delete);
    } else {
      throw new SAXException("Unknown document tag: " + localName);
    }
    // Each attribute is matched by local name, ignoring case; id, lang and version set the
    // document, and any other attribute makes the whole parse fail.
    for (int i = 0; i < attributes.getLength(); i++) {
      final String attName = attributes.getLocalName(i);
      final String attValue = attributes.getValue(i);
      if (attName.equalsIgnoreCase("id")) {
        docUnderConstruction.setDocId(attValue);
      } else if (attName.equalsIgnoreCase("lang")) {
        docUnderConstruction.setLanguage(attValue);
      } else if (attName.equalsIgnoreCase("version")) {
        // try an integer parse and store
        try {
          // Integer.parseInt accepts only a plain decimal int: "7" gives 7, while "1.0" or
          // "3000000000" throws and is reported as a bad version.
          int versionNum = Integer.parseInt(attValue);
          docUnderConstruction.setVersion(versionNum);
        } catch (NumberFormatException nfe) {
          throw new SAXException("Bad version specified - (" + attValue + ")");
        }

      } else {
        throw new SAXException("Unexpected attribute parsing " + localName + " document element " + attName);
      }
    }
    LOG.debug("<!--- Parsing " + errorStringForDocUnderConstruction());
  }

  @Override
  public final void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);
    LOG.debug("End element event");

    if (!isInBatch) {
      throw new SAXException("End of element outside of <batch>");
    }

    if (localName.equalsIgnoreCase("batch")) {
      // nothing to do at the end of the batch
    } else if (localName.equalsIgnoreCase("add")) {
      endDoc(uri, localName, qName);
    } else if (localName.equalsIgnoreCase("delete")) {
      endDoc(uri, localName, qName);
    } else if (localName.equalsIgnoreCase("field")) {
      endField(uri, localName, qName);
    } else {
      throw new SAXException("Unrecognized tag: " + localName);
    }
  }

  /**
   * Limits the debug log to the first 50 characters of the value, so a 120-character value logs
   * only its first 50; with no value it returns an empty string.
   */
  private String truncatedFieldValueUnderConstruction() {
    if (null == fieldValueUnderConstruction) {
      return "";
    }
    return fieldValueUnderConstruction.substring(0, Math.min(fieldValueUnderConstruction.length(), 50));
  }

  private void endField(String uri, String localName, String qName) throws SAXException {

    if (!isInBatch) {
      throw new SAXException("End of field outside of <batch>");
    }
    if (null == docUnderConstruction || null == this.fieldNameUnderConstruction) {
      throw new SAXException("End of field while not parsing a field or document");
    }

    // the value could be empty - just create an entry for it for now. TODO: check if necessary if equal to "".
    if (fieldValueUnderConstruction == null) {
      // An empty element such as a self-closing field produces no characters call, so this empty
      // builder makes its value the empty string.
      fieldValueUnderConstruction = new StringBuilder();
    }

    // add the value to the sdf doc and notify the field handler
    final String fieldValue = fieldValueUnderConstruction.toString().trim();
    // Each field element calls addField once, so a name repeated within a document is passed to it
    // again with the new value.
    docUnderConstruction.addField(fieldNameUnderConstruction, fieldValue);
    if (null != sdfFieldHandler) {
      sdfFieldHandler.add(fieldNameUnderConstruction, fieldValue);
    }
    // Logged before the reset below, which would otherwise leave the truncated value empty.
    LOG.debug("Parsed: " + this.fieldNameUnderConstruction + " = " + truncatedFieldValueUnderConstruction());
    // Clearing both returns the parser to the between-fields state that startField and endDoc
    // check for.
    this.fieldNameUnderConstruction = null;
    this.fieldValueUnderConstruction = null;
  }

  private void endDoc(String uri, String localName, String qName) throws SAXException {
    if (!isInBatch) {
      throw new SAXException("End of document outside of <batch>");
    }
    // <add> or <delete>
    // if it's null, no document was started
    if (null == docUnderConstruction) {
      throw new SAXException("Parse error end of " + localName + " but no " + localName + " started");
    }
    // A document that closes while a field is open means the field's end tag is missing.
    if (null != fieldNameUnderConstruction) {
      throw new SAXException("End of " + localName + " while parsing " + "a field");
    }

    // Validity is checked only when a document handler is set; without one, each document is built
    // and then dropped unchecked.
    if (null != sdfDocHandler) {
      if (!docUnderConstruction.isValid()) {
        throw new SAXException("Invalid sdf doc found: " + docUnderConstruction.toString());
      }
      sdfDocHandler.add(docUnderConstruction);
    }
    // Cleared whether or not a handler received the document, so the next add or delete can start.
    docUnderConstruction = null;
  }

  @Override
  public final void characters(char[] ch, int start, int length) throws SAXException {
    super.characters(ch, start, length);
    // if it's just whitespace, cut it here - the character(ignore whitespace) method is never called
    String additionalChars = new String(ch, start, length);
    // Whitespace-only text outside a field is dropped here so it never trips the state checks
    // below. SAX may split one value into several chunks, so inside a field every chunk is kept
    // whole and endField trims the joined value.
    if (null == fieldNameUnderConstruction && additionalChars.trim().length() == 0) {
      return;
    }

    // Text outside a field also reaches this point, so the state checks below run after the
    // append; any of them failing ends the parse anyway.
    if (fieldValueUnderConstruction == null) {
      fieldValueUnderConstruction = new StringBuilder();
    }
    fieldValueUnderConstruction.append(additionalChars);

    if (!isInBatch) {
      throw new SAXException("Characters outside of <batch>");
    }
    if (null == docUnderConstruction) {
      throw new SAXException("Characters outside of document");
    }
    if (null == this.fieldNameUnderConstruction) {
      throw new SAXException("Text encountered outside of a field declaration\n" + new String(ch, start, length));
    }
  }

  /**
   * Builds context for error and debug messages; for an add document with id d1 and no version it
   * gives the type's toString in parentheses, then "document Id d1 version <unparsed version>".
   */
  private String errorStringForDocUnderConstruction() {
    if (null == docUnderConstruction) {
      return "No current document.";
    }

    // this might get called while the document is under construction... so being robust to nulls when printing errors
    String docId = "<unparsed id>";
    if (null != docUnderConstruction.getDocId()) {
      docId = docUnderConstruction.getDocId();
    }

    String docType = "<unparsed type>";
    if (null != docUnderConstruction.getDocType()) {
      docType = docUnderConstruction.getDocType().toString();
    }

    String docVersion = "<unparsed version>";
    if (null != docUnderConstruction.getVersion()) {
      docVersion = String.valueOf(docUnderConstruction.getVersion());
    }

    return "(" + docType + ") document Id " + docId + " version " + docVersion;
  }

  /**
   * Parses the file named by the first argument with a new reader, prints each document, and
   * prints the stack trace of any error.
   */
  public static void main(String args[]) {
    File f = new File(args[0]);
    try {

      InputSource is = new InputSource(new FileInputStream(f));
      XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      reader.setContentHandler(new SdfXmlParser().withDocumentHandler(new PrintingSdfDocumentHandler()));
      System.out.println(" -- Staring XML Parsing ! --");
      reader.parse(is);
      System.out.println(" -- Finished XML Parsing ! --");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
