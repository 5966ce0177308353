/*
 * Settings screen for vibration, volume, interface language and resetting the score total.
 * Vibration and volume are kept in fields and written to PreferencesService only when Done is
 * pressed. Language choices and score resets go to the preferences service as soon as they are
 * made, either from an in-place choice dialog or from a SettingsLang result. Done returns
 * RESULT_OK with a flag telling the caller whether the language changed.
 */
package com.ls.utalk;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.ToggleButton;

import com.ls.utalk.adapters.SettingsListAdapter;
import com.ls.utalk.services.PreferencesService;
import com.ls.utalk.services.ResourceService;

import java.util.ArrayList;
import java.util.List;

public class Settings extends ListActivity implements OnSeekBarChangeListener {
	
	private SettingsListAdapter adapter;
	/**
	 * Sent back to the caller on Done so it can react to a new language.
	 */
	private Boolean language_changed = false;
	private int language_changed_to = 0;
	private PreferencesService ps;
	private ResourceService rs;
	private Boolean vibration_state; 
	private int volume;   
	private ImageView image_vibration;
	ToggleButton buttonVibration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
       	ps = PreferencesService.instance(this);
       	rs = ResourceService.instance(this);
		
		vibration_state = ps.getVibrationState();
		volume = ps.getVolume();

		Button buttonDone = (Button) findViewById(R.id.button_settings_done); 
		buttonDone.setOnClickListener(onClickButtonDone);
		
		buttonVibration = (ToggleButton) findViewById(R.id.button_vibration); 
		buttonVibration.setOnClickListener(OnClickButtonVibration);
		buttonVibration.setChecked(vibration_state);
		
		SeekBar seek_bar = (SeekBar) findViewById(R.id.seekbar_volume);
		seek_bar.setOnSeekBarChangeListener(this);
		seek_bar.setProgress(volume);
		
		image_vibration = (ImageView) findViewById(R.id.image_vibration);
		setVibrationImage(vibration_state);
		
       	// The flag is true only when there is a nonzero score, which is when the adapter's first
       	// row, the reset row, is present.
       	adapter = new SettingsListAdapter(this, ps.calculateTotalScore() != 0);
       	setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Example: with a zero total the list starts at the language row, so tapping row 0 is
		// handled as position 1.
		if(ps.calculateTotalScore() == 0 ){
			position++; //due to the fact that First element will be added only in case if scores are not 0
		}
		
		// After the shift, ITEM_RESET_SCORES is always the reset row and ITEM_SELECT_LANGUAGE the
		// language row; other positions do nothing.
		if(position == SettingsListAdapter.ITEM_RESET_SCORES){
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   		// Shows the current total and an arrow to 0, for example "42 → 0?", padded with
		   		// spaces.
		   		builder.setMessage("          " + Integer.toString(ps.calculateTotalScore()) + " \u2192 0?          ")
		   			   				 .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		   				 				public void onClick(DialogInterface dialog, int id) {
		   					               	ps.resetScores();
		   					               	// Rebuilding with false drops the reset row now that
		   					               	// the total is zero, which keeps the position shift in
		   					               	// onListItemClick in step with the rows shown.
		   					               	adapter = new SettingsListAdapter(Settings.this, false);
		   					               	setListAdapter(adapter);
		   					               	adapter.notifyDataSetChanged();
		   				 				      }
		   			   				 }).setNegativeButton("No", new DialogInterface.OnClickListener() {
		   				 				public void onClick(DialogInterface dialog, int id) {
		   				 					dialog.cancel();
		   				 			}
		   			   				 });
		   		AlertDialog alert = builder.create();
		   		alert.show();
		}else if(position == SettingsListAdapter.ITEM_SELECT_LANGUAGE){
			createLanguageSelectionDialog();
		}
	}
	
	private void doStartLanguageSelection(){
		Intent i = new Intent(this, SettingsLang.class); 
    	startActivityForResult(i, Constants.ACTIVITY_SETTINGS_LANGUAGE);
	}
	
	private void createLanguageSelectionDialog(){
		
		int languages_count = rs.getLanguageCount();
		List<String> languages = new ArrayList<String>();	
		for(int n = 0; n<languages_count; n++){
			languages.add(rs.getLanguageByIndex(n));
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// The item preselected is the index of the language source currently stored.
		dialog.setSingleChoiceItems(languages.toArray(new String[0]), rs.getLanguageIndex(ps.getLanguageSource()), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	language_changed = true;
		    	dialog.dismiss();
		    	// The same language key becomes both the locale and the language source, and both
		    	// are set at once instead of waiting for Done.
		    	ps.setLocale(rs.getLanguageKeyByIndex(item));
		    	ps.setLanguageSource(rs.getLanguageKeyByIndex(item));
		    	adapter.notifyDataSetChanged();
		    }});
		AlertDialog alert = dialog.create();
		alert.show();
	}
	
	private OnClickListener onClickLanguageChange = new OnClickListener(){
		public void onClick(View v){
			Intent i = new Intent(Settings.this, SettingsLang.class); 
	        startActivityForResult(i, Constants.ACTIVITY_SETTINGS_LANGUAGE);		
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
		super.onActivityResult(requestCode, resultCode, data);
	    if(resultCode == RESULT_OK){ 
	    	Bundle extras = data.getExtras();
	    	if(extras != null){
	    		language_changed = extras.getBoolean(Constants.SETTINGS_LANGUAGE_CHANGED);
	    		if(language_changed){
	    			int langIndex = extras.getInt(Constants.SETTINGS_LANGUAGE_CHANGE);
	    			ps.setLocale(rs.getLanguageKeyByIndex(langIndex));
	    			ps.setLanguageSource(rs.getLanguageKeyByIndex(langIndex));
	    			adapter.notifyDataSetChanged();
	    		}
	    	}
	    }
	}
	
	/**
	 * Only this path stores vibration and volume; leaving the screen any other way drops those
	 * edits.
	 */
	private OnClickListener onClickButtonDone = new OnClickListener(){
		public void onClick(View v){
			ps.setVibrationState(vibration_state);
			ps.setVolume(volume);
			ps.save();
			Intent data = new Intent();
			data.putExtra(Constants.SETTINGS_LANGUAGE_CHANGED, language_changed);
			setResult(RESULT_OK, data);
			finish();
		}
	};
	
	private OnClickListener OnClickButtonVibration = new OnClickListener(){
		public void onClick(View v){
			// Read after the click, so the field takes the toggle's new state.
			vibration_state = buttonVibration.isChecked();
			setVibrationImage(vibration_state);
		}
	};
	
	private void setVibrationImage(Boolean state){
		if(state)image_vibration.setImageResource(R.drawable.vibrate_on);
		else image_vibration.setImageResource(R.drawable.vibrate_off);
	}
	
	/**
	 * Also fires for the setProgress call in onCreate; the value is held here until Done saves it.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		volume = progress;
	}

	/**
	 * No handling is needed at the start or end of a drag, because the volume is already tracked
	 * on each change.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

}
