/*
 * Describes a two-card round: the layout to inflate and the ordered card view ids that
 * RoundHandler uses for it.
 */
package com.ls.utalk.models.rounds;

import android.app.Activity;
import android.widget.LinearLayout;

import com.ls.utalk.R;

public class RoundTwoCardsHandler extends RoundHandler {

	final int[] ctrlIds = {	R.id.image_01, 
							R.id.image_02};
	
	public RoundTwoCardsHandler(Activity activity, LinearLayout cardLayoutContainer) {
			super(activity, cardLayoutContainer);
	}
	
	@Override
	int getLayoutId() {
		return R.layout.image_set_2;
	}
	
	@Override
	int[] getCtrlIds() {
		return ctrlIds;
	}
}
