/*
 * Shows a frame-animated medal picked from the launching intent and finishes the screen once the
 * cheer sound ends. onCreate maps the extra to a drawable, then posts a runnable that puts the
 * drawable on the image, starts its animation and starts the cheer with a CheerListener, whose
 * completion callback closes the activity.
 */
package com.ls.utalk;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.widget.ImageView;

import com.ls.utalk.utils.MediaUtil;

public class ScoreMedal extends Activity{

	/**
	 * Drawable resource of the chosen medal, set in onCreate and read by the posted runnable.
	 */
	private int medal_resource;

	private ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_medals);
		
		// Only bronze, silver and gold are accepted; any other value throws before the view is
		// touched.
		int medal_type = getIntent().getExtras().getInt(Constants.MEDAL_TYPE);
		
		switch(medal_type){
		case Constants.MEDAL_BRONZE: medal_resource = R.drawable.splash_bronze_medal; break;
		case Constants.MEDAL_SILVER: medal_resource = R.drawable.splash_silver_medal; break;
		case Constants.MEDAL_GOLD: medal_resource = R.drawable.splash_gold_medal; break;
		default:
			throw new IllegalArgumentException("Request to wrong medal type. Index = "+medal_type);
		}

		img = (ImageView) findViewById(R.id.image_splash_holder);
		// A zero delay still queues the runnable on the main thread, so it runs after onCreate has
		// returned.
		img.postDelayed(new Runnable(){
			public void run() {
				img.setBackgroundDrawable(null);
				img.setBackgroundResource(medal_resource);
				// The cast holds only while each medal resource is an animation drawable.
				AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
				frameAnimation.start();
				MediaUtil.playCheer(ScoreMedal.this, new CheerListener());
			}
		}, 0);

	}
	
	/**
	 * Given to the cheer playback as its completion listener, so the screen stays up exactly as
	 * long as the sound plays.
	 */
	private class CheerListener implements OnCompletionListener {
		public void onCompletion(MediaPlayer mp) {
			doCloseScoreMedal();
		}
	}
	
	private void doCloseScoreMedal() {
		finish();
	}

}
