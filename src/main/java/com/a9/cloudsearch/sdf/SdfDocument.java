package com.a9.cloudsearch.sdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SdfDocument {

    private String docId = "";
    private String language = "";
    private Integer version = null;
    private SdfConstants.DocType docType = SdfConstants.DocType.add;

    /*
     * The SDF spec allows for multiple values for a given field. To reflect
     * this, our dynamic typing maintains a map of field names and collections
     * of values.
     */
    private final Map<String, Collection<String>> fields = new HashMap<String, Collection<String>>();

    public SdfDocument() {
    }

    /**
     * Get a collection of all values for a given field.
     * @param fieldName the name of the field for which values will be retrieved.
     * If fieldName is not a valid field name in the document, the method
     * throws an IllegalArgumentException.
     * @return a collection of strings containing the values of the field.
     */
    public final Collection<String> getFieldValues(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("");
        }
        return (fields.get(fieldName));
    }

    /**
     * Accessor for the map that contains the document's fields.
     * @return Map containing mappings of field names to Collections of values.
     */
    public final Map<String, Collection<String>> getFields() {
        return fields;
    }

    /**
     * An accessor for enumerating all the fields in this document.
     * @return an iterator over the set of fields in the document.
     */
    public final Iterator<Map.Entry<String, Collection<String>>> getFieldsIterator() {
        return fields.entrySet().iterator();
    }

    /**
     * Add a field to the document.
     * @param fieldName the name of the field.
     * @param fieldValue the value of the field.
     */
    public final void addField(String fieldName, String fieldValue) {
        Collection<String> l = fields.get(fieldName);
        if (null == fieldValue) {
            fieldValue = "";
        }
        if (null != l) {
            l.add(fieldValue);
        } else {
            LinkedList<String> newList = new LinkedList<String>();
            newList.push(fieldValue);
            fields.put(fieldName, newList);
        }
    }

    /**
     * Get document id.
     * @return the ID of the document.
     */
    public final String getDocId() {
        return (this.docId);
    }

    /**
     * Set document id.
     * @param docId the id of the document to set.
     */
    public final void setDocId(final String docId) {
        this.docId = docId;
    }

    /**
     * Get the document language.
     * @return the document's language.
     */
    public final String getLanguage() {
        return (this.language);
    }

    /**
     * Set the language for this document.
     * @param language the language to be set.
     */
    public final void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Get document version.
     * @return the version of the document.
     */
    public final Integer getVersion() {
        return (this.version);
    }

    /**
     * Set the document version.
     * @param version the document version to set.
     */
    public final void setVersion(final Integer version) {
        this.version = version;
    }

    /**
     * Set the type of document.
     * @param docType the type of document to set.
     */
    public final void setDocType(final SdfConstants.DocType docType) {
        this.docType = docType;
    }

    /**
     * Get the type of this document.
     * @return the type of this document.
     */
    public final SdfConstants.DocType getDocType() {
        return (this.docType);
    }

    /**
     * Serialize a document to XML. This method provides an efficient
     * means for serializing an instance to another transformer handler.
     * A client may also call the following method, which uses this method and
     * returns the result as a String:
     * public final String toXml() throws TransformerConfigurationException, SAXException;
     * @param transformerHandler an initialized transformer handler; the caller starts and ends
     * the output document, so several documents may be streamed into one handler.
     * @throws SAXException from the transformer framework.
     * @throws TransformerConfigurationException from the transformer framework.
     */
    public final void toXmlStream(TransformerHandler transformerHandler)
            throws SAXException, TransformerConfigurationException {

        AttributesImpl attributesImpl = new AttributesImpl();
        attributesImpl.addAttribute("", "", SdfConstants.DOCID, "CDATA", docId);
        attributesImpl.addAttribute("", "", SdfConstants.LANGUAGE, "CDATA", language);
        if (version != null) {
            attributesImpl.addAttribute("", "", SdfConstants.VERSION, "CDATA", String.valueOf(version));
        }

        String docElement = null;
        if (docType == SdfConstants.DocType.add) {
            docElement = SdfConstants.ADD;
        } else {
            docElement = SdfConstants.DELETE;
        }
        transformerHandler.startElement("", "", docElement, attributesImpl);
        Iterator<Map.Entry<String, Collection<String>>> it = getFieldsIterator();
        while (it.hasNext()) {
            Map.Entry<String, Collection<String>> entry = it.next();
            Iterator<String> valueIt = entry.getValue().iterator();
            attributesImpl.clear();
            attributesImpl.addAttribute("", "", SdfConstants.NAME, "CDATA", entry.getKey());

            while (valueIt.hasNext()) {
                transformerHandler.startElement("", "", SdfConstants.FIELD, attributesImpl);
                String value = valueIt.next();
                transformerHandler.characters(value.toCharArray(), 0, value.length());
                transformerHandler.endElement("", "", SdfConstants.FIELD);
            }
        }
        transformerHandler.endElement("", "", docElement);
    }

    /**
     * Serializes this document to XML.
     * This method serializes through a call to:
     * public final void toXmlStream(TransformerHandler transformerHandler) throws SAXException, TransformerConfigurationException;
     * @param ppLevel the level of pretty printing to use when serializing this document.
     * @return a string containing the transformed XML document.
     * @throws TransformerConfigurationException
     * @throws SAXException
     */
    public final String toXml(SdfConstants.PrettyPrintingLevel ppLevel) throws TransformerConfigurationException, SAXException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamResult result = new StreamResult(baos);
        SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
        TransformerHandler transformerHandler = tf.newTransformerHandler();
        Transformer serializer = transformerHandler.getTransformer();
        serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        serializer.setOutputProperty(OutputKeys.STANDALONE, "yes");
        if (ppLevel == SdfConstants.PrettyPrintingLevel.printPretty) {
            serializer.setOutputProperty(OutputKeys.INDENT, "yes");
        }

        transformerHandler.setResult(result);
        transformerHandler.startDocument();
        toXmlStream(transformerHandler);
        transformerHandler.endDocument();
        return (new String(baos.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * Serializes this document to XML without pretty printing.
     * @return a string containing the transformed XML document.
     * @throws TransformerConfigurationException
     * @throws SAXException
     *
     */
    public final String toXml() throws TransformerConfigurationException, SAXException {
        return toXml(SdfConstants.PrettyPrintingLevel.noPrettyPrinting);
    }

    /**
     * Serialize a document to JSON. This method provides an efficient
     * means for serializing an instance to an existing JsonGenerator.
     * A client may also call the method:
     * public final String toJson() throws IOException;
     * which uses this method and flushes the results to a String.
     * @param jsonGenerator an initialized JsonGenerator.
     * @throws IOException
     */
    public final void toJsonGenerator(JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStartObject(); // ROOT
        jsonGenerator.writeStringField(SdfConstants.TYPE, docType.toString());
        jsonGenerator.writeStringField(SdfConstants.DOCID, docId);
        if (version != null) {
            jsonGenerator.writeNumberField(SdfConstants.VERSION, version);
        }
        jsonGenerator.writeStringField(SdfConstants.LANGUAGE, language);
        jsonGenerator.writeObjectFieldStart(SdfConstants.FIELDS);
        Iterator<Map.Entry<String, Collection<String>>> it = getFieldsIterator();
        while (it.hasNext()) {
            Map.Entry<String, Collection<String>> entry = it.next();
            Iterator<String> valueIt = entry.getValue().iterator();
            if (entry.getValue().size() == 1) {
                jsonGenerator.writeStringField(entry.getKey(), valueIt.next());
            } else {
                jsonGenerator.writeArrayFieldStart(entry.getKey());
                while (valueIt.hasNext()) {
                    jsonGenerator.writeObject(valueIt.next());
                }
                jsonGenerator.writeEndArray();
            }
        }
        jsonGenerator.writeEndObject();
        jsonGenerator.writeEndObject();
    }

    /**
     * Serializes this document to JSON.
     * This method serializes through a call to:
     * public final void toJsonGenerator(JsonGenerator jsonGenerator) throws IOException;
     * @param ppLevel the level of pretty printing to use when serializing this document.
     * @return a string containing the transformed JSON document.
     * @throws IOException
     */
    public final String toJson(SdfConstants.PrettyPrintingLevel ppLevel) throws IOException {
        final StringWriter stringWriter = new StringWriter();
        JsonFactory jsonFactory = new JsonFactory();
        JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(stringWriter);

        if (ppLevel == SdfConstants.PrettyPrintingLevel.printPretty) {
            jsonGenerator.useDefaultPrettyPrinter();
        }
        toJsonGenerator(jsonGenerator);
        jsonGenerator.flush();
        jsonGenerator.close();
        return stringWriter.toString();
    }

    /**
     * Serializes this document to JSON without pretty printing.
     * @return a string containing the transformed JSON document.
     * @throws IOException
     *
     */
    public final String toJson() throws IOException {
        return toJson(SdfConstants.PrettyPrintingLevel.noPrettyPrinting);
    }

    /**
     * Get the document formatted as text.
     * @return this document as a string.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SdfDocument: docid=" + getDocId() + " ");
        sb.append("type=" + getDocType() + " ");
        sb.append("language=" + getLanguage() + " ");
        sb.append("version=" + getVersion() + " ");
        Iterator<Map.Entry<String, Collection<String>>> it = getFieldsIterator();
        while (it.hasNext()) {
            Map.Entry<String, Collection<String>> entry = it.next();
            Collection<String> values = entry.getValue();
            for (String value : values) {
                sb.append(entry.getKey()).append(":").append(value).append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Check if the document is valid.
     * The method returns true if it has an id, a type and a version.
     * @return true if the document is valid.
     */
    public final boolean isValid() {
        if (getDocId() == null || getDocId().equals("") || getDocType() == null || getVersion() == null) {
            return false;
        } else {
            return true;
        }
    }
}
