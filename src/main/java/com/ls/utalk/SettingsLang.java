/*
 * Shows a list of languages with the stored source language already selected, and lets the user
 * pick another. The model and adapter are built before the adapter is handed to the list. Each
 * click updates the selection and a change flag. The back button returns both to the caller.
 */
package com.ls.utalk;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.ls.utalk.adapters.SettingsLangAdapter;
import com.ls.utalk.models.SettingsLangModel;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;

public class SettingsLang extends ListActivity {
	
	private SettingsLangModel model;
	private SettingsLangAdapter adapter;
	
	/**
	 * Index that was selected when the screen opened, or -1 until InitializeModel sets it. Each
	 * click is compared with it.
	 */
	private int prev_language = -1;
	private Boolean language_changed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_lang);
		Button buttonBack = (Button) findViewById(R.id.button_lang_back);
		buttonBack.setOnClickListener(OnClickButtonBack);
		InitializeModel();
		InitializeWidgets();
		
	}
	
	private void InitializeModel() {
		model = new SettingsLangModel(this);
		adapter = new SettingsLangAdapter(this, model);
		PreferencesService ps = PreferencesService.instance(this);
		ResourceService rs = ResourceService.instance(this);
		// The stored source language is turned into a list index by ResourceService, so the list
		// opens with that row selected.
		model.setSelected(rs.getLanguageIndex(ps.getLanguageSource()));
		prev_language = model.getSelected();
	}
	
	private void InitializeWidgets() {
		setListAdapter(adapter);
	}
	
	private View.OnClickListener OnClickButtonBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
            Intent intent = new Intent();
            // The result is set with RESULT_OK even when nothing changed, so callers must read the
            // flag rather than the result code. Only the back button sets a result here.
            intent.putExtra(Constants.SETTINGS_LANGUAGE_CHANGED, language_changed);
            intent.putExtra(Constants.SETTINGS_LANGUAGE_CHANGE, model.getSelected());
            setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		model.setSelected(position);
		// Makes the adapter redraw its rows so the new selection shows.
		adapter.notifyDataSetChanged();
		// The flag follows the latest pick, so picking another language and then the original
		// one reports no change.
		if (position != prev_language){
			language_changed = true;
		} else {
			language_changed = false;
		}
	}

}
