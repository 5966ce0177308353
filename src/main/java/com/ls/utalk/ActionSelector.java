/*
 * Shows the list of exercises for one category and launches the chosen one. The category index
 * arrives as an int intent extra and is reread from the intent whenever needed; onCreate uses it
 * to build the list model, the adapter, the background, the title and the score label. A row click
 * looks up a handler by list position, and each handler starts its exercise for result with the
 * same category extra. When the exercise returns, onActivityResult refreshes the rows and the
 * score.
 */
package com.ls.utalk;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ls.utalk.adapters.ActivitySelectorAdapter;
import com.ls.utalk.models.ActivitySelectorModel;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;

import java.util.HashMap;
import java.util.Map;

public class ActionSelector extends ListActivity {
	/**
	 * These values are list positions: onListItemClick looks up actionMap by the clicked row's
	 * position, so row 0 opens word practice and row 3 the hard game.
	 */
	public static final int ITEM_WORD_PRACTICE = 0;
	public static final int ITEM_EASY_GAME = 1;
	public static final int ITEM_EASY_GAME_PLUS = 2;
	public static final int ITEM_HARD_GAME = 3;

	private ActivitySelectorModel model;
	private ActivitySelectorAdapter adapter;
	private Map<Integer, ActionHandler> actionMap;

	/**
	 * Fills actionMap; onCreate runs it before any row can be clicked, and a position missing from
	 * the map makes onListItemClick throw.
	 */
	private void initializeModel() {
		actionMap = new HashMap<Integer, ActionHandler>();
		actionMap.put(ITEM_WORD_PRACTICE, new WordPracticeActionHandler());
		actionMap.put(ITEM_EASY_GAME, new EasyGameActionHandler());
		actionMap.put(ITEM_EASY_GAME_PLUS, new EasyGamePlusActionHandler());
		actionMap.put(ITEM_HARD_GAME, new HardGameActionHandler());
	}
	
	private void initializeWidgets() {
		Button backButton = (Button)findViewById(R.id.button_back);
		// Drops only the first "uTalk " from the button's text, so "uTalk Menu" would show as
		// "Menu"; text without that prefix is left as is.
		String buttonName = backButton.getText().toString().replaceFirst("uTalk ", "");
		backButton.setText(buttonName);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				doReturnToMain();
			}
		});
	}
	
	private void fillWidgets() {
		TextView labelTitle = (TextView)findViewById(R.id.label_view_title);
		ResourceService rs = ResourceService.instance(this);
		labelTitle.setText(rs.getCategoryName(getCategoryID()));
	}
	
	private void doUpdateScores() {
		ResourceService rs = ResourceService.instance(this);
		PreferencesService preferences = PreferencesService.instance(this);
		
		// Scores are stored under the category's string id, so the int index from the intent is
		// first turned into that id.
		String sCategoryId = rs.getCategoryId(getCategoryID());
		int score = preferences.getScore(sCategoryId);
		
		TextView labelScore = (TextView)findViewById(R.id.label_main_score);
		labelScore.setText(String.valueOf(score));
		// A zero score hides the label but keeps its space in the layout, since INVISIBLE, unlike
		// GONE, still takes room.
		labelScore.setVisibility(score == 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
	private void doReturnToMain() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_activity_selector);

        ResourceService rs = ResourceService.instance(this);
        String sCategoryID = rs.getCategoryId(getCategoryID());
        
        model = new ActivitySelectorModel(this, sCategoryID);
        adapter = new ActivitySelectorAdapter(this, model);
        setListAdapter(adapter);
        
		// setting background image for this activity
		int backgroundResID = rs.getCategoryBackgroundImage(getCategoryID());
		findViewById(R.id.parent_activity_selector).setBackgroundResource(backgroundResID);

        initializeModel();
        initializeWidgets();
        fillWidgets();
        doUpdateScores();
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ActionHandler handler = actionMap.get(position);
		if (handler == null) throw new IllegalStateException("Failed to find action handler for list item : " + position);
		handler.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every returning exercise whatever the request or result code, so the rows and
		// the score reflect anything the exercise saved.
		adapter.notifyDataSetChanged();
		doUpdateScores();
	}

	private int getCategoryID() {
		int categoryId = getIntent().getIntExtra(Constants.PARAMETER_ID_CATEGORY, Constants.UNKNOWN_ID);
		// With no category extra the default -1 comes back, and every caller fails here rather
		// than use an unknown category.
		if (categoryId == Constants.UNKNOWN_ID) throw new IllegalStateException("Uninitialized category ID in activity selector");
		return categoryId;
	}
	
	private void startActivityForAction(int activityId, Class<?> classObject) {
		Intent intent = new Intent(this, classObject);
		// Passes the same category on so the started exercise works on it, and uses the ACTIVITY_
		// constant as the request code.
		intent.putExtra(Constants.PARAMETER_ID_CATEGORY, getCategoryID());
		startActivityForResult(intent, activityId);
	}

	private interface ActionHandler {
		void execute();
	}
	
	private class WordPracticeActionHandler implements ActionHandler {
		public void execute() {
			startActivityForAction(Constants.ACTIVITY_WORD_PRACTICE, WordPractice.class);
		}
	}

	private class EasyGameActionHandler implements ActionHandler {
		public void execute() {
			startActivityForAction(Constants.ACTIVITY_EASY_GAME, EasyGame.class);
		}
	}

	private class EasyGamePlusActionHandler implements ActionHandler {
		public void execute() {
			startActivityForAction(Constants.ACTIVITY_EASY_GAME_PLUS, EasyGamePlus.class);
		}
	}

	private class HardGameActionHandler implements ActionHandler {
		public void execute() {
			startActivityForAction(Constants.ACTIVITY_HARD_GAME, HardGame.class);
		}
	}
}
