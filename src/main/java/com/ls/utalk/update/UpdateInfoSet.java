/*
 * Holds the values read from the update definition: the latest phrases version, the URL of its
 * archive and the archive's expected MD5 sum. XMLParser fills these values and the update thread
 * reads them.
 */
package com.ls.utalk.update;

public class UpdateInfoSet {
	private int latestSourcePhrasesVersion;
	private String latestSourcePhrasesURLString;
	private String latestSourcePhrasesMD5Sum;

	public int getVersion() { 
		return  latestSourcePhrasesVersion; 
	}
	public void setVersion(int _version) { 
		latestSourcePhrasesVersion = _version; 
	}
	
	public String getPhrasesUrlString() { 
		return latestSourcePhrasesURLString; 
	}
	public void setPhrasesURLString(String _url) { 
		latestSourcePhrasesURLString = _url; 
	}
	
	public String getMD5() { 
		return latestSourcePhrasesMD5Sum; 
	}
	public void setMD5(String _md5) {
		latestSourcePhrasesMD5Sum = _md5; 
	}	
}
