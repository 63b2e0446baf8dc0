/*
 * Checks single game rules on a paused MainActivity: the NO button's captions at high levels, the
 * timer's m:ss text, the WIN button's hue cycle, and firework angles and lifetimes. Each part is
 * driven directly through its update or nextLevel call and read back by drawing it. Firework
 * counts come from MainLayout's private map, reached through MainActivityTest's reflection helper.
 */
package com.ixvavik.iwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The rules the game rests on: captions, the clock, the WIN button's colours and the fireworks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
	// paused, so the game loop leaves the layout to the test
	private final MainActivity mActivity = Robolectric.buildActivity(MainActivity.class).setup().pause().get();
	private final MainLayout mLayout = (MainLayout) mActivity.findViewById(R.id.main_layout);

	{
		mLayout.postInvalidate();
	}

	@Test
	public void levelsPastTheLastLabelShowWholeRandomLabels() {
		NoButton button = (NoButton) mActivity.findViewById(R.id.button_no);
		Set<String> seen = new HashSet<String>();
		// Covers 300 levels, 144 to 443; a level whose caption draws no text gives null and is
		// skipped.
		for (int level = 144; level < 444; level++) {
			button.nextLevel(level);
			String caption = MainActivityTest.caption(button);
			if (caption != null) {
				assertFalse(caption, caption.startsWith("...") || caption.endsWith("..."));
				seen.add(caption);
			}
		}
		assertTrue(seen.size() > 10);
	}

	@Test
	public void timerShowsMinutesAndPaddedSeconds() {
		TextView timer = (TextView) mActivity.findViewById(R.id.timer_view);
		mLayout.resetTime();
		timer.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		assertEquals("0:00", timer.getText().toString());
		// 125001 ms is 125 s, that is 2 minutes and 5 seconds, shown as 2:05 with the seconds
		// padded to two digits.
		mLayout.update(125001);
		timer.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		assertEquals("2:05", timer.getText().toString());
	}

	@Test
	public void winButtonStepsOneHueEvery50msAndWrapsAround() {
		IWinButton button = (IWinButton) mActivity.findViewById(R.id.button_win);
		int start = hue(button);
		button.update(1);
		int next = hue(button);
		// Adding 360 before the modulo keeps the difference in 0..359 when the hue wraps past 360
		// back to 0.
		assertEquals(3, (next - start + 360) % 360);
		// The first 1 ms already gave a 3-degree step; 49 more ms bring none, and 2 more after
		// that bring the second, 6 degrees in all.
		button.update(49);
		assertEquals(next, hue(button));
		button.update(2);
		assertEquals(6, (hue(button) - start + 360) % 360);
		// Each 51 ms call gives one step: 2 steps so far plus 118 makes 120, and 120 × 3 = 360
		// degrees, a full turn back to the start hue.
		for (int i = 0; i < 118; i++) {
			button.update(51);
		}
		assertEquals(start, hue(button));
	}

	@Test
	public void angleCoversEachQuadrant() {
		// The angle runs clockwise from straight up in screen coordinates, where y grows downward:
		// (1, -1) is up-right at PI/4 and (0, 1) straight down at PI.
		assertEquals(Math.PI / 4, Firework.angle(0, 0, 1, -1), 1e-5);
		assertEquals(Math.PI / 2, Firework.angle(0, 0, 1, 0), 1e-5);
		assertEquals(3 * Math.PI / 4, Firework.angle(0, 0, 1, 1), 1e-5);
		assertEquals(Math.PI, Firework.angle(0, 0, 0, 1), 1e-5);
		assertEquals(5 * Math.PI / 4, Firework.angle(0, 0, -1, 1), 1e-5);
		assertEquals(3 * Math.PI / 2, Firework.angle(0, 0, -1, 0), 1e-5);
		assertEquals(7 * Math.PI / 4, Firework.angle(0, 0, -1, -1), 1e-5);
	}

	@Test
	public void rocketRisesSlowsAndExplodesIntoSparks() throws Exception {
		Firework rocket = new Firework(mLayout, Firework.TYPE_FULL);
		float lastStep = Float.MAX_VALUE;
		int time = 0;
		int sparks = 0;
		while (true) {
			float y = rocket.getPosition().y;
			// Taken before each update, so after the loop it holds the count from before the last,
			// exploding update.
			sparks = fireworks().size();
			time += 16;
			// update returns false once the rocket is done; time already includes that final 16 ms
			// frame.
			if (!rocket.update(16)) {
				break;
			}
			float step = rocket.getPosition().y - y;
			assertTrue(step < lastStep);
			lastStep = step;
			if (time < 1000) {
				assertTrue(step > 0);
			}
		}
		assertTrue(time > 1500 && time < 3000);
		assertTrue(fireworks().size() - sparks >= 12);
	}

	@Test
	public void sparkDiesAfterItsAge() {
		Firework spark = new Firework(mLayout, Firework.TYPE_SPARK);
		// Still alive at 999 ms of age, gone by 1500 ms.
		assertTrue(spark.update(999));
		assertFalse(spark.update(501));
	}

	private Map<?, ?> fireworks() throws Exception {
		return (Map<?, ?>) MainActivityTest.field(MainLayout.class, "mFireworks").get(mLayout);
	}

	private static int hue(View button) {
		Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		float[] hsv = new float[3];
		// Samples 4 px from the left edge, halfway down, and rounds the hue to whole degrees so
		// the 3-degree steps compare exactly.
		Color.colorToHSV(bitmap.getPixel(4, button.getHeight() / 2), hsv);
		return Math.round(hsv[0]);
	}
}
