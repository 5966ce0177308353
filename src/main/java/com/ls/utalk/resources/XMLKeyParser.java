/*
 * SAX handler that gathers the character data of each "key" element into a vector, in document
 * order. A buffer exists only from a key's start tag to the next end tag, so text outside keys is
 * ignored. The vector is never cleared, so repeated parses append.
 */
package com.ls.utalk.resources;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of every key element of a plist, in file order.
 */
public class XMLKeyParser extends DefaultHandler {

	private Vector<String> result = new Vector<String>();

	private StringBuilder text;

	public Vector<String> getResult() {
		return result;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("key"))
			text = new StringBuilder();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("key"))
			result.add(text.toString());
		// Cleared on every end tag, so text between elements is never collected.
		text = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (text != null)
			text.append(ch, start, length);
	}
}
