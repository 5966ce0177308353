/*
 * Loads the app's text, language, transliteration and audio-length tables from asset property
 * lists, maps category numbers to drawable and string ids, and answers lookups from memory. A
 * single shared instance is built on first use. Its constructor reads the current source and
 * target languages from PreferencesService, so the phrase tables reflect the languages stored at
 * that moment. Category lookups chain: a category number maps to a string id, and that id prefixes
 * the keys in the phrase and audio tables. Images are read from the assets on each call. After the
 * languages change, release() must be called so that the next instance() reloads the tables.
 */
package com.ls.utalk.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ls.utalk.Constants;
import com.ls.utalk.R;
import com.ls.utalk.resources.PropertyListReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class ResourceService 
{
	private static ResourceService instance;
	private Context context;

	/**
	 * Index-based language lookups go through this list, while lookups by key use languageMap.
	 */
	private Vector<String> languageKeys;
	private Map<String,String> languageMap;
	
	private Map<String,String> sourceLanguageMap;
	private Map<String,String> targetLanguageMap;
	private Map<String,String> targetTranslitMap;
	
	private Map<String,String> localeToLanguageMap;
	private Map<Integer,Integer> categoryButtons;
	private Map<Integer,Integer> categoryBackgrounds;
	private Map<String,String> soundLengthMap;
	private Map<Integer,String> categoryMap;

	private ResourceService(Context theContext)
	{
		this.context = theContext;
		// The string tables are loaded first; this creates the PreferencesService instance if it
		// does not exist yet.
		initializeStringResources();
		categoryButtons = new HashMap<Integer, Integer>();
		categoryButtons.put(Constants.CATEGORY_BODY, R.drawable.button_body_background);	
		categoryButtons.put(Constants.CATEGORY_COLOURS, R.drawable.button_colours_background);
		categoryButtons.put(Constants.CATEGORY_COUNTRIES, R.drawable.button_countries_background);
		categoryButtons.put(Constants.CATEGORY_FIRST_WORDS, R.drawable.button_firstwords_background);
		categoryButtons.put(Constants.CATEGORY_FOOD, R.drawable.button_food_background);
		categoryButtons.put(Constants.CATEGORY_NUMBERS, R.drawable.button_numbers_background);
		categoryButtons.put(Constants.CATEGORY_PHRASES, R.drawable.button_phrases_background);	
		categoryButtons.put(Constants.CATEGORY_SHOPPING, R.drawable.button_shopping_background);	
		categoryButtons.put(Constants.CATEGORY_TIME,R.drawable.button_time_background);	
		categoryBackgrounds = new HashMap<Integer, Integer>();
		categoryBackgrounds.put(Constants.CATEGORY_BODY, R.drawable.cat_bg_body);	
		categoryBackgrounds.put(Constants.CATEGORY_COLOURS, R.drawable.cat_bg_colours);
		categoryBackgrounds.put(Constants.CATEGORY_COUNTRIES, R.drawable.cat_bg_countries);
		categoryBackgrounds.put(Constants.CATEGORY_FIRST_WORDS, R.drawable.cat_bg_firstwords);
		categoryBackgrounds.put(Constants.CATEGORY_FOOD, R.drawable.cat_bg_food);
		categoryBackgrounds.put(Constants.CATEGORY_NUMBERS, R.drawable.cat_bg_numbers);
		categoryBackgrounds.put(Constants.CATEGORY_PHRASES, R.drawable.cat_bg_phrases);	
		categoryBackgrounds.put(Constants.CATEGORY_SHOPPING, R.drawable.cat_bg_shopping);	
		categoryBackgrounds.put(Constants.CATEGORY_TIME, R.drawable.cat_bg_time);	
		categoryMap = new HashMap<Integer,String>();
		categoryMap.put(Constants.CATEGORY_BODY, Constants.RES_CAT_BODY);	
		categoryMap.put(Constants.CATEGORY_COLOURS, Constants.RES_CAT_COLORS);
		categoryMap.put(Constants.CATEGORY_COUNTRIES, Constants.RES_CAT_COUNTRIES);
		categoryMap.put(Constants.CATEGORY_FIRST_WORDS, Constants.RES_CAT_FIRST_WORDS);
		categoryMap.put(Constants.CATEGORY_FOOD, Constants.RES_CAT_FOOD);
		categoryMap.put(Constants.CATEGORY_NUMBERS, Constants.RES_CAT_NUMBERS);
		categoryMap.put(Constants.CATEGORY_PHRASES, Constants.RES_CAT_PHRASES);	
		categoryMap.put(Constants.CATEGORY_SHOPPING, Constants.RES_CAT_SHOPPING);	
		categoryMap.put(Constants.CATEGORY_TIME, Constants.RES_CAT_TIME);	
		
	}

	public static ResourceService instance(Context theContext)
	{	
		if (instance == null) 
		{
			instance = new ResourceService(theContext);
		}
		return instance;
	}

	private void initializeStringResources()
	{
		
		PreferencesService prefService = PreferencesService.instance(context);
		String targetLanguage = prefService.getLanguageTarget();
		String sourceLanguage = prefService.getLanguageSource();
		languageKeys = PropertyListReader.loadKeys(context, "phrases/Sources.plist");
		languageMap = PropertyListReader.load(context, "phrases/Sources.plist","string");
		// The file name is built from the stored language code: a code X gives
		// "phrases/PhrasesX.plist". The same applies to the source table below.
		targetLanguageMap = PropertyListReader.load(context,"phrases/Phrases"+targetLanguage+".plist","string");
		sourceLanguageMap = PropertyListReader.load(context,"phrases/Phrases"+sourceLanguage+".plist","string");
		localeToLanguageMap =  PropertyListReader.load(context,"LocalesToETLanguages.plist","string");
		targetTranslitMap =  PropertyListReader.load(context,"Transliteration.plist","string");
		// Lengths are read as "real" entries but kept as strings; getAudioLengthMap parses them
		// when asked.
		soundLengthMap =  PropertyListReader.load(context,"audio/AudioLengths.plist","real");
	}
	
	public String getCategoryId (int theCategoryId)
	{
		return categoryMap.get(theCategoryId);
	}
	
	public String getCategoryName (int theCategoryId)
	{
		// Two-step lookup from category number to string id to source-language text; the result is
		// null if either step finds nothing.
		return sourceLanguageMap.get(getCategoryId (theCategoryId));
	}

	// the language type is not used; words always come from the source language map
	public Map<String,String> getWordSet(int theCategoryId, int theLanguageType)
	{
		String theCategory = getCategoryId(theCategoryId);
		
		Map<String,String> wordMap = new LinkedHashMap<String,String>();
		Iterator<String> keys = sourceLanguageMap.keySet().iterator();
		while (keys.hasNext())
		{
			String key = keys.next();
			// Keeps keys that start with the category id and are strictly longer, so the
			// category's own title key is left out: for id "cat", "cat1" is kept and "cat" is not.
			// The LinkedHashMap keeps the source map's iteration order.
			if(key.startsWith(theCategory) && key.length() > theCategory.length())
			{
				wordMap.put(key, sourceLanguageMap.get(key));
			}	
		}
		return wordMap;
	}
	
	public Map<String,Float> getAudioLengthMap (int theCategoryId,String theGender)
	{
		String theCategory = getCategoryId(theCategoryId);
		// The gender string goes in front of the category id, so gender "m" and category "cat"
		// match audio keys like "mcat1".
		String theGenderedCategory = theGender+theCategory;
		
		Map<String,Float> wordLengthMap = new HashMap<String,Float>();
		Iterator<String> keys = soundLengthMap.keySet().iterator();
		while (keys.hasNext())
		{
			String key = keys.next();
			if(key.startsWith(theGenderedCategory) && key.length() > theGenderedCategory.length())
			{
				float f = 0;
				try
				{
					f = Float.parseFloat(soundLengthMap.get(key));
				}
				catch (Exception num)
				{
					// unparsable lengths count as 0
				}
				wordLengthMap.put(key, f);
			}	
		}

		return wordLengthMap;
	}
		
	public Bitmap getImageResource (String theCategoryID,String theTextResourceID)
	{
		InputStream stream;
		Bitmap bitmap = null;
		try
		{
			// Reads "images/<category>/<id>.png" from the assets; a missing file throws
			// IOException and the method returns null.
			stream = context.getAssets().open("images/"+theCategoryID+"/"+theTextResourceID+".png");
			bitmap = BitmapFactory.decodeStream(stream); 	
			stream.close();
		}
		catch (IOException e)
		{
			bitmap = null; 	
		}
		return (bitmap);	
		
	}
	
	public Bitmap getScriptImageResource (String theTextResourceID)
	{
		InputStream stream;
		Bitmap bitmap = null;
		try
		{
			// Script images have no category folder; the id is prefixed with "p-" under
			// "scriptImages/".
			stream = context.getAssets().open("scriptImages/p-"+theTextResourceID+".png");
			bitmap = BitmapFactory.decodeStream(stream); 	
			stream.close();
		}
		catch (IOException e)
		{
			bitmap = null; 	
		}
		return (bitmap);	
		
	}	
	
	public String getTextResource (String theTextResourceID)
	{
		return sourceLanguageMap.get(theTextResourceID);
	}
	
	public String getTargetTextResource (String theTextResourceID)
	{
		return targetLanguageMap.get(theTextResourceID);
	}
	public String getTargetTranslitTextResource (String theTextResourceID)
	{
		return targetTranslitMap.get(theTextResourceID);
	}
	public Boolean isTargetTranslit()
	{
		if (targetTranslitMap == null)
		{
			return false;
		}
		// True only when a transliteration table was loaded and it holds at least one entry.
		return(!targetTranslitMap.isEmpty() == true);
	}
	public int getCategoryButtonImage (int theCatID)
	{
		// The map value is unboxed to int, so the category number must be one of the nine put in
		// the constructor.
		return (categoryButtons.get(theCatID));
	}
	public int getCategoryBackgroundImage (int theCatID)
	{
		// Same rule as getCategoryButtonImage: an unknown category number has no entry to unbox.
		return (categoryBackgrounds.get(theCatID));
	}
	public int getLanguageCount()
	{
		return (languageKeys.size());
	}
	public int getLanguageIndex(String aKey)
	{
		// Returns -1 when the key is not in the language list.
		return (languageKeys.indexOf(aKey));
	}
	
	public String getLanguageKeyByIndex (int theIndex)
	{
		return (languageKeys.get(theIndex));
	}
	public String getLanguageByKey (String theKey)
	{
		return (languageMap.get(theKey));
	}
	
	public String getLanguageByIndex (int theIndex)
	{
		return (getLanguageByKey(languageKeys.get(theIndex)));
	}
	public String getSourceLanguageByLocale (String theLocale)
	{
		return(localeToLanguageMap.get(theLocale));
	}
	
	public void release()
	{
		// Clears only the shared reference, so the next instance() call reloads every table using
		// the languages stored at that time.
		instance = null;
	}
}
