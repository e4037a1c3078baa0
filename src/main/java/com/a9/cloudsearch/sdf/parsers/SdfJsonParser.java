package com.a9.cloudsearch.sdf.parsers;

import com.a9.cloudsearch.exception.CSSdfParseException;
import com.a9.cloudsearch.sdf.SdfConstants;
import com.a9.cloudsearch.sdf.SdfDocument;
import com.a9.cloudsearch.sdf.handlers.PrintingSdfDocumentHandler;
import com.a9.cloudsearch.sdf.handlers.SdfDocumentHandler;
import com.a9.cloudsearch.sdf.handlers.SdfFieldHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.Charset;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Push parser for a JSON batch: a top-level array of document objects, each with type, id,
 * version, lang and a fields object. Each document goes to the document handler as soon as its
 * closing brace is read.
 */
public class SdfJsonParser implements SdfParser {

  private SdfDocumentHandler sdfDocHandler = null;
  private SdfFieldHandler sdfFieldHandler = null;

  private InputStream is;

  public SdfJsonParser(final InputStream isIn) {
    is = isIn;
  }

  @Override
  public final SdfJsonParser withDocumentHandler(final SdfDocumentHandler docHandler) {
    sdfDocHandler = docHandler;
    return this;
  }

  @Override
  public final SdfJsonParser withFieldHandler(final SdfFieldHandler fieldHandler) {
    sdfFieldHandler = fieldHandler;
    return this;
  }

  /**
   * Records the value on the document before notifying the field handler, so the handler sees
   * fields in parse order. With no field handler, the value still lands on the document.
   */
  private void addDocField(final SdfDocument doc, final String fieldName, final String fieldVal) {
    doc.addField(fieldName, fieldVal);
    if (null != sdfFieldHandler) {
      sdfFieldHandler.add(fieldName, fieldVal);
    }
  }

  /**
   * Scalars only: null, objects and nested arrays are not values. Booleans and numbers are passed
   * on as their JSON text, e.g. true becomes "true" and 1.50 stays "1.50".
   */
  private boolean isJsonValueType(final JsonToken tokenType) {
    return JsonToken.VALUE_FALSE == tokenType ||
        JsonToken.VALUE_NUMBER_FLOAT == tokenType ||
        JsonToken.VALUE_NUMBER_INT == tokenType ||
        JsonToken.VALUE_STRING == tokenType ||
        JsonToken.VALUE_TRUE == tokenType;
  }

  /**
   * Called with the START_OBJECT of the fields object as the current token, and returns with its
   * END_OBJECT current. Each field holds one scalar or an array of scalars; an empty array adds
   * nothing.
   */
  private void parseDocumentAttributes(final JsonParser jp, final SdfDocument doc) throws CSSdfParseException, IOException {
    String fieldName;
    JsonToken nextTokenType;
    while (true) {
      nextTokenType = jp.nextToken();
      if (JsonToken.END_OBJECT == nextTokenType) {
        break;
      }

      if (JsonToken.FIELD_NAME != nextTokenType) {
        throw new CSSdfParseException("Expected to find a field name, for document fields, but it's missing at " +
            jp.getTokenLocation());
      }
      fieldName = jp.getCurrentName();
      nextTokenType = jp.nextToken();
      // Arrays are flattened: ["a","b"] adds the same field twice, once per element.
      if (JsonToken.START_ARRAY == nextTokenType) {
        // multiple values for the field being parsed
        do {
          nextTokenType = jp.nextToken();
          if (isJsonValueType(nextTokenType)) {
            // we have value for this field
            final String val = jp.getText();
            addDocField(doc, fieldName, val);
          } else if (JsonToken.END_ARRAY != nextTokenType) {
            throw new CSSdfParseException("Unexpected value type in array of field values" + jp.getTokenLocation());
          }
        } while (JsonToken.END_ARRAY != nextTokenType);
      } else {
        // the value is a single "val" type so add it to the document
        if (!isJsonValueType(nextTokenType)) {
          throw new CSSdfParseException("Unexpected type for document field's value" + jp.getTokenLocation());
        }
        final String val = jp.getText();
        addDocField(doc, fieldName, val);
      }
      // back around the loop again
    }
  }

