package com.ls.utalk.resources;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Pairs each key element of a plist with the next element named by the value type, as load_prev
 * does: a value with no pending key is dropped, and of two keys in a row only the second counts.
 */
public class XMLParser extends DefaultHandler {

	private String valueType;

	private Map<String, String> result;

	private String lastKey;

	private StringBuilder text;

	public void setValueType(String type) {
		this.valueType = type;
	}

	/**
	 * Null until a document has been started.
	 */
	public Map<String, String> getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = new HashMap<String, String>();
		lastKey = null;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("key") || localName.equals(valueType))
			text = new StringBuilder();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("key")) {
			lastKey = text.toString();
		} else if (localName.equals(valueType) && lastKey != null) {
			result.put(lastKey, text.toString());
			lastKey = null;
		}
		text = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null)
			text.append(ch, start, length);
	}
}
