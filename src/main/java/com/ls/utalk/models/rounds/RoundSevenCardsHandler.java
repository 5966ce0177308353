package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ls.utalk.R;

public class RoundSevenCardsHandler extends RoundHandler {

	/**
	 * Card i gets answer i of the question; these seven ids must exist in image_set_7.
	 */
	final int[] ctrlIds = {	R.id.image_01, 
							R.id.image_02, 
							R.id.image_03, 
							R.id.image_04, 
							R.id.image_05, 
							R.id.image_06, 
							R.id.image_07};
	
	public RoundSevenCardsHandler(Activity activity, LinearLayout cardLayoutContainer) {
		super(activity, cardLayoutContainer);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.image_set_7;
	}
	
	@Override
	int[] getCtrlIds() {
		return ctrlIds;
	}	
}