  private void parseDocumentField(final JsonParser jp, final SdfDocument doc) throws CSSdfParseException, IOException {

    // if there's a parsable field
    final String fieldName = jp.getCurrentName();
    if (null == fieldName) {
      // null means it wasn't a field name, as opposed to an empty field name
      return;
    }
    final JsonToken nextTokenType = jp.nextToken();
    if (JsonToken.VALUE_STRING != nextTokenType &&
        JsonToken.VALUE_NUMBER_INT != nextTokenType &&
        JsonToken.START_OBJECT != nextTokenType) {
      // at the moment we handle singleton string and integer fields, or an object of document fields
      throw new CSSdfParseException("Unexpected value type expecting string or array for field value. " +
          "Field: " + fieldName + " at " + jp.getTokenLocation());
    }
    // Names are matched case-insensitively. A type other than add or delete leaves the document
    // type unset, and unrecognized names with scalar values are ignored.
    if ("type".equalsIgnoreCase(fieldName)) {
      final String val = jp.getText();
      if ("add".equalsIgnoreCase(val)) {
        doc.setDocType(SdfConstants.DocType.add);
      } else if ("delete".equalsIgnoreCase(val)) {
        doc.setDocType(SdfConstants.DocType.delete);
      }
    } else if ("version".equalsIgnoreCase(fieldName)) {
      // Rejects values above Integer.MAX_VALUE before getIntValue, which cannot hold larger
      // numbers; e.g. 3000000000 fails here.
      if (jp.getBigIntegerValue().compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
        throw new CSSdfParseException(
            "Bad version - Version specified at line : " + jp.getCurrentLocation().getLineNr() +
            " and column : " + jp.getCurrentLocation().getColumnNr() + " (" + jp.getBigIntegerValue() + ")" +
            " is out of integer bounds");
      }
      final int val = jp.getIntValue();
      doc.setVersion(val);
    } else if ("id".equalsIgnoreCase(fieldName)) {
      final String val = jp.getText();
      doc.setDocId(val);
    } else if ("lang".equalsIgnoreCase(fieldName)) {
      final String val = jp.getText();
      doc.setLanguage(val);
    } else if ("fields".equalsIgnoreCase(fieldName)) {
      parseDocumentAttributes(jp, doc);
    }
  }

  /**
   * Returns null once the closing ']' of the batch is reached. Otherwise returns the next document
   * with its END_OBJECT as the current token.
   */
  private SdfDocument parseDocument(final JsonParser jp) throws CSSdfParseException, IOException {

    // logic expects the start of a new doc, or the end of the array to be waiting in the token buffer
    JsonToken nextTokenType = jp.nextToken();
    if (JsonToken.END_ARRAY == nextTokenType) {
      // we successfully got to the end of the document batch
      return null;
    }
    if (nextTokenType != JsonToken.START_OBJECT) {
      throw new CSSdfParseException("Missing start of object " + jp.getTokenLocation());
    }
    final SdfDocument doc = new SdfDocument();
    nextTokenType = jp.nextToken();
    // Each parseDocumentField call leaves the current token on the field's last token, so one
    // nextToken moves to the next name or the closing brace.
    while (JsonToken.FIELD_NAME == nextTokenType) {
      // expects the field-name to be the current token
      // on exit expects the next field-name or end-of object to be the current token
      parseDocumentField(jp, doc);
      nextTokenType = jp.nextToken();
    }

    // expects end of document object brace to be the current token
    if (!doc.isValid()) {
      // Validity is checked whether or not a document handler is registered.
      throw new CSSdfParseException("Invalid sdf doc found: " + doc.toString());
    }
    // Any token other than '}' that ends the field loop, such as a stray value, is rejected here.
    if (nextTokenType != JsonToken.END_OBJECT) {
      throw new CSSdfParseException("Missing end of object " + jp.getTokenLocation());
    }
    return doc;
  }

  @Override
  public final void parse() throws CSSdfParseException {
    // could try to examine the first char of the stream for a [ and then seek back in to the stream to reparse again
    // The stream is always decoded as UTF-8. Closing the reader, on success or failure, also
    // closes the supplied stream.
    try (BufferedReader in = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
      JsonFactory f = new JsonFactory();
      JsonParser jp = f.createJsonParser(in);

      // Only a top-level array is accepted; a single bare document object is rejected.
      final JsonToken nextTokenType = jp.nextToken();
      if (nextTokenType != JsonToken.START_ARRAY) {
        throw new CSSdfParseException("Missing start of document batch " + jp.getTokenLocation());
      }

      // parse the document at the token position expecting a START_OBJECT at the currentToken
      SdfDocument sdfDoc;
      // Documents are delivered as each one closes, so a handler may already hold earlier
      // documents when a later one fails.
      do {
        sdfDoc = parseDocument(jp);
        // Without a document handler, the batch is still parsed and checked, and the documents are
        // discarded.
        if (null != sdfDoc && null != sdfDocHandler) {
          sdfDocHandler.add(sdfDoc);
        }
      } while (null != sdfDoc);
      // Anything after the closing ']' is never read.
    } catch (JsonParseException e) {
      // Caught before IOException because Jackson's JsonParseException is a subclass of it.
      throw new CSSdfParseException("Error parsing the JSON document ", e);
    } catch (IOException e) {
      throw new CSSdfParseException("IO Error parsing the JSON document ", e);
    }
  }

  /**
   * Manual entry point that prints every document of a fixed local file.
   */
  public static void main(String args[]) {
    try {
      File f = new File("/home/user/datasets/mv-no-underscore-si-5217-docs.json");
      FileInputStream fis = new FileInputStream(f);
      SdfJsonParser p = new SdfJsonParser(fis).withDocumentHandler(new PrintingSdfDocumentHandler());
      p.parse();
    } catch (CSSdfParseException e) {
      e.printStackTrace();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }
}
