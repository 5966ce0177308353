/*
 * Describes a four-card round: the layout to inflate and the ordered card view ids that
 * RoundHandler walks to set up that round.
 */
package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ls.utalk.R;

public class RoundFourCardsHandler extends RoundHandler {

	final int[] ctrlIds = {	R.id.image_01, 
							R.id.image_02, 
							R.id.image_03, 
							R.id.image_04};
	public RoundFourCardsHandler(Activity activity, LinearLayout cardLayoutContainer) {
		super(activity, cardLayoutContainer);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.image_set_4;
	}
	
	@Override
	int[] getCtrlIds() {
		return ctrlIds;
	}
}
