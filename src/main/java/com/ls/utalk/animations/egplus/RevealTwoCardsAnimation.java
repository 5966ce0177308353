package com.ls.utalk.animations.egplus;

import android.app.Activity;

import com.ls.utalk.R;

/**
 * This class represents the class for displaying subsequent revealing of 2 cards on screen. This
 * class refers to EasyGamePlus activity when displaying of cards uses
 * some delay. For starting the displaying, callers should call the method
 * {@link #revealNext(android.view.animation.Animation.AnimationListener, com.ls.utalk.models.GameModelProxy)}
 * with Animation listener, that displays the word after previous image is displayed.
 * @see android.view.animation.Animation
 *
 */
public class RevealTwoCardsAnimation extends RevealCardsAnimation {
	
	public RevealTwoCardsAnimation(Activity activity) {
		super(activity);
	}

	/**
	 * Queues image_01 then image_02, the smallest set the factory uses. Both ids must exist in the
	 * activity's layout.
	 */
	protected void initializeIdList() {
		addCtrlId(R.id.image_01);
		addCtrlId(R.id.image_02);
	}
	
}
