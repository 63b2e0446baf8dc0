package com.ixvavik.iwin;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * Simple draw calls to update the timer view with minutes:seconds
 * 
 */
public class TimerView extends TextView {

	// main view to update timer label
	private MainLayout mMainLayout;

	// creation
	public TimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMainLayout(MainLayout mainLayout) {
		mMainLayout = mainLayout;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Draws nothing until MainLayout attaches itself through setMainLayout.
		if (mMainLayout != null) {
			// Time is in milliseconds. For example, 125000 ms gives 125 s, shown as "2:05", with
			// seconds padded to two digits.
			int secondsTotal = (int) (mMainLayout.getTime() / 1000);
			setText("" + secondsTotal / 60 + ":" + (secondsTotal % 60 < 10 ? "0" : "")
					+ (secondsTotal % 60));
			super.draw(canvas);
		}
	}

}
