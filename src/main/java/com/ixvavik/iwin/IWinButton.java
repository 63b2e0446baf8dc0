/*
 * Draws its image bitmap stretched over the whole view, tinted by a hue-cycling color filter, with
 * a shadowed caption on top. The constructor builds 120 lighting filters evenly spaced around the
 * hue wheel. update(dt) moves to the next filter roughly every 50 ms, and draw applies whichever
 * one is current.
 */
package com.ixvavik.iwin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IWinButton extends ImageView {
	private Bitmap mBitmap;
	private Rect mSrcBounds = new Rect();
	private Rect mDstBounds = new Rect();

	private Paint mTextPaintShadow;
	private Paint mTextPaint;
	private Paint mBitmapPaint;

	private static final int COLOR_FILTER_COUNT = 120;
	private static final int COLOR_SWAP_TIMER = 50;

	private LightingColorFilter[] mColorFilters = new LightingColorFilter[COLOR_FILTER_COUNT];
	/**
	 * Random starting point in the hue cycle.
	 */
	private int mColorIndex = (int) (Math.random() * COLOR_FILTER_COUNT);
	private int mColorTimer = 0;

	public IWinButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mBitmapPaint = new Paint();

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.WHITE);

		mTextPaintShadow = new Paint();
		mTextPaintShadow.setAntiAlias(true);
		mTextPaintShadow.setTextAlign(Paint.Align.CENTER);

		mTextPaintShadow.setColor(0x88000000);

		createColorFilters();
	}

	public LightingColorFilter getRandomFilter() {
		return mColorFilters[(int) (Math.random() * mColorFilters.length)];
	}

	/**
	 * Steps 360 / 120 = 3 degrees of hue per filter, at full saturation and value. Each filter
	 * multiplies the bitmap's colors by that hue and adds 1.
	 */
	private void createColorFilters() {
		int increment = 360 / COLOR_FILTER_COUNT;
		float[] hsv = new float[3];

		hsv[1] = 1.0f;
		hsv[2] = 1.0f;


		for(int i = 0; i < mColorFilters.length; i++) {
			mColorFilters[i] = new LightingColorFilter(Color.HSVToColor(hsv), 1);
			hsv[0] += increment;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The bitmap, bounds and text size are cached on the first draw, once the view has a size.
		// The drawable must be a BitmapDrawable, and later size or image changes are not re-read.
		if (mBitmap == null) {
			BitmapDrawable drawable = (BitmapDrawable) getDrawable();
			mBitmap = drawable.getBitmap();
			mSrcBounds.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mDstBounds.set(0, 0, getWidth(), getHeight());

			mTextPaint.setTextSize(getHeight() / 4);
			mTextPaintShadow.setTextSize(getHeight() / 4);
		}

		mBitmapPaint.setColorFilter(mColorFilters[mColorIndex]);
		canvas.drawBitmap(mBitmap, mSrcBounds, mDstBounds, mBitmapPaint);
		// The shadow is drawn first, 2 px right and down. The baseline sits a tenth of the height
		// below center, and the text size is a quarter of the height.
		canvas.drawText("Tap here to WIN!!!", getWidth() / 2 + 2, getHeight() / 2 + getHeight() / 10 + 2, mTextPaintShadow);
		canvas.drawText("Tap here to WIN!!!", getWidth() / 2, getHeight() / 2 + getHeight() / 10, mTextPaint);
	}

	public void update(int dt) {
		mColorTimer -= dt;

		// The timer starts at 0, so the first positive dt advances the color. After that each step
		// waits just over 50 ms, about six seconds for the whole cycle.
		if(mColorTimer < 0) {
			mColorTimer = COLOR_SWAP_TIMER;
			mColorIndex = (mColorIndex + 1) % mColorFilters.length;
		}
	}
}
