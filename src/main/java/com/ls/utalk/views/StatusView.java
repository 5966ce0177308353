/*
 * Draws a 320 by 19 score bar. It lays the bar image at y 9, places an arrow bitmap at the set
 * position, then fills a cyan rectangle from the left edge to just past the arrow's x.
 */
package com.ls.utalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ls.utalk.R;

/*
 * StatusView class
 *  Draws a score bar with a filled progress rectangle and an arrow marker at the set position.
 */
public class StatusView extends View
{
	private Paint paint;
	private int posX;
	private int posY;
	private Bitmap bitmap;
	private Bitmap backgroundImage;

	public StatusView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public StatusView(Context context)
	{
		super(context);
		initialize(context);
	}

	private void initialize(Context context) 
	{
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_down);
		backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.score_bar);
		posX = 0;
		posY = 0;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(255, 70, 208, 220);	
	}

	/**
	 * Only stores the coordinates. The view is not redrawn until something else calls invalidate.
	 */
	public void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The view always measures 320 by 19, whatever the parent asks for.
		setMeasuredDimension(320, 19);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		canvas.drawBitmap(backgroundImage, 0, 9, null);
		canvas.drawBitmap(bitmap, posX, posY, null);
		// The fill runs from 0 to posX + 4 across and from 10 to 19 down. For example, posX 100
		// fills 0 to 104. It is drawn last, so it covers the bar and the arrow where they overlap.
		RectF progressBarRect = new RectF(0f, 10f, posX+4, 19f);
		canvas.drawRect(progressBarRect, paint);
	}
}
