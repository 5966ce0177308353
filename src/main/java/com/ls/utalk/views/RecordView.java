package com.ls.utalk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ls.utalk.R;

/**
 * A recording meter: a background with progress and level strips cropped from the left of their
 * bitmaps.
 */
public class RecordView extends View {

	private Bitmap bmpBackGround;
	private Bitmap bmpProgress;
	private Bitmap bmpLevels;
	private int progress;
	private int levels;
	private int progress_max;
	private int levels_max;

	// constructors
	public RecordView(Context context) {
		super(context);
		// Starts at 1 because a cropped bitmap needs a width above zero.
		this.progress = 1;
		this.levels = 1;
		initialize(context);
	}

	public RecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.progress = 1;
		this.levels = 1;
		initialize(context);
	}

	private void initialize(Context context) {
		// load the background, progress and level bitmaps
		bmpBackGround = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.record_bg);
		bmpProgress = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.record_progress);
		bmpLevels = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.record_levels);
		progress_max = bmpProgress.getWidth();
		levels_max = bmpLevels.getWidth();
	}
	
	// get the current progress value
	public int getProgress() 
	{
		return this.progress;
	}
	
	// set the progress value as a percentage of the progress bitmap width
	public void setProgress(int progress) 
	{
		// Converts a percentage to pixels of the strip. With a 200 px strip, 50 gives 100. Results
		// of 0 or below become 1; results above the width are clamped to it.
		int show_progress = progress_max * progress / 100;
		if (show_progress <= 0) {
			this.progress = 1;
		} else {
			if (show_progress > progress_max) {
				this.progress = progress_max;
			} else {
				this.progress = show_progress;
			}
		}
		invalidate();
	}
	
	// get the current level
	public int getLevels() {
		return this.levels;
	}

	// set the current level as a percentage of the levels bitmap width
	public void setLevels(int levels) {
		// Same conversion as progress, against the levels strip width.
		int show_levels = levels_max * levels / 100;
		if (show_levels <= 0) {
			this.levels = 1;
		} else {
			if (show_levels > levels_max) {
				this.levels = levels_max;
			} else {
				this.levels = show_levels;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// draw the background and the progress
		canvas.drawBitmap(bmpBackGround, 0, 0, null);
		// The crop heights of 31 and 16 require the strip bitmaps to be at least that tall.
		Bitmap shownProgress = Bitmap.createBitmap(bmpProgress, 0, 0, progress, 31);
		canvas.drawBitmap(shownProgress, 0, -5, null);

		// draw the level bars
		Bitmap shownLevels = Bitmap.createBitmap(bmpLevels, 0, 0, levels, 16);
		canvas.drawBitmap(shownLevels, 26, 186, null);
	}
}
