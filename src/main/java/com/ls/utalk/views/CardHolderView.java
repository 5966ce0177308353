package com.ls.utalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.ls.utalk.R;

/**
 * Shows a card composed of a background frame, the card image and a gloss layer, cached in one
 * bitmap; a back-side card is drawn alone, scaled to the view.
 */
public class CardHolderView extends ImageView 
{
	// original bitmap
	private Bitmap bitmap;
	// backgrounds
	private Bitmap front_bg;
	private Bitmap buff_bitmap_bg;
	private Bitmap front_gloss;
	// resized and buffered images
	private Bitmap buff_bitmap;
	// dirty flag
	private Boolean isChanged;
	// card back flag
	private Boolean isBackLarge;
	// the context
	private Context context;
	
	public CardHolderView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}
	
	public CardHolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}
	
	public CardHolderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}
	
	private void initialize()
	{
		// Called from every constructor, so the frame and gloss bitmaps are decoded once per view.
		isBackLarge = false;
		isChanged = false;
		front_bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_front_bg_large);
		front_gloss = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_front_gloss_large);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		Log.d("CardHolder", "onDraw");
		// prepare the scaling matrix
		if (bitmap != null)
		{
            // All layers are scaled against the front background's size, not their own. A view 200
            // px wide over a 400 px background gives sx = 0.5.
            final float sx = (float)getWidth() / front_bg.getWidth();
            final float sy = (float)getHeight() / front_bg.getHeight();
            Matrix vmatrix = new Matrix();
            vmatrix.setScale(sx, sy);
            
            // if back side, use only the background card image (large)
            if (isBackLarge)
            {
            	// The back image is scaled once and reused on later draws.
            	if (buff_bitmap_bg == null)
            		buff_bitmap_bg = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), vmatrix, true);
            	Log.d("CardHolder", "onDraw. drawing card back");
            	canvas.drawBitmap(buff_bitmap_bg, 0, 0, null);
            }
            // if not back side (front card), draw the card image atop the background card image
            else
            {
	    		// if a change was made
	    		if (isChanged || buff_bitmap == null)
	    		{
	    			Matrix smatrix = new Matrix();
	    			// The card is scaled 0.12 less than the frame so it sits inside it with a
	    			// margin. With sx = 0.5 the card gets 0.38.
	    			smatrix.setScale((float)(sx-0.12), (float)(sy-0.12));
	    						
	    			// scale the bitmaps using the above matrix
	    			Bitmap resizedBG = Bitmap.createBitmap(front_bg, 0, 0, front_bg.getWidth(), front_bg.getHeight(), vmatrix, true);
	    			Bitmap resizedCard = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), smatrix, true);
	    			Bitmap resizedGloss = Bitmap.createBitmap(front_gloss, 0, 0, front_gloss.getWidth(), front_gloss.getHeight(), vmatrix, true);
	    			// Offsets center the card on the frame; integer division can shift it by one
	    			// pixel.
	    			int left = resizedBG.getWidth()/2 - resizedCard.getWidth()/2;
	    			int top = resizedBG.getHeight()/2 - resizedCard.getHeight()/2;
	    			
	    			this.buff_bitmap = Bitmap.createBitmap(resizedBG.getWidth(), resizedBG.getHeight(), Bitmap.Config.ARGB_8888);
		    		// draw the resized bitmaps. card is centered on the background.
		    		Canvas backBuffer = new Canvas(buff_bitmap);
		    		// Order matters: frame first, card over it, gloss last on top.
		    		backBuffer.drawBitmap(resizedBG, 0, 0, null);
		    		backBuffer.drawBitmap(resizedCard, left, top, null);
		    		backBuffer.drawBitmap(resizedGloss, 0, 0, null);
		    		
		    		isChanged = false;
	    		}
	    		canvas.drawBitmap(buff_bitmap, 0, 0, null);
            }
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) 
	{
		// The bitmap goes to this view's own drawing rather than to the super call, and the dirty
		// flag forces a rebuild on the next draw, which is asked for here.
		this.bitmap = bm;
		isBackLarge = false;
		isChanged = true;
		invalidate();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) 
	{
		super.setImageDrawable(drawable);
	}
	
	@Override
	public void setImageResource(int resId) 
	{
		// Only this resource id turns on back mode; any other id leaves the flag as it was.
		if (resId == R.drawable.card_back_large)
			isBackLarge = true;
		bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		isChanged = true;
		invalidate();
		Log.d("CardHolder", "onDraw. setting card back");
	}
}
