/*
 * Supplies a click listener for the card at a given index, so the caller decides how each card tap
 * is handled.
 */
package com.ls.utalk.interfaces;

import android.view.View;

public interface IEasyGamePlusListenerFactory {
	
	View.OnClickListener createCardClickListener(int cardIndex);
	
}
