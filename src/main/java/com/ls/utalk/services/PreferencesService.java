/*
 * Keeps the app's settings and per-category, per-level scores in one private SharedPreferences
 * file, and mirrors them in fields and an in-memory score map. A single shared instance is built
 * on first use. Construction first writes defaults if the file is empty, then reads every setting,
 * plus the scores for each id in Constants.PREF_SCORE_IDS, into memory. Setters only change
 * fields, so save() must be called to persist them. Score methods write straight to storage.
 * release() drops the shared instance so the next instance() call rebuilds it from storage.
 */
package com.ls.utalk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ls.utalk.Constants;
import com.ls.utalk.resources.PropertyListReader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PreferencesService 
{	
	// PREFERENCES
	// application preferences
	public static final String PREFERENCE_FILE = "utalk.preferences";
	
	// instance
	private static PreferencesService instance;
	
	// preferences
	private String languageTarget;
	private String locale;
	private Boolean vibration;
	private int volume;
	private String languageSource;
	private int shownMedal;
	private Boolean isUseScriptImage;
	
	// scores
	private Map<String, Integer> scoreMap;
	
	// context
	private Context context;
	
	// CONSTRUCTOR/INITIALIZATION
	private PreferencesService(Context theContext)
	{
		this.context = theContext;
		this.scoreMap = new HashMap<String, Integer>();
		initialize();
	}
		
	/**
	 * The first caller's context is kept for the whole life of the instance; contexts passed on
	 * later calls are ignored until release() clears it.
	 */
	public static PreferencesService instance(Context theContext)
	{
		if (instance == null)
		{
			instance = new PreferencesService(theContext);
		}
		return instance;
	}
	
	private void initialize()
	{
		// Order matters: defaults must be stored before readPreferences runs, or a fresh install
		// would read the fallback values, such as an empty target language.
		saveDefault();
		readPreferences();
	}
	
	// if no preferences are stored yet, write the defaults
	private void saveDefault()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		// Defaults are written only when the file holds no entries at all; once any key exists,
		// keys that are missing are not filled in here.
		if (settings.getAll().size() == 0)
		{
			SharedPreferences.Editor editor = settings.edit();
			// sources on installation
			editor.putString(Constants.PREF_SOURCE_LANGUAGE,"002");
			editor.putInt(Constants.PREF_SOURCE_PHRASES_VERSION, Constants.CURRENT_SOURCE_PHRASES_VERSION);	
			editor.putBoolean(Constants.PREF_SOURCE_PHRASES_VERSION_UPDATE, false);
			editor.putLong(Constants.PREF_SOURCE_PHRASES_LAST_UPDATE, 0);
			
			// target on installation
			Bundle bundle = PropertyListReader.loadTarget (context, "phrases/Target.plist");
			// If the target property list cannot be loaded, the target language and script-image
			// flag stay unwritten, and readPreferences falls back to "" and false.
			if (bundle != null)
			{
				editor.putString(Constants.PREF_TARGET_LANGUAGE, bundle.getString("TARGET_LANGUAGE"));
				editor.putBoolean(Constants.PREF_USE_SCRIPT_IMAGES,bundle.getBoolean("USE_SCRIPT_IMAGES"));
			}
			editor.putString(Constants.PREF_LOCALE_LANGUAGE, Constants.PREF_LOCALE_LANGUAGE_DEFAULT);
			editor.putBoolean(Constants.PREF_VIBRATION,false);
			editor.putInt(Constants.PREF_VOLUME,50);
			editor.putInt(Constants.PREF_MEDAL_SHOWN, Constants.MEDAL_NONE);
			editor.commit();		
		}
	} 
	// scores are loaded during the read preferences
	public void saveScores()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();		
		// Writes every score currently in the map in one commit, including the values loaded or
		// defaulted at startup.
		Iterator<String> scoreIt = scoreMap.keySet().iterator();
		while (scoreIt.hasNext())
		{
			String key = scoreIt.next();
			editor.putInt(key,scoreMap.get(key).intValue());
		}		
		editor.commit();
	}
	
	public void saveScore(String theCategoryId, int theLevel,int theScore)
	{
		// Updates both storage and the map, so getScore returns the new value at once without
		// rereading the file.
		String key = getScoreId(theCategoryId,theLevel);
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key,theScore);
		editor.commit();
		scoreMap.put(key, theScore);
	}
	
	public int getScore(String theCategoryId, int theLevel)
	{
		String key = getScoreId(theCategoryId,theLevel);
		return getScoreById(key);
	}
	// get the score in the category
	public int getScore(String theCategoryId)
	{
		// A category's score is the sum of its three levels; a level with no entry counts as 0
		// through getScoreById, so scores 10, 5 and none give 15.
		String key1 = getScoreId(theCategoryId, Constants.GAME_EASY);
		String key2 = getScoreId(theCategoryId, Constants.GAME_EASY_PLUS);
		String key3 = getScoreId(theCategoryId, Constants.GAME_HARD);
		int score1 = getScoreById(key1);
		int score2 = getScoreById(key2);
		int score3 = getScoreById(key3);
		return(score1 + score2 + score3);
	}
	
	private int getScoreById(String id)
	{
		Integer score = scoreMap.get(id);
		return (score == null ? 0 : score.intValue());
	}
	// load scores
	private void readScores(SharedPreferences settings)
	{
		String[] allLevelCategories = Constants.PREF_SCORE_IDS;
		for (String theCategoryId : allLevelCategories)
		{
			readScoreForCategory(settings,theCategoryId);
		}		
	}
	// calculates the total score
	public int calculateTotalScore()
	{
		int total = 0;
		String[] allLevelCategories = Constants.PREF_SCORE_IDS;
		for (String theCategoryId : allLevelCategories)
		{
			// Each id in PREF_SCORE_IDS adds the sum of its three level scores to the total.
			total += getScore(theCategoryId);
		}		
		return total;
	}
	// loads scores for a category
	private void readScoreForCategory (SharedPreferences settings,String theCategoryId)
	{
		String key1 = getScoreId(theCategoryId, Constants.GAME_EASY);
		String key2 = getScoreId(theCategoryId, Constants.GAME_EASY_PLUS);
		String key3 = getScoreId(theCategoryId, Constants.GAME_HARD);
		// Keys missing from the file get PREF_VALUE_DEFAULT_SCORE, and that default goes into the
		// map, so a later saveScores stores it as a real entry.
		int score1 = settings.getInt(key1, Constants.PREF_VALUE_DEFAULT_SCORE);
		int score2 = settings.getInt(key2, Constants.PREF_VALUE_DEFAULT_SCORE);
		int score3 = settings.getInt(key3, Constants.PREF_VALUE_DEFAULT_SCORE);
		scoreMap.put(key1, score1);// easy
		scoreMap.put(key2, score2);// easy+
		scoreMap.put(key3, score3);// hard
		
	}
	private String getScoreId(String theCategoryId, int theLevel)
	{
		// Builds the prefix, then the category id, a dot and the level number; category "X" at
		// level 2 gives PREF_SCORE_PREFIX followed by "X.2".
		StringBuilder scoreId = new StringBuilder(Constants.PREF_SCORE_PREFIX);
		scoreId.append(theCategoryId);
		scoreId.append(".");
		scoreId.append(theLevel);
		return scoreId.toString();
	}
	// completely reads the preferences
	private void readPreferences()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		// Scores are loaded into the map before the plain settings; the fallbacks below match the
		// defaults written by saveDefault.
		readScores(settings);
		this.languageSource = settings.getString(Constants.PREF_SOURCE_LANGUAGE,"");
		this.languageTarget = settings.getString(Constants.PREF_TARGET_LANGUAGE,"");
		this.isUseScriptImage = settings.getBoolean(Constants.PREF_USE_SCRIPT_IMAGES, false);
		this.locale = settings.getString(Constants.PREF_LOCALE_LANGUAGE, Constants.PREF_LOCALE_LANGUAGE_DEFAULT);
		this.vibration = settings.getBoolean(Constants.PREF_VIBRATION,false);
		this.volume = settings.getInt(Constants.PREF_VOLUME,50);	
		this.shownMedal =	settings.getInt(Constants.PREF_MEDAL_SHOWN, Constants.MEDAL_NONE);	
	}

	public void save()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Scores and the script-image flag are not written here; scores are stored by the score
		// methods and the flag only by saveDefault.
		editor.putString(Constants.PREF_SOURCE_LANGUAGE,this.languageSource);
		editor.putString(Constants.PREF_TARGET_LANGUAGE,this.languageTarget);
		editor.putString(Constants.PREF_LOCALE_LANGUAGE,this.locale);
		// The vibration field is a Boolean that is unboxed here, so it must not be null when
		// save() runs.
		editor.putBoolean(Constants.PREF_VIBRATION,this.vibration);
		editor.putInt(Constants.PREF_VOLUME,this.volume);
		editor.putInt(Constants.PREF_MEDAL_SHOWN,this.shownMedal);
		editor.commit();		
	}	
	/**
	 * Reset all the scores to 0.
	 */
	public void resetScores()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();	
		// Only keys present in the map are reset, meaning those loaded for PREF_SCORE_IDS plus any
		// added later through saveScore.
		Iterator<String> scoreIt = scoreMap.keySet().iterator();
		while (scoreIt.hasNext())
		{
			String key = scoreIt.next();
			editor.putInt(key,0);
			scoreMap.put(key, 0);
		}		
		// The shown medal is reset together with the scores, both in storage and in the field.
		editor.putInt(Constants.PREF_MEDAL_SHOWN, Constants.MEDAL_NONE);
		shownMedal = Constants.MEDAL_NONE;
		editor.commit();
	}	
	
	// get/set
	
	public int getShownMedal()
	{
		return shownMedal;
	}

	public void setShownMedal(int shownMedal)
	{
		this.shownMedal = shownMedal;
	}

	public String getLanguageTarget() 
	{
		return languageTarget;
	}
	public void setLanguageTarget(String languageTarget) 
	{
		this.languageTarget = languageTarget;
	}
	public String getLanguageSource() 
	{
		return languageSource;
	}
	public void setLanguageSource(String languageSource) 
	{
		this.languageSource = languageSource;
	}
	public String getLocale() 
	{
		return locale;
	}
	public void setLocale(String locale) 
	{
		this.locale = locale;
	}	
	public Boolean getVibrationState()
	{
		return this.vibration;
	}
	public void setVibrationState(Boolean aVibration)
	{
		this.vibration = aVibration;
	}	
	public int getVolume()
	{
		return this.volume;
	}
	public void setVolume(int aVolume)
	{	
		this.volume = aVolume;
	}	
	
	public Boolean getUseScriptImage()
	{
		return this.isUseScriptImage;
	}
	public void release()
	{
		// Clears only the shared reference; callers that still hold the old object keep using its
		// cached values.
		instance = null;
	}	
}
