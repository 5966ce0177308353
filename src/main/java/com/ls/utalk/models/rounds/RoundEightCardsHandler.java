package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ls.utalk.R;

public class RoundEightCardsHandler extends RoundHandler {

	/**
	 * Card i gets answer i of the question; these eight ids must exist in image_set_8.
	 */
	final int[] ctrlIds = {	R.id.image_01, 
							R.id.image_02, 
							R.id.image_03, 
							R.id.image_04, 
							R.id.image_05, 
							R.id.image_06, 
							R.id.image_07, 
							R.id.image_08};
	
	public RoundEightCardsHandler(Activity activity, LinearLayout cardLayoutContainer) {
		super(activity, cardLayoutContainer);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.image_set_8;
	}
	
	@Override
	int[] getCtrlIds() {
		return ctrlIds;
	}	
}
