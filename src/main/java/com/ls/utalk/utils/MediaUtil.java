/*
 * Plays short MP3 clips from the app's assets through one shared MediaPlayer, so starting a clip
 * stops and releases whichever one was playing. The named helpers fix the folder, the voice prefix
 * and the file name. playAudio builds the asset path, applies the saved volume and starts
 * playback, handing the listener to the player.
 */
package com.ls.utalk.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.Log;

import com.ls.utalk.services.PreferencesService;

import java.io.IOException;

public class MediaUtil {

	private static MediaPlayer mp;
	
	public static void playWelldone(Activity activity) {
		playAudio(activity, null, "common", "welldone", true, null);
	}
	
	public static void playCheer(Activity activity, OnCompletionListener listener) {
		playAudio(activity, null, "common", "cheer", true, listener);
	}
	
	public static void playFemaleYes(Activity activity, OnCompletionListener listener) {
		// getRandomIndex(4) yields 0 to 3, so the clip is yes1 to yes4.
		int soundIndex = CalculationUtils.getRandomIndex(4) + 1;
        playAudio(activity, "f", "common", "yes" + soundIndex, true, listener);
	}
	
	public static void playMaleWord(Activity activity, String categoryID, String wavFileName, OnCompletionListener listener) {
		playAudio(activity, "m", categoryID, wavFileName, false, listener);
	}

	public static void playFemaleWord(Activity activity, String categoryID, String wavFileName, OnCompletionListener listener) {
		playAudio(activity, "f", categoryID, wavFileName, false, listener);
	}
	
	public static void playAudio(Activity activity, String sex, String categoryID, String wavFileName, boolean isCommon, OnCompletionListener listener) {
		// Only the newest clip can be heard; the old player is released before a new one is made.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		
		try {
			mp = new MediaPlayer();
			String audioFile;
			// With no sex, the path is audio/common/cheer.mp3. A word with m, category 3 and name
			// hello gives audio/3/m3hello.mp3. A common clip with f gives audio/common/fyes2.mp3.
			if (sex == null) {
				audioFile = "audio/" + categoryID + "/" + wavFileName + ".mp3";
			} else if (!isCommon) {
				audioFile = "audio/" + categoryID + "/" + sex + categoryID + wavFileName + ".mp3";
			} else {
				audioFile = "audio/" + categoryID + "/" + sex + wavFileName + ".mp3";
			}
			
			AssetFileDescriptor wavFd = activity.getAssets().openFd(audioFile);
			mp.setDataSource(wavFd.getFileDescriptor(), wavFd.getStartOffset(), wavFd.getLength());
			wavFd.close();
			SoundUtil.setupVolume(mp, PreferencesService.instance(activity));
			mp.prepare();
			mp.setOnCompletionListener(listener);
			mp.start();
		} catch (IOException ex) {
			Log.e("MediaUtil", "[playAudio]", ex);
		}
	}

}
