/*
 * Hosts the game's views and draws fireworks on top of them, driven by an outside tick that calls
 * update with elapsed milliseconds and by postInvalidate, which requests frames. The first
 * postInvalidate looks up the win button, the no button and the timer view, and gives the timer a
 * reference back to this layout; update does nothing until that has happened. While the game is
 * playing, update only advances the play clock and the win button. Otherwise it launches and ages
 * fireworks and jiggles the win label. Fireworks, and the sparks added through createSpark, live
 * in one map keyed by id, which draw paints after the child views.
 */
package com.ixvavik.iwin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Custom MainLayout view to include main game.
 * 
 */
public class MainLayout extends RelativeLayout {

	/**
	 * Win label padding is drawn from 0 to WIN_MOVE_MAX - 1 pixels on each axis, and is re-rolled
	 * every WIN_MOVE_TIMER milliseconds of update time.
	 */
	private static final int WIN_MOVE_MAX = 16;
	private static final int WIN_MOVE_TIMER = 200;
	/**
	 * Exclusive upper bound, in milliseconds, of the random delay before the next firework launch.
	 */
	private static final int FIREWORK_SPAWN_MAX = 1000;
	
	private IWinButton mWinButton;
	
	private NoButton mNoButton;
	private int mWinLabelTimer = 0;
	private int mFireworkTimer = 0;
	private long mTime = 0;
	/**
	 * Set when a frame is requested in postInvalidate and cleared once draw has painted, so
	 * isDrawing reports whether a requested frame is still pending.
	 */
	private boolean mDrawing = false;
	
	/**
	 * A concurrent map lets updateFireworks remove entries while it iterates, and lets draw read
	 * the map, without ConcurrentModificationException.
	 */
	private final ConcurrentHashMap<Integer, Firework> mFireworks = new ConcurrentHashMap<Integer, Firework>();	// fireworks
	
	
	/**
	 * Posted rather than run inline, so the padding change happens on the view's UI thread.
	 */
	private final Runnable mWinMover = new Runnable() {
		@Override
		public void run() {
			TextView winLabel = (TextView) findViewById(R.id.won_view);
			winLabel.setPadding((int)(Math.random()*WIN_MOVE_MAX), (int)(Math.random()*WIN_MOVE_MAX), 0, 0);
		}
	};
	
	// scratch translation matrix
	public static final Matrix mScratchMatrix = new Matrix();

	/**
	 * Decoded during field initialisation, which runs after the super constructor, so getResources
	 * is already usable.
	 */
	private final Bitmap mFireworkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.firework);	
	private final Bitmap mSparkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.spark);	

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Just let me know if this is drawing already.
	 */
	public boolean isDrawing() {
		return mDrawing;
	}
	
	public Bitmap getFireworkBitmap(int type) {
		return (type == Firework.TYPE_FULL) ? mFireworkBitmap : mSparkBitmap;
	}
	
	/**
	 * Delegates to the cached win button, so it fails before the first postInvalidate has run.
	 */
	public LightingColorFilter getRandomFilter() {
		return mWinButton.getRandomFilter();
	}

	@Override
	public void postInvalidate() {
		mDrawing = true;
		
		// cache views
		if (mWinButton == null) {
			
			// The lookup runs once; later calls reuse the cached references.
			mWinButton = (IWinButton) findViewById(R.id.button_win);
			mNoButton = (NoButton) findViewById(R.id.button_no);
			
			TimerView timer = (TimerView) findViewById(R.id.timer_view);
			timer.setMainLayout(this);
		}
		
		mWinButton.postInvalidate();
		mNoButton.postInvalidate();
		
		super.postInvalidate();
	}
	
	

	@Override
	public void draw(Canvas canvas) {
		// super draw (handles views)
		super.draw(canvas);

		// draw fireworks
		for (Map.Entry<Integer, Firework> firework : mFireworks.entrySet()) {
			firework.getValue().draw(canvas);
		}
				
		mDrawing = false;
	}

	public void update(int inDeltaTime) {
		// Views are cached by the first postInvalidate; until then ticks are ignored and mTime
		// does not advance.
		if (mWinButton == null) {
			return;
		}

		if (MainActivity.isPlaying() == true) {
			// mTime counts only playing time; TimerView divides it by 1000 to show minutes and
			// seconds.
			mTime += inDeltaTime;
			mWinButton.update(inDeltaTime);
		}
		else {
			updateFireworks(inDeltaTime);
			updateWinLabel(inDeltaTime);
		}
	}

	public void clearFireWorks() {
		mFireworks.clear();
	}

	private void updateWinLabel(int inDeltaTime) {
		mWinLabelTimer -= inDeltaTime;
		// With 16 ms ticks, the first tick moves the label at once, because the timer starts at 0.
		// After that the label moves every 13 ticks (200 - 13*16 = -8).
		if (mWinLabelTimer < 0) {
			post(mWinMover);
			mWinLabelTimer = WIN_MOVE_TIMER;
		}
	}
	
	private void updateFireworks(int inDeltaTime) {
		mFireworkTimer -= inDeltaTime;

		// The timer starts at 0, so the first non-playing tick with a positive delta launches a
		// firework at once, at a random x across the current width and y 0.
		if (mFireworkTimer < 0) {

			// TYPE_FULL draws with the firework bitmap (see getFireworkBitmap).
			Firework firework = new Firework(this, Firework.TYPE_FULL);

			// X position random
			firework.getPosition().set(
					(int) (Math.random() * getWidth()), 0.0f);

			mFireworks.put(firework.mId, firework);
			
			// The next launch comes after 0 to 999 ms of update time.
			mFireworkTimer = (int) (FIREWORK_SPAWN_MAX * Math.random());
			
			// sound
			if (MainActivity.soundEnabled() == true) {
				SimpleSound.playSound(SimpleSound.FX_LAUNCH, 1.0f);
			}
		}
		
		// safe iteration
		for (Map.Entry<Integer, Firework> firework : mFireworks.entrySet()) {
			// A false result from Firework.update retires that firework from the map, so draw no
			// longer paints it.
			if (firework.getValue().update(inDeltaTime) == false) {
				mFireworks.remove(firework.getKey());
			}
		}
	}

	/**
	 * A spark is TYPE_SPARK, which uses the spark bitmap. It starts at the parent's current position.
	 */
	public Firework createSpark(Firework firework) {
		// The spark is registered in the same map, so it is updated and drawn with the fireworks
		// from the next pass onward.
		Firework newFirework = new Firework(this, Firework.TYPE_SPARK);
		newFirework.getPosition().set(firework.getPosition().x, firework.getPosition().y);
		mFireworks.put(newFirework.mId, newFirework);

		return newFirework;
	}
	
	public void resetTime() {
		mTime = 0;
	}
	
	public long getTime() {
		return mTime;
	}
}
