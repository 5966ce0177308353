/*
 * Reads plist XML from the app's assets into a Bundle, a list of keys or a key-to-value map.
 * loadTarget and loadKeys stream the file through SAX handlers. load takes either a SAX handler or
 * the DOM walk in load_prev, chosen by a static flag. Each method catches parse, configuration and
 * I/O errors without rethrowing, so callers get back whatever had been collected instead of an
 * exception.
 */
package com.ls.utalk.resources;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PropertyListReader {
	private static final String TAG = PropertyListReader.class.getSimpleName();

	/**
	 * While this is false, load() takes the SAX path, not load_prev.
	 */
	private static Boolean use_prev_parser = false;

	/**
	 * Reads the asset Target.plist and returns its target language and script-image setting.
	 */
	public static Bundle loadTarget(Context context, String filename) {
		Bundle targetBundle = new Bundle();
		try {
			XMLTargetParser target_handler = new XMLTargetParser();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes the reader fill localName, which XMLTargetParser matches
			// tags on.
			spf.setNamespaceAware(true);
			// Get a SAXParser from the SAXPArserFactory
			SAXParser sp = spf.newSAXParser();

			XMLReader xmlreader = sp.getXMLReader();
			// Create a new ContentHandler and apply it to the XML-Reader
			xmlreader.setContentHandler(target_handler);
			// Create a new InputSource pointing to the plist-file and parse it
			try (InputStream istr = context.getAssets().open("Target.plist")) {
				xmlreader.parse(new InputSource(istr));
			}

			// These puts run only after a parse that finishes. On any exception they are skipped
			// and an empty Bundle is returned.
			targetBundle.putString("TARGET_LANGUAGE", target_handler.getTargetLang());
			targetBundle.putBoolean("USE_SCRIPT_IMAGES", target_handler.getUseScriptImages());

		} catch (SAXException e) {
		} catch (ParserConfigurationException e) {
		} catch (IOException e) {
		}
		return targetBundle;

	}

	public static Vector<String> loadKeys(Context context, String filename) {
		XMLKeyParser key_handler = new XMLKeyParser();

		try {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// Get a SAXParser from the SAXPArserFactory
			SAXParser sp = spf.newSAXParser();

			XMLReader xmlreader = sp.getXMLReader();
			// Create a new ContentHandler and apply it to the XML-Reader
			xmlreader.setContentHandler(key_handler);
			// Create a new InputSource pointing to the plist-file and parse it
			try (InputStream istr = context.getAssets().open(filename)) {
				xmlreader.parse(new InputSource(istr));
			}

		} catch (SAXException e) {
		} catch (ParserConfigurationException e) {
		} catch (IOException e) {
		}

		// Returned even when parsing failed partway or never started, so it may hold only part of
		// the file.
		return key_handler.getResult();

	}

	public static Map<String, String> load(Context context, String filename, String type) {
		Map<String, String> hashmap = null;

		if (use_prev_parser) {
			hashmap = load_prev(context, filename, type);
		} else {

			XMLParser handler = new XMLParser();
			handler.setValueType(type);

			try {

				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				// Get a SAXParser from the SAXPArserFactory
				SAXParser sp = spf.newSAXParser();

				XMLReader xmlreader = sp.getXMLReader();
				// Create a new ContentHandler and apply it to the XML-Reader
				xmlreader.setContentHandler(handler);
				// Create a new InputSource pointing to the plist-file and parse it
				try (InputStream istr = context.getAssets().open(filename)) {
					xmlreader.parse(new InputSource(istr));
				}

			} catch (SAXException e) {
			} catch (ParserConfigurationException e) {
			} catch (IOException e) {
			}

			// Read after the try, so the handler's collected result is returned even when parsing
			// failed.
			hashmap = handler.getResult();

		}
		return hashmap;
	}

	/**
	 * Walks the direct children of the first dict in document order, pairing each key element with
	 * the next element whose tag equals type. For example, with type "string",
	 * <key>a</key><string>x</string><key>b</key><integer>1</integer> gives {a=x}. A key followed
	 * by a value of another type is replaced by the next key.
	 */
	public static Map<String, String> load_prev(Context context, String filename, String type) {
		Map<String, String> hashmap = new HashMap<String, String>();
		String last_key = null;
		Element dictRoot = null;
		Document doc = XMLHelper.parseXmlFile(context, filename, false);
		// When the file can't be read or parsed, the empty map is returned.
		if (null != doc) {
			dictRoot = doc.getDocumentElement();
			String key;
			String value;
			NodeList dicts = dictRoot.getElementsByTagName("dict");
			// Only direct children are read, so values inside nested dicts or arrays are not
			// reached.
			NodeList nodes = dicts.item(0).getChildNodes();
			int nodesLength = nodes.getLength();
			for (int idx = 0; idx < nodesLength; idx++) {
				if (nodes.item(idx) instanceof Element) {
					Element element = (Element) nodes.item(idx);
					if (element.getNodeName().equals("key")) {
						key = readElementValue(element);
						last_key = key;
					} else if (element.getNodeName().equals(type)) {
						value = readElementValue(element);
						if (null != last_key) {
							hashmap.put(last_key, value);
							// Cleared so that a second matching value can't reuse the same key.
							last_key = null;
						}
					}
				}
			}
		}

		return hashmap;
	}

	// ***************************************************************
	// The following method is a tool for reading the dom tree
	// ***************************************************************
	private static String readElementValue(Element element) {
		// Joins the text of every direct Text child, including CDATA sections, which are Text
		// nodes. Text inside nested elements is left out.
		StringBuffer result = new StringBuffer("");
		NodeList kids = element.getChildNodes();
		Node node;
		int kidsLength = kids.getLength();
		for (int idx = 0; idx < kidsLength; idx++) {
			node = kids.item(idx);
			if (node instanceof Text) {
				Text mytext = (Text) node;
				result.append(mytext.getData());
			}
		}
		return result.toString();
	}

}
