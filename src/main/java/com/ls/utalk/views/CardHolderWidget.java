/*
 * Stacks three ImageViews in one RelativeLayout: a background, an image and a cover. They are
 * added in that order, so the cover is drawn over the image, and the image over the background.
 * With no layout rules set, all three sit at the parent's top-left.
 */
package com.ls.utalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ls.utalk.R;

public class CardHolderWidget extends RelativeLayout 
{
	private ImageView background;
	private ImageView image;
	private ImageView cover;
	
	public CardHolderWidget(Context context) 
	{
		super(context);
		initialize();
	}
	
	public CardHolderWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}
	
	private void initialize()
	{
		background = new ImageView(getContext());
		image = new ImageView(getContext());
		// Limits the image to 120 by 120 pixels while keeping its aspect ratio. The uneven padding
		// nudges it 2 pixels right inside the frame.
		image.setAdjustViewBounds(true);
		image.setMaxHeight(120);
		image.setMaxWidth(120);
		image.setPadding(6, 4, 4, 4);
		cover = new ImageView(getContext());
		addView(background);
		addView(image);
		addView(cover);
	}
	
	public void setImageBitmap(Bitmap bm) 
	{
		// Builds a full card in three layers: the card face behind, the bitmap in the middle and
		// the gloss on top.
		background.setImageResource(R.drawable.card_front_bg_large);
		image.setImageBitmap(bm);
		cover.setImageResource(R.drawable.card_front_gloss_large);
	}
	
	public void setImageDrawable(Drawable drawable) 
	{
		// Shows only the given drawable as the background and clears the other two layers, so no
		// card art shows through.
		background.setImageDrawable(drawable);
		image.setImageDrawable(null);
		cover.setImageDrawable(null);
	}
	
	public void setImageResource(int resId) 
	{
		background.setImageResource(resId);
		image.setImageDrawable(null);
		cover.setImageDrawable(null);
	}
}
