/*
 * Reads a plist-style update definition into an UpdateInfoSet by pairing each key element's text
 * with the value element after it. Three flags mark which kind of element is open, and
 * characters() appends text to the current key or value. Every integer element sets the version,
 * whatever its key. String elements are stored only under the two known keys.
 */
package com.ls.utalk.update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParser extends DefaultHandler {
	private boolean in_key = false;
	private boolean in_int = false;
	private boolean in_string = false;
	
	private String elem_key;
	private String elem_value;
	
	private UpdateInfoSet updateInfo;
	 
    /**
     * Returns null before any document has started; each parse replaces it with a fresh object.
     */
    public UpdateInfoSet getResult() {
        return updateInfo;
    }

    @Override
    public void startDocument() throws SAXException {
    	updateInfo = new UpdateInfoSet();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
       if (localName.equals("key"))
    	   in_key = true;
       if (localName.equals("integer"))
    	   in_int = true;
       if (localName.equals("string"))
    	   in_string = true;
       // A text value may come in several characters() calls, which are joined from here
       if (in_key)
    	   elem_key = "";
       if (in_int || in_string)
    	   elem_value = "";
    }
            
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
       if (localName.equals("key"))
    	   in_key = false;
       if (localName.equals("integer")) {
    	   in_int = false;
    	   // The joined text must be a plain decimal number such as 12 for Integer to parse it.
    	   updateInfo.setVersion(new Integer(elem_value));
       }
       if (localName.equals("string")) {
    	   in_string = false;
    	   
    	   // elem_key still holds the text of the last key seen, because it is reset only when a
    	   // new key element opens.
    	   if(elem_key.equals("latestSourcePhrasesURLString"))
    		   updateInfo.setPhrasesURLString(elem_value);
    	   if(elem_key.equals("latestSourcePhrasesMD5Sum"))
    		   updateInfo.setMD5(elem_value);
       }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {  
    	String chars = new String(ch, start, length);

    	if(this.in_key)
    		elem_key += chars;
 
    	if(in_int || in_string)
    		elem_value += chars;	
    }
}
