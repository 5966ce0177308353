/*
 * SAX handler that reads two plist settings: the string after the targetLanguage key, and whether
 * the element after the useScriptImages key is true. isKey and isString mark being inside those
 * elements. isTarget and isScript remember which key was just seen until its value arrives.
 * startDocument resets every flag, so an instance can be reused, and a missing key leaves "000" or
 * false.
 */
package com.ls.utalk.resources;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLTargetParser extends DefaultHandler {

	private String targetLang;

	private Boolean useScriptImages;

	private Boolean isKey;

	private Boolean isTarget;

	private Boolean isScript;

	private Boolean isString;

	@Override
	public void startDocument() throws SAXException
	{

		targetLang = "000";

		useScriptImages = false;

		isKey = false;

		isTarget = false;

		isScript = false;

		isString = false;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		if (localName.equals("key"))
			isKey = true;

		if (localName.equals("string"))
			isString = true;

		// The start tag right after the useScriptImages key sets the flag to whether that tag is
		// true; later tags leave it.
		if(isScript)
		{
			useScriptImages = localName.equals("true");		
			isScript = false;
		}

	}
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		// Any end tag clears both flags, so text after a closing tag never counts as key or string
		// text.
		if(isKey)
			isKey = false;

		if(isString)
			isString = false;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{

		String elem = new String(ch, start, length);

		if(isKey)
		{	
			if (elem.equals("targetLanguage"))
				isTarget = true;

			if (elem.equals("useScriptImages"))
				isScript = true;

		}
		else
		{
			// Takes the first string text after the targetLanguage key, then clears isTarget so
			// that later strings leave targetLang alone.
			if (isTarget && isString)
			{
				targetLang = elem;
				isTarget = false;
			}
		}

	}

	public String getTargetLang(){
		return targetLang;
	}

	public Boolean getUseScriptImages(){
		return useScriptImages;
	}

}
