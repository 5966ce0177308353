package com.ls.utalk.update;

import android.content.SharedPreferences;
import android.os.Environment;

import com.ls.utalk.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SilentUpdateThread extends Thread {
    private String updateUrl = "https://download.phrase-updates.example/";								// Default URL for updates
    private String updateUrlFile = "ChatNowAndroidUpdate.plist";							// Default update definitions file name
    private String rootFolder = Environment.getExternalStorageDirectory() + "/uTalk/";									// Root folder for update process
    private String updateFolder = rootFolder + "update/"; 									// Root update folder
    String updateFileName;														  	// Actual update file (names formed by pattern + version + .zip)
    private String updateFileNamePattern = "Phrases-";		        							// Format for update files
    private UpdateInfoSet updateInfo;
    
    private SharedPreferences settings;
    
    /**
     * Constructor for update thread
     */
    public SilentUpdateThread(SharedPreferences settings) {
    	this.settings = settings;
    	this.updateUrl = settings.getString("preferences.update.url", updateUrl);
    }
    
    /**
     * Search for the updates
     */
    @Override
    public void run() {
    	// Get constraints
    	long lastUpdate = settings.getLong(Constants.PREF_SOURCE_PHRASES_LAST_UPDATE, 0);

    	// If it had been more then a day
    	if(((System.currentTimeMillis() - lastUpdate) > (24*60*60*1000)) || lastUpdate == 0) {
    		// Sync with update server
    		if (this.DownloadUpdateXML() == true)
    			if (this.ParseUpdateXML() == true) {
    			    int version = settings.getInt(Constants.PREF_SOURCE_PHRASES_VERSION, Constants.CURRENT_SOURCE_PHRASES_VERSION);    				

    			    // If there is a new version
    			    if(updateInfo.getVersion() > version) {    			    	
    			    	if(this.DownloadUpdate() == true && 
    			        		this.UnpackUpdate() == true) {
    			    			SharedPreferences.Editor editor = settings.edit();
    			    			editor.putInt(Constants.PREF_SOURCE_PHRASES_VERSION, updateInfo.getVersion());
    		    			    editor.putBoolean(Constants.PREF_SOURCE_PHRASES_VERSION_UPDATE,true);
    			    			editor.putLong(Constants.PREF_SOURCE_PHRASES_LAST_UPDATE, System.currentTimeMillis());
    			    			editor.commit();
    			    		}
    					}
    			}
    	}
    }
    
	/**
	 * Downloads latest update definition file from the update URL
	 */
    private boolean DownloadUpdateXML() {
    	boolean res = false;
    	
		try {
			InputStream is;
			File dir;
			File f;
			FileOutputStream o;
			
			URL url = new URL(updateUrl+ updateUrlFile);
			is = new BufferedInputStream(url.openStream());
			// Read the whole stream; available() only reports what is already buffered
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current;
			while ((current = is.read()) != -1) {
				baf.append((byte) current);
			}
			is.close();
			byte[] buffer = baf.toByteArray();

			f = new File(updateFolder + updateUrlFile);
			dir = f.getParentFile();
			dir.mkdirs();

			f.delete();
			f.createNewFile();			
			
			o = new FileOutputStream(f);
			o.write(buffer);
			o.flush();
			o.close();
			
			res = true;			
		} 
		catch (MalformedURLException e) {	
		}
		catch (IOException e) {
		}
		
		return res;
    }    
    
    /**
     * Parse the XML form in the latest downloaded update definition file
     */
    private boolean ParseUpdateXML() {
    	boolean res = false;
    	XMLReader xmlreader = null;
    	XMLParser handler = new XMLParser();
    	
    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	factory.setNamespaceAware(true);
        SAXParser parser;
		try {
			parser = factory.newSAXParser();
			xmlreader = parser.getXMLReader();
			// Do not resolve external entities from the downloaded file
			try {
				xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// Parser does not support these features; keep its defaults
			}
			xmlreader.setContentHandler(handler);
						
            try (InputStream fis = new FileInputStream(updateFolder + updateUrlFile)) {
				InputSource is=new InputSource(fis);
				xmlreader.parse(is);
            }
		} 
		catch (ParserConfigurationException e) {
			return res;
		} 
		catch (SAXException e) {
			return res;
		} 
		catch (FileNotFoundException e) {
			return res;
		} 
		catch (IOException e) {
			return res;
		}

		updateInfo = handler.getResult();
		res = true;

		return res;
    }
    
    /**
     * Download new phrases update file given update definition file
     */
    private boolean DownloadUpdate() {
    	boolean res = false;
    	
    	updateFileName = updateFileNamePattern + Integer.toString(updateInfo.getVersion()) + ".zip";
    	
		try {
			URL url;
			URLConnection ucon;
			InputStream is;
			BufferedInputStream bis;			
	        ByteArrayBuffer baf;
	        int current = 0;
	        
			url = new URL(updateInfo.getPhrasesUrlString() );
			ucon = url.openConnection();
			is = ucon.getInputStream();
			bis = new BufferedInputStream(is);

			baf = new ByteArrayBuffer(50);
			while ((current = bis.read()) != -1) {
		           baf.append((byte) current);
			}	        
			bis.close();

			// Accept the download only if it matches the MD5 sum from the update definition
			if (!matchesMD5(baf.toByteArray(), updateInfo.getMD5())) {
				return res;
			}
	
			File f;
			FileOutputStream o;
	
			f = new File(updateFolder + updateFileName);
			f.delete();
			f.createNewFile();
			
			o = new FileOutputStream(f);
			o.write(baf.buffer(), 0, baf.length());
			o.flush();
			o.close();
			
			res = true;
		}
		catch (MalformedURLException e) {	
		}
		catch (IOException e) {
		}
		
		return res;
    }
    
    private static boolean matchesMD5(byte[] data, String expected) {
    	if (expected == null) {
    		return false;
    	}
    	try {
    		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
    		StringBuilder sb = new StringBuilder();
    		for (byte b : digest) {
    			sb.append(String.format("%02x", b & 0xff));
    		}
    		return sb.toString().equalsIgnoreCase(expected.trim());
    	} catch (NoSuchAlgorithmException e) {
    		return false;
    	}
    }
    
    /**
     * Unpack phrases from update file according to update definition
     */
    private boolean UnpackUpdate() {
    	boolean res = false;
    	FileInputStream fis;
    	ZipInputStream zis;
    	ZipEntry ze;
            	
		try {
			String unzipFolder;

			unzipFolder = rootFolder + updateFileNamePattern + Integer.toString(updateInfo.getVersion()) + "/";
			String unzipRoot = new File(unzipFolder).getCanonicalPath() + File.separator;
			
			fis = new FileInputStream(updateFolder + this.updateFileName);

			zis = new ZipInputStream(new BufferedInputStream(fis));
	         while ((ze = zis.getNextEntry()) != null) {
	            byte[] buffer = new byte[2048];
		        File f = null;
			        
			    f = new File(unzipFolder + ze.getName());

			    // Skip entries that would land outside the unpack folder
			    if(!f.getCanonicalPath().startsWith(unzipRoot)) {
			        continue;
			    }
	
			    if(ze.isDirectory()) {
			        f.mkdirs();
			        continue;
			    }
			        
			    // Archives often hold no entries for their folders, so the file's folder is made here
			    f.getParentFile().mkdirs();
			    f.createNewFile();
		        FileOutputStream fout = new FileOutputStream(f);
	
		        BufferedOutputStream bos = new BufferedOutputStream(fout, buffer.length);
	
		        int size;
	
		        while((size = zis.read(buffer, 0, buffer.length)) > 0)
		        	bos.write(buffer, 0, size);
		        bos.flush();
		        bos.close();  
		    }
	         
	        zis.close();
	        
			res = true;            
		}
		catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
		}
		
		return res;
    }
}
