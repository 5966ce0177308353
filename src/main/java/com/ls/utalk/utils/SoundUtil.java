/*
 * Applies the saved volume to a media player and gives a short vibration.
 */
package com.ls.utalk.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.ls.utalk.services.PreferencesService;

public class SoundUtil {

	public static void setupVolume(MediaPlayer mp, PreferencesService prefService) {
		float soundVolume = prefService.getVolume();
		// The stored volume is treated as a percentage and scaled linearly, so 75 becomes 0.75 for
		// both channels.
		float logVolume = soundVolume / 100;
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setVolume(logVolume, logVolume);
	}
	
	public static void vibrate(Activity activity) {
		((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).vibrate(100);
	}
	
}
