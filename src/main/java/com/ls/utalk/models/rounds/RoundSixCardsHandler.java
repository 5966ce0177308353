package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ls.utalk.R;

public class RoundSixCardsHandler extends RoundHandler {

	/**
	 * Card i gets answer i of the question; these six ids must exist in image_set_6.
	 */
	final int[] ctrlIds = {	R.id.image_01, 
							R.id.image_02, 
							R.id.image_03, 
							R.id.image_04, 
							R.id.image_05, 
							R.id.image_06};
	
	public RoundSixCardsHandler(Activity activity, LinearLayout cardLayoutContainer) {
		super(activity, cardLayoutContainer);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.image_set_6;
	}
	
	@Override
	int[] getCtrlIds() {
		return ctrlIds;
	}	
}
