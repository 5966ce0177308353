package com.ls.utalk.resources;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLHelper {

	/**
	 * Returns null on any parse, configuration or I/O error, so callers must check the result.
	 */
	public static Document parseXmlFile(Context context, String filename, boolean validating) {

		Document result = null;

		try {
			// Create a builder factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// When true, the parser checks the document against its DTD.
			factory.setValidating(validating);

			// Create the builder and parse the file
			InputStream is = context.getAssets().open(filename);
			result = factory.newDocumentBuilder().parse(is);
			is.close();

		} catch (SAXException e) {
			// Something wrong with underlying SAX parser
			result = null;
		} catch (ParserConfigurationException e) {
			// Parser with specified options can't be built
			result = null;
		} catch (IOException e) {
			// an unknown I/O problem
			result = null;
		}

		return result;
	}
}
