/*
 * Shows the score panel of a game. createLayout inflates the score_board layout into whichever
 * container the constructor received. setScore then writes the score into that layout and shows or
 * hides a flipping-lights board. The two constructors differ only in which container field they
 * set. setScore finds its views through the activity, so it relies on createLayout having added
 * the layout first.
 */
package com.ls.utalk.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ls.utalk.Constants;
import com.ls.utalk.R;

public class ScoreBoard {
	private Activity activity;
	private LayoutInflater inflater;
	private LinearLayout cardLayoutContainer;
	private int gameType;
	private RelativeLayout containerSecond;

	public ScoreBoard(Activity activity, LinearLayout cardLayoutContainer, int gameType) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.cardLayoutContainer = cardLayoutContainer;
		this.gameType = gameType;
	}
	
	public ScoreBoard(Activity activity, RelativeLayout cardLayoutContainer, int gameType) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.containerSecond = cardLayoutContainer;
		this.gameType = gameType;
	}

	public void createLayout(){
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		View view = inflater.inflate(R.layout.score_board, null);

		// Each instance sets only one container field and leaves the other null, so this test
		// picks the right one. removeAllViews makes each call replace the old board instead of
		// stacking another.
		if(this.containerSecond == null){
			cardLayoutContainer.removeAllViews();
			cardLayoutContainer.addView(view, layoutParams);
		}else{
			containerSecond.removeAllViews();
			containerSecond.addView(view, layoutParams);
		}
	}
	
	public void setScore(int score) {
		TextView scoreText = (TextView) activity.findViewById(R.id.text_score);
		scoreText.setText(String.valueOf(score));
		
		ViewFlipper flashingLightsBoard = (ViewFlipper) activity.findViewById(R.id.score_flipper);
		if (shouldCongratulate(this.gameType, score)) {
			flashingLightsBoard.setVisibility(View.VISIBLE);
			flashingLightsBoard.startFlipping();
		} else {
			// INVISIBLE hides the lights but keeps their space in the layout.
			flashingLightsBoard.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Thresholds are inclusive and set per game type: easy needs 40, easy plus 80 and hard 130.
	 * For example, hard with 129 gives false and with 130 gives true. Any other game type falls
	 * through the switch and never congratulates.
	 */
	public static boolean shouldCongratulate(int gameType, int score) {
		boolean isCongratulate = false;
    	switch(gameType) {
    	case Constants.GAME_EASY:
    		if (score >= 40) isCongratulate = true;
    		break;
    	case Constants.GAME_EASY_PLUS:
    		if (score >= 80) isCongratulate = true;
    		break;
    	case Constants.GAME_HARD:
    		if (score >= 130) isCongratulate = true;
    		break;
    	}
    	return isCongratulate;
	}
}
