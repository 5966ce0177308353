/*
 * Reads the best stored score of one category for each of the three game types from the shared
 * PreferencesService, using the category id string passed in.
 */
package com.ls.utalk.models;

import android.content.Context;

import com.ls.utalk.Constants;
import com.ls.utalk.services.PreferencesService;

public class ActivitySelectorModel {
	private PreferencesService preferences;
	private String categoryId;
	
	public ActivitySelectorModel(final Context context, final String categoryId) {
		preferences = PreferencesService.instance(context);
		this.categoryId = categoryId;
	}

	public int getEasyGameScore() {
		return preferences.getScore(categoryId, Constants.GAME_EASY);
	}

	public int getEasyGamePlusScore() {
		return preferences.getScore(categoryId, Constants.GAME_EASY_PLUS);
	}
	
	public int getHardGameScore() {
		return preferences.getScore(categoryId, Constants.GAME_HARD);
	}
}
