/*
 * Describes a three-card round: the layout to inflate and the ordered card view ids that
 * RoundHandler walks for this round.
 */
package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ls.utalk.R;

public class RoundThreeCardsHandler extends RoundHandler {

	final int[] ctrlIds = {	R.id.image_01, 
							R.id.image_02, 
							R.id.image_03};
	
	public RoundThreeCardsHandler(Activity activity, LinearLayout cardLayoutContainer) {
			super(activity, cardLayoutContainer);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.image_set_3;
	}
	
	@Override
	int[] getCtrlIds() {
		return ctrlIds;
	}	
}
