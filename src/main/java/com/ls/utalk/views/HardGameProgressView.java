/*
 * Draws a fixed 130 by 130 round button in one of two looks, chosen by the state field. In
 * STATE_PROGRESS it draws a red arc behind a smaller green circle with a half-size learn icon. In
 * every other state it draws a large blue circle, lighter when pressed, with a 0.9-scaled speaker
 * icon. setState swaps the icon bitmap to match and redraws. Both looks build new drawables and a
 * new scaled bitmap on every draw.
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

public class HardGameProgressView extends View
{
	private Bitmap bitmap;
	private ProgressBarDrawable progress;
	private CircleDrawable circle;
	private boolean isPressed;
	public int angle = 0;
	
	/**
	 * Starts at 0, which is not STATE_PROGRESS, so onDraw takes the game branch until setState is
	 * called. The icon loaded at construction is still the learn icon.
	 */
	private int state;
	public static final int STATE_PROGRESS = 1;
	public static final int STATE_GAME = 2;

	public HardGameProgressView(Context context) 
	{
		super(context);
		initialize(context);
	}
	public HardGameProgressView(Context context, AttributeSet set)
	{
		super(context, set);
		initialize(context);
	}

	private void initialize(Context context) 
	{
		setFocusable(true);
		loadIcon(R.drawable.icon_learn);
	}
	
	private void loadIcon(int resourceId)
	{
		InputStream is = getContext().getResources().openRawResource(resourceId);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, opts);
		opts.inJustDecodeBounds = false;
		// The stream is decoded twice, first for bounds only, then in full. If reset or close
		// throws, the exception is swallowed, and a failed reset leaves bitmap as it was.
		try {
			// The bounds decode has read the stream, so it is rewound for the full decode.
			is.reset();
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (IOException e) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// The size is always 130 by 130, whatever the parent's measure specs.
		setMeasuredDimension(130, 130);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// draw the icon drawable on the center of the widget	
		if(state==STATE_PROGRESS) {
			drawProgressState(canvas);
		}
		else {
			drawGameState(canvas);
		}
	}
	
	private void drawGameState(Canvas canvas)
	{
		// A pressed button gets the lighter blue. The circle spans 10 to 120, and the 0.9-scaled
		// icon is placed at (6, 7).
		circle = new CircleDrawable(new OvalShape());
		if(isPressed == false)
		circle.getPaint().setColor(Color.argb(0xff, 0x00, 0x80, 0xff));
		else
		circle.getPaint().setColor(Color.argb(0xff, 0x62, 0xb0, 0xff));
		circle.setBounds(10, 10, 120, 120);
		circle.draw(canvas);
		
		Matrix matrix = new Matrix();
		matrix.postScale(0.9f, 0.9f);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		canvas.drawBitmap(resizedBitmap, 6, 7, null);
	}
	
	private void drawProgressState(Canvas canvas)
	{
		// angle is the start of the arc and 270 - angle its sweep, in degrees. For example, angle
		// 0 sweeps 270 degrees and angle 90 sweeps 180. Writing angle does not redraw the view;
		// invalidate must be called as well.
		progress = new ProgressBarDrawable(new ArcShape(angle, 270 - angle));
		progress.getPaint().setColor(Color.argb(0xff, 0xc2, 0x00, 0x0d));
		circle = new CircleDrawable(new OvalShape());
		circle.getPaint().setColor(Color.argb(0xff, 0x66, 0xb1, 0x66));
		progress.setBounds(10, 10, 120, 120);
		progress.draw(canvas);
		circle.setBounds(30, 30, 100, 100);
		circle.draw(canvas);
		
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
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
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		// The new state is stored before the icon reloads, so the redraw picks the branch that
		// matches the new icon.
		this.state = state;
		// STATE_PROGRESS shows the learn icon and every other state the speaker icon; the view redraws
		// after the change.
		if(state == STATE_PROGRESS)
			loadIcon(R.drawable.icon_learn);
		else
			loadIcon(R.drawable.icon_speaker);
		invalidate();
	}

	private static class ProgressBarDrawable extends ShapeDrawable 
	{
		private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ProgressBarDrawable(Shape s)
		{
			super(s);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(Color.argb(0xff, 0x93, 0x00, 0x00));
			// A stroke width of 0 draws a one-pixel hairline outline, whatever the scale.
			strokePaint.setStrokeWidth(0);
		}

		public Paint getStrokePaint() 
		{
			return strokePaint;
		}

		@Override
		protected void onDraw(Shape shape, Canvas canvas, Paint paint)
		{
			// Fills the shape with the given paint, shadow added, and then strokes the same
			// outline with the separate stroke paint.
			paint.setShadowLayer(5.0f, 0.0f, 2.0f, Color.BLACK);
			shape.draw(canvas, paint);
			shape.draw(canvas, strokePaint);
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
