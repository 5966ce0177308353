/*
 * Runs the app's home screen: it wires one button per learning category, shows each category's
 * score and the total score, and animates a status bar in proportion to that total. The setup
 * order in onCreate matters, because initializeWidgets builds the two maps that fillWidgets and
 * doUpdateScores iterate, and those lookups need the layout already set. Settings and category
 * screens are opened for a result, so that every return goes through onActivityResult and
 * refreshes the scores, the bar and the medal state. Score data and text come from the
 * PreferencesService and ResourceService singletons, which this screen releases whenever the
 * language changes and on destroy.
 */
package com.ls.utalk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;
import com.ls.utalk.update.UpdateService;
import com.ls.utalk.views.StatusView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Main extends Activity {
	
	/**
	 * Maps each category constant to the view id of its button; fillWidgets walks it to set images
	 * and click handlers.
	 */
	private Map<Integer, Integer> buttonMap;
	/**
	 * Maps each category constant to the label holder for that category's score; doUpdateScores
	 * walks it.
	 */
	private Map<Integer, ScoreCategoryElement> scoreCategoryMap;
	private StatusView statusView;
	/**
	 * Delay in milliseconds between animation frames of the status bar, set by doUpdateStatus.
	 */
	private long sleepTime = 0;
	/**
	 * Current x position of the bar; the animation advances it by 3 until it reaches
	 * scoreValueInPixels.
	 */
	private int statusViewPosX = 0;
	private boolean timeFinished = false;
	/**
	 * Target x position of the bar, derived from the total score in doUpdateStatus.
	 */
	private int scoreValueInPixels = 0;
	private Runnable statusAnimation;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView (R.layout.main);
        
        initializeWidgets ();
        initializeLocale ();
        fillWidgets ();
        doUpdateScores ();

        PreferencesService preferences = PreferencesService.instance (this);
        setMainScore (preferences.calculateTotalScore ());
        
        startService (new Intent (this, UpdateService.class));
    }
    
    private void initializeWidgets () {
        final ImageButton buttonSetting = (ImageButton) findViewById (R.id.button_settings);
        buttonSetting.setOnClickListener (new View.OnClickListener () {
            public void onClick (View v) {
                doOpenPreferences ();
            }
        });
        
        buttonMap = new HashMap<Integer, Integer> ();
        buttonMap.put (Constants.CATEGORY_FIRST_WORDS, R.id.button_firstwords);
        buttonMap.put (Constants.CATEGORY_FOOD, R.id.button_food);
        buttonMap.put (Constants.CATEGORY_COLOURS, R.id.button_colours);
        buttonMap.put (Constants.CATEGORY_PHRASES, R.id.button_phrases);
        buttonMap.put (Constants.CATEGORY_BODY, R.id.button_body);
        buttonMap.put (Constants.CATEGORY_NUMBERS, R.id.button_numbers);
        buttonMap.put (Constants.CATEGORY_TIME, R.id.button_time);
        buttonMap.put (Constants.CATEGORY_SHOPPING, R.id.button_shopping);
        buttonMap.put (Constants.CATEGORY_COUNTRIES, R.id.button_countries);
        
        scoreCategoryMap = new HashMap<Integer, ScoreCategoryElement> ();
        scoreCategoryMap.put (Constants.CATEGORY_FIRST_WORDS, new ScoreCategoryElement (R.id.labelscore_firstwords));
        scoreCategoryMap.put (Constants.CATEGORY_FOOD, new ScoreCategoryElement (R.id.labelscore_food));
        scoreCategoryMap.put (Constants.CATEGORY_COLOURS, new ScoreCategoryElement (R.id.labelscore_colours));
        scoreCategoryMap.put (Constants.CATEGORY_PHRASES, new ScoreCategoryElement (R.id.labelscore_phrases));
        scoreCategoryMap.put (Constants.CATEGORY_BODY, new ScoreCategoryElement (R.id.labelscore_body));
        scoreCategoryMap.put (Constants.CATEGORY_NUMBERS, new ScoreCategoryElement (R.id.labelscore_numbers));
        scoreCategoryMap.put (Constants.CATEGORY_TIME, new ScoreCategoryElement (R.id.labelscore_time));
        scoreCategoryMap.put (Constants.CATEGORY_SHOPPING, new ScoreCategoryElement (R.id.labelscore_shopping));
        scoreCategoryMap.put (Constants.CATEGORY_COUNTRIES, new ScoreCategoryElement (R.id.labelscore_countries));
    }
    
    private void fillWidgets () {
        ResourceService service = ResourceService.instance (this);
        
        Iterator<Map.Entry<Integer, Integer>> it = buttonMap.entrySet ().iterator ();
        while (it.hasNext ()) {
            // Each listener captures its own category id, so a click opens the category that
            // belongs to that button.
            Map.Entry<Integer, Integer> pairs = it.next ();
        	Integer id = pairs.getKey ();
        	Integer resourceId = pairs.getValue ();
            ImageButton button = (ImageButton) findViewById (resourceId);

            int backgroundRes = service.getCategoryButtonImage (id);
            button.setBackgroundResource (backgroundRes);
            button.setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                	doProcessCategoryClick (id);
                }
            });
       }
		
		((TextView)findViewById (R.id.label_button_firstwords)).setText (service.getCategoryName (Constants.CATEGORY_FIRST_WORDS));
		((TextView)findViewById (R.id.label_button_body)).setText (service.getCategoryName (Constants.CATEGORY_BODY));
		((TextView)findViewById (R.id.label_button_colours)).setText (service.getCategoryName (Constants.CATEGORY_COLOURS));
		((TextView)findViewById (R.id.label_button_countries)).setText (service.getCategoryName (Constants.CATEGORY_COUNTRIES));
		((TextView)findViewById (R.id.label_button_food)).setText (service.getCategoryName (Constants.CATEGORY_FOOD));
		((TextView)findViewById (R.id.label_button_numbers)).setText (service.getCategoryName (Constants.CATEGORY_NUMBERS));
		((TextView)findViewById (R.id.label_button_phrases)).setText (service.getCategoryName (Constants.CATEGORY_PHRASES));
		((TextView)findViewById (R.id.label_button_shopping)).setText (service.getCategoryName (Constants.CATEGORY_SHOPPING));
		((TextView)findViewById (R.id.label_button_time)).setText (service.getCategoryName (Constants.CATEGORY_TIME));

	    String appName = (String) this.getText (R.string.app_name);
        // Removes the first "uTalk " from the app name, leaving the rest as the language label.
        appName = appName.replaceFirst ("uTalk ", "");
		((TextView)findViewById (R.id.label_language)).setText (appName);
		
		final StatusView statusView = (StatusView)findViewById (R.id.view_status);
		// The listener returns true for every event, because a view that rejects ACTION_DOWN gets
		// no later events and the ACTION_UP that opens the medal would never arrive.
		statusView.setOnTouchListener (new View.OnTouchListener () {
			public boolean onTouch (View v, MotionEvent event) {
				if (event.getAction () == MotionEvent.ACTION_UP) {
					// A tap shows the medal for the current score band at once, even if that medal
					// was shown before.
					doShowMedal (true);
				}
				return true;
			}
		});
		
		doUpdateStatus ();
    }
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
		// The item has no title, only the preferences icon, and it opens the same settings screen
		// as the settings button.
		MenuItem menuItem = menu.add ("");
		menuItem.setIcon (android.R.drawable.ic_menu_preferences);
		menuItem.setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener () {
			public boolean onMenuItemClick (MenuItem menuItem) {
				doOpenPreferences ();
				return true;
			}
		});
		
		return super.onCreateOptionsMenu (menu);
    }
    
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult (requestCode, resultCode, data);
    	
    	// Runs for every request code, so coming back from a learning screen or from settings
    	// refreshes scores, bar and medal state.
    	doUpdateScores ();
    	doCongratulation ();
    	doUpdateStatus ();
    	
    	PreferencesService preferences = PreferencesService.instance (this);

    	if (null != data) {
    		Bundle extras = data.getExtras ();
    		if (null != extras) {
    			Boolean languageChanged = extras.getBoolean (Constants.SETTINGS_LANGUAGE_CHANGED);
    			// After a language change both singletons are released after saving, so
    			// fillWidgets reads category names and images again.
    			if (languageChanged) {
    				preferences.save ();
        			ResourceService.instance (this).release ();
        			PreferencesService.instance (this).release ();
        			
    				fillWidgets ();
    			}
    		}
    	}
    	
    	setMainScore (preferences.calculateTotalScore ());
    }
    
    private void doOpenPreferences () {
        Intent intent = new Intent (this, Settings.class);
        startActivityForResult (intent, Constants.ACTIVITY_SETTINGS);
    }
    
    private void doProcessCategoryClick (int id) {
        Intent intent = new Intent (this, ActionSelector.class);
        // The learning screen receives the category constant as an extra under
        // PARAMETER_ID_CATEGORY.
        intent.putExtra (Constants.PARAMETER_ID_CATEGORY, id);
        startActivityForResult (intent, Constants.ACTIVITY_LEARNING);
    }
    
    private void doUpdateScores () {
    	PreferencesService preferences = PreferencesService.instance (this);
        ResourceService resourceService = ResourceService.instance (this);
        Iterator<Integer> it = scoreCategoryMap.keySet().iterator();
        
        while (it.hasNext ()) {
            Integer intCategoryId = it.next();
            // Scores are stored under the category's string id, so the integer constant is first
            // turned into that id by the resource service.
            String sCategoryId = resourceService.getCategoryId (intCategoryId);
   			int score = preferences.getScore (sCategoryId);
   			ScoreCategoryElement uiScoreHolder = scoreCategoryMap.get (intCategoryId);
   			uiScoreHolder.setScore (score);
        }
    }
    
    private void doUpdateStatus () {
    	PreferencesService ps = PreferencesService.instance (this);
     	statusView = (StatusView)findViewById (R.id.view_status);
     	statusView.invalidate ();
     	statusViewPosX = 0;
     	int statusBmpWidth = 320;
     	int animationTimeMilis = 100;
     	int scoreLevel = ps.calculateTotalScore ();
     	int maxScore = 2700;
     	// Maps the total onto a 320 pixel bar against a maximum of 2700, minus 4. Example: 1350
     	// gives 1350*320/2700 = 160, so the target is 156; a score of 0 gives -4, so the bar does
     	// not move.
     	scoreValueInPixels = (scoreLevel * statusBmpWidth / maxScore) - 4;
     	// Spreads about 100 ms over the score, in integer division: 50 gives 2 ms per frame, while
     	// any score above 100 gives 0. A score of 0 takes the 0 branch so the division never runs.
     	sleepTime = (0 == scoreLevel) ? 0 : (animationTimeMilis / scoreLevel);
     	// A refresh replaces a bar animation still running, so only one moves the bar.
     	statusView.removeCallbacks (statusAnimation);
     	statusAnimation = new Runnable () {
			public void run () {
				// With the position moving in steps of 3, a target of 156 is reached after 52
				// frames; a target of 1 stops at 3, so the bar can overshoot by up to 2 pixels.
				if (statusViewPosX < scoreValueInPixels) {
					statusViewPosX += 3;
					statusView.setPosition (statusViewPosX, 0);
					statusView.invalidate ();
					statusView.postDelayed(this, sleepTime);
				} else {
					timeFinished = true;
					// Once the bar stops, a medal may be shown, and when it is, it is recorded as
					// seen.
					doShowMedal (false);
				}
			}
		};
    	statusView.postDelayed (statusAnimation, 0);
    }
    
    private void doShowMedal(boolean immediate) {
    	PreferencesService ps = PreferencesService.instance (this);  
     	int scoreLevel = ps.calculateTotalScore ();
     	int medalToShow = Constants.MEDAL_NONE;
     	
     	// Bands are 1350-1799 for bronze, 1800-2249 for silver and 2250-2700 for gold.
     	// Outside them no medal is shown.
     	if (scoreLevel >= 1350 && scoreLevel < 1800) {
     		// Without immediate, a medal appears only when the stored medal is the one just below
     		// it, so each level is shown once, in the order bronze, silver, gold.
     		if (Constants.MEDAL_NONE == ps.getShownMedal () || immediate) {
     			medalToShow = Constants.MEDAL_BRONZE;
     		}
     	} else if (scoreLevel >= 1800 && scoreLevel < 2250) {
     		if (Constants.MEDAL_BRONZE == ps.getShownMedal () || immediate) {
     			medalToShow = Constants.MEDAL_SILVER;
     		}
     	} else if (scoreLevel >= 2250 && scoreLevel <= 2700) {
     		if (Constants.MEDAL_SILVER == ps.getShownMedal () || immediate) {
     			medalToShow = Constants.MEDAL_GOLD;
     		}
     	}
     	
     	if (Constants.MEDAL_NONE != medalToShow) {
     		final Intent intent = new Intent (this, ScoreMedal.class);
        	intent.putExtra (Constants.MEDAL_TYPE, medalToShow);
        	// A tapped medal is shown without being stored; only the automatic path records it,
        	// which keeps the one time rule for automatic display.
        	if (immediate) {	
        		startActivity (intent);
        	} else {
        		startActivity (intent);
        		ps.setShownMedal (medalToShow);
        		ps.save ();
        	}
     	}
     }
    
    private void doCongratulation () {
    }
    
    private void initializeLocale () {
    	PreferencesService ps = PreferencesService.instance (this);
    	ResourceService rs = ResourceService.instance (this);
    	String locale = ps.getLocale ();
    	// The default "000" is treated as no stored choice. The device locale is tried first as
    	// language_COUNTRY and then as the language alone.
    	if (locale.equals (Constants.PREF_LOCALE_LANGUAGE_DEFAULT)) {
    		Locale defaultLocale = Locale.getDefault ();
    		// Example: a device set to English in Great Britain is looked up first as "en_GB" and
    		// then as "en".
    		String languageSource = rs.getSourceLanguageByLocale (defaultLocale.getLanguage () + "_" + defaultLocale.getCountry ());
    		if (null == languageSource) {
    			languageSource = rs.getSourceLanguageByLocale (defaultLocale.getLanguage ());
    		}
    		// The chosen source language is saved, and both singletons are released so later calls
    		// start from the new setting. If neither lookup matches, nothing is stored and the
    		// default stays.
    		if (null != languageSource && languageSource.length () != 0) {
    			ps.setLanguageSource (languageSource);
    			ps.save ();
    			ps.release ();
    			rs.release ();
    		}
    	} else {
    		// A stored locale is applied to the preferences here without calling save.
    		ps.setLanguageSource (locale);
    	}
    }
    
    protected void onDestroy () {
    	// Both singletons are released before the activity is torn down, so the next launch starts
    	// from new instances.
    	ResourceService.instance (this).release ();
		PreferencesService.instance (this).release ();
    	
    	super.onDestroy ();
    }
    
    private void setMainScore (int score) {
    	setMainScore (Integer.toString (score));
    }
    
    /**
     * A total of "0" hides the label instead of showing zero.
     */
    private void setMainScore (String score) {
    	if (score.equals ("0")) {
    		((TextView)findViewById (R.id.label_main_score)).setVisibility (android.view.View.INVISIBLE);
		} else {
			((TextView)findViewById (R.id.label_main_score)).setVisibility (android.view.View.VISIBLE);
			((TextView)findViewById (R.id.label_main_score)).setText (score);
		}
    }
 
    /**
     * Non-static so it can use the activity's findViewById; it must therefore be created after
     * setContentView, as initializeWidgets does.
     */
    private class ScoreCategoryElement {
    	private TextView scoreLabel;
    	
    	public ScoreCategoryElement (int scoreId) {
    		scoreLabel = ((TextView)findViewById (scoreId));
    	}
    	
    	public void setScore (int score) {
    		setScore (Integer.toString (score));
    	}
    	
    	/**
    	 * A score of "0" hides the category's label, and any other value makes it visible and
    	 * shows the number.
    	 */
    	public void setScore (String score) {
    		if (score.equals ("0")) {
    			scoreLabel.setVisibility (android.view.View.INVISIBLE);
    		} else {
    			scoreLabel.setVisibility (android.view.View.VISIBLE);
    			scoreLabel.setText (score);
    		}
    	}
    }
}
