/*
 * Draws a fixed 130 by 130 progress dial: a red arc ring, a blue centre circle over it and a
 * half-size speaker icon. The centre circle turns lighter while the view is marked as pressed. The
 * icon is decoded once at construction. The arc, the circle and the scaled icon are all rebuilt on
 * every draw.
 */
package com.ls.utalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

import com.ls.utalk.R;

import java.io.IOException;
import java.io.InputStream;

public class ProgressView extends View
{
	private Bitmap mBitmap;
	private ProgressBarDrawable progress;
	private CircleDrawable circle;
	private boolean isPressed;
	/**
	 * Sets the arc's start, in degrees. The sweep is 270 - angle, so angle 0 draws 270 degrees.
	 * Assigning it does not call invalidate.
	 */
	public int angle = 0;

	public ProgressView(Context context) 
	{
		super(context);
		initialize(context);
	}
	public ProgressView(Context context, AttributeSet set)
	{
		super(context, set);
		initialize(context);
	}

	private void initialize(Context context) 
	{
		setFocusable(true);
		// The stream is read once for bounds and then rewound for the real decode. Any IOException
		// is swallowed, so mBitmap may stay null.
		InputStream is = context.getResources().openRawResource(
				R.drawable.icon_speaker);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		opts.inJustDecodeBounds = false;
		try {
			// The bounds decode has read the stream, so it is rewound for the full decode.
			is.reset();
			mBitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (IOException e) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Ignores the measure specs and always asks for 130 by 130 pixels.
		setMeasuredDimension(130, 130);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// draw the icon drawable on the center of the widget	
		progress = new ProgressBarDrawable(new ArcShape(angle, 270 - angle));
		progress.getPaint().setColor(Color.argb(0xff, 0xc2, 0x00, 0x0d));
		circle = new CircleDrawable(new OvalShape());
		// setClicked picks the colour here: dark blue when not pressed, lighter blue when pressed.
		if(isPressed == false)
		circle.getPaint().setColor(Color.argb(0xff, 0x00, 0x80, 0xff));
		else
		circle.getPaint().setColor(Color.argb(0xff, 0x62, 0xb0, 0xff));
		// The arc spans 10 to 120 and the circle 30 to 100. The circle is drawn second and covers
		// the arc's middle, so only a 20-pixel ring of arc shows.
		progress.setBounds(10, 10, 120, 120);
		progress.draw(canvas);
		circle.setBounds(30, 30, 100, 100);
		circle.draw(canvas);
		
		Matrix matrix = new Matrix();
		// A half-size icon drawn at (32, 32) sits inside the 70-pixel centre circle.
		matrix.postScale(0.5f, 0.5f);
		Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		canvas.drawBitmap(resizedBitmap, 32, 32, null);
	}

	public boolean isClicked() 
	{
		return isPressed;
	}

	public void setClicked(boolean isPressed)
	{
		this.isPressed = isPressed;
		invalidate();
	}
	
	private static class ProgressBarDrawable extends ShapeDrawable 
	{
		/**
		 * The stroke width set to 0 gives a one-pixel hairline edge in dark red around the filled
		 * arc.
		 */
		private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ProgressBarDrawable(Shape s)
		{
			super(s);
			mStrokePaint.setStyle(Paint.Style.STROKE);
			mStrokePaint.setColor(Color.argb(0xff, 0x93, 0x00, 0x00));
			mStrokePaint.setStrokeWidth(0);
		}

		public Paint getStrokePaint() 
		{
			return mStrokePaint;
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint)
		{
			// The shadow is set on the fill paint only, so the stroked outline is drawn without
			// it.
			paint.setShadowLayer(5.0f, 0.0f, 2.0f, Color.BLACK);

			shape.draw(canvas, paint);
			shape.draw(canvas, mStrokePaint);
		}
	}
	
	private static class CircleDrawable extends ShapeDrawable 
	{
		private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public CircleDrawable(Shape s) {
			super(s);
			mStrokePaint.setStyle(Paint.Style.STROKE);
			mStrokePaint.setColor(Color.WHITE);
			
			// ****** ADJUST STROKE WIDTH HERE ******
			mStrokePaint.setStrokeWidth(3f);
		}

		public Paint getStrokePaint() {
			return mStrokePaint;
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint) 
		{

			paint.setShadowLayer(2.0f, 0.0f, 2.0f, Color.BLACK);

			shape.draw(canvas, paint);
			shape.draw(canvas, mStrokePaint);
		}
	}
}
