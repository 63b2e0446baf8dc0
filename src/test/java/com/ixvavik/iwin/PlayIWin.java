package com.ixvavik.iwin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game: launches MainActivity as the host would, plays the display for a few seconds of
 * Robolectric's clock so the game loop runs, and writes the last frame to target/iwin.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayIWin {
	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 200; i++) {
			screen.draw(new Canvas(frame));
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		try (FileOutputStream out = new FileOutputStream("target/iwin.png")) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
