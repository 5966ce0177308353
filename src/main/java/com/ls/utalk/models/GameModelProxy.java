/*
 * Lets views ask any game model for the bitmap of a control id without knowing the concrete model.
 */
package com.ls.utalk.models;

import android.graphics.Bitmap;

public interface GameModelProxy {
	Bitmap getImageForControl(int ctrlId);
}
