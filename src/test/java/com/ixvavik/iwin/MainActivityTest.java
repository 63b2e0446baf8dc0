/*
 * Plays the game end to end through a Robolectric-launched MainActivity, clicking buttons and
 * reading results from view visibility, drawn captions, started intents, played sounds, saved
 * preferences and log output. Each test gets a fresh activity built by the field initializers.
 * Private state is reached by reflection: setLevel writes the level to jump straight to a branch,
 * and sounds reads the static SoundPool. Work the game does off the main thread is awaited by
 * frames, which draws and advances the looper clock, and by waitUntil, which sleeps real time and
 * idles the main looper until a condition holds.
 */
package com.ixvavik.iwin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The game, played through MainActivity as Robolectric launches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * setup takes the activity through create, start and resume, so each test begins with the game
	 * playing.
	 */
	private ActivityController<MainActivity> mController = Robolectric.buildActivity(MainActivity.class).setup();
	private MainActivity mActivity = mController.get();
	private MainLayout mLayout = (MainLayout) mActivity.findViewById(R.id.main_layout);

	@Test
	public void startShowsTheFirstRound() throws Exception {
		assertEquals("No thanks.", caption(R.id.button_no));
		assertEquals(View.VISIBLE, view(R.id.button_win).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.button_cheat).getVisibility());
		assertEquals(View.GONE, view(R.id.button_restart).getVisibility());
		assertEquals(View.GONE, view(R.id.won_view).getVisibility());
		assertEquals(View.GONE, view(R.id.achievement_view).getVisibility());
		assertEquals(R.drawable.sound_on, icon(R.id.button_sound));
		// Draws one frame before reading the timer, as its text is checked after a draw.
		frames(1);
		assertEquals("0:00", ((TextView) view(R.id.timer_view)).getText().toString());
	}

	@Test
	public void declineRaisesTheLevelAfterTheProgressDialog() throws Exception {
		view(R.id.button_no).performClick();
		assertTrue(sounds().wasResourcePlayed(R.raw.click));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Processing request...", shadowOf(dialog).getMessage().toString());

		// The level-1 caption appears only after the loader's real-time wait, and by then the
		// dialog is no longer showing.
		waitUntil(() -> "Still no.".equals(caption(R.id.button_no)));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void declineBranchesAtLevels78And107() throws Exception {
		// Jumping to 77 makes this click raise the level to 78, whose NO button draws no caption.
		setLevel(77);
		view(R.id.button_no).performClick();
		waitUntil(() -> caption(R.id.button_no) == null);

		// At 106 the click to 107 starts a MAIN intent with the HOME category, and the button
		// still draws nothing.
		setLevel(106);
		view(R.id.button_no).performClick();
		waitUntil(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
		Intent home = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertNull(caption(R.id.button_no));
	}

	@Test
	public void achievementBannerShowsAtLevel3AndHides() throws Exception {
		setLevel(2);
		view(R.id.button_no).performClick();
		View banner = view(R.id.achievement_view);
		waitUntil(() -> banner.getVisibility() == View.VISIBLE);
		long shown = System.currentTimeMillis();
		assertEquals("Level 3", ((TextView) view(R.id.achievement_label)).getText().toString());
		assertEquals(R.drawable.achieve_level3, icon(R.id.achievement_icon));
		assertTrue(sounds().wasResourcePlayed(R.raw.achievement));

		waitUntil(() -> banner.getVisibility() == View.GONE);
		// Measured with the wall clock, since the banner's hide waits in real time; it must stay
		// up more than 1.5 s.
		assertTrue(System.currentTimeMillis() - shown > 1500);
	}

	@Test
	public void winEndsTheRoundWithFireworks() throws Exception {
		view(R.id.button_win).performClick();
		assertEquals(View.VISIBLE, view(R.id.won_view).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.button_restart).getVisibility());
		assertEquals(View.GONE, view(R.id.button_win).getVisibility());
		assertEquals(View.GONE, view(R.id.button_no).getVisibility());
		assertEquals(View.GONE, view(R.id.button_cheat).getVisibility());
		assertEquals("Winner!", ((TextView) view(R.id.achievement_label)).getText().toString());
		assertTrue(sounds().wasResourcePlayed(R.raw.win));

		// After the win the layout's time must not change over 300 frames, while fireworks launch
		// and explode and the won view's padding shifts at least once.
		long time = mLayout.getTime();
		boolean jittered = false;
		for (int i = 0; i < 300; i++) {
			frames(1);
			jittered |= view(R.id.won_view).getPaddingLeft() + view(R.id.won_view).getPaddingTop() > 0;
		}
		assertEquals(time, mLayout.getTime());
		assertTrue(sounds().wasResourcePlayed(R.raw.launch));
		assertTrue(sounds().wasResourcePlayed(R.raw.explode1));
		assertTrue(jittered);
	}

	@Test
	public void restartBeginsANewRound() throws Exception {
		setLevel(5);
		frames(60);
		view(R.id.button_win).performClick();
		frames(120);
		view(R.id.button_restart).performClick();

		assertEquals("Back in the ring", ((TextView) view(R.id.achievement_label)).getText().toString());
		assertEquals("No thanks.", caption(R.id.button_no));
		assertTrue(((Map<?, ?>) field(MainLayout.class, "mFireworks").get(mLayout)).isEmpty());
		assertEquals(View.VISIBLE, view(R.id.button_win).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.button_no).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.button_cheat).getVisibility());
		assertEquals(View.GONE, view(R.id.button_restart).getVisibility());
		assertEquals(View.GONE, view(R.id.won_view).getVisibility());
		frames(1);
		assertEquals("0:00", ((TextView) view(R.id.timer_view)).getText().toString());
		// 100 frames of about 16 ms each are some 1600 ms, so a time past 1000 ms shows the clock
		// runs again after the reset.
		frames(100);
		assertTrue(mLayout.getTime() > 1000);
	}

	@Test
	public void cheatDialogWinsOnACodeAndGivesACookieOnCancel() {
		view(R.id.button_cheat).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter cheat code:", shadowOf(dialog).getMessage().toString());
		// OK with the field left empty must not win: the WIN button stays visible.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, view(R.id.button_win).getVisibility());

		view(R.id.button_cheat).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Cookie of honor", ((TextView) view(R.id.achievement_label)).getText().toString());

		view(R.id.button_cheat).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("iddqd");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, view(R.id.button_win).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.won_view).getVisibility());
		assertEquals("Winner!", ((TextView) view(R.id.achievement_label)).getText().toString());
	}

	@Test
	public void soundToggleIsSavedAndSilencesEffects() {
		view(R.id.button_sound).performClick();
		assertFalse(SettingsManager.getPreferences().getBoolean("sound_toggle", true));
		assertEquals(R.drawable.sound_off, icon(R.id.button_sound));
		// sounds reads a static pool shared across activities, so earlier playbacks are cleared
		// before checking that the win stays silent.
		sounds().clearPlayed();
		view(R.id.button_win).performClick();
		assertFalse(sounds().wasResourcePlayed(R.raw.win));
		assertFalse(sounds().wasResourcePlayed(R.raw.achievement));
		// Building a new activity after destroying this one checks that the off setting comes back
		// from the saved preferences.
		mController.pause().stop().destroy();

		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.sound_off, icon(R.id.button_sound));
		// Music does not start while sound is off; turning it on plays musicwav with loop -1,
		// which SoundPool takes as endless looping.
		assertFalse(sounds().wasResourcePlayed(R.raw.musicwav));
		view(R.id.button_sound).performClick();
		assertEquals(R.drawable.sound_on, icon(R.id.button_sound));
		assertEquals(-1, sounds().getResourcePlaybacks(R.raw.musicwav).get(0).loop);
	}

	@Test
	public void gameLoopCountsWhilePlayingAndStopsWhenPaused() throws Exception {
		long start = SystemClock.uptimeMillis();
		int colour = pixelOfWinButton();
		// Each frame advances the looper clock by 16 ms; 5800 ms shows as 0:05, as only whole
		// seconds are shown.
		while (SystemClock.uptimeMillis() - start < 5800) {
			frames(1);
		}
		frames(1);
		assertEquals("0:05", ((TextView) view(R.id.timer_view)).getText().toString());
		assertNotEquals(colour, pixelOfWinButton());

		// Set while playing and checked after the resume: the NO button then shows the level-4
		// caption "Postpone." without any click.
		setLevel(4);
		mController.pause();
		long time = mLayout.getTime();
		// Both real and looper time pass while paused, yet the layout's time must not move.
		Thread.sleep(50);
		frames(60);
		assertEquals(time, mLayout.getTime());

		mController.resume();
		frames(60);
		assertTrue(mLayout.getTime() > time);
		assertEquals("Postpone.", caption(R.id.button_no));

		// A loop paused right after its resume ends too, so no loops pile up.
		mController.pause();
		List<Thread> loops = new ArrayList<Thread>();
		for (int i = 0; i < 5; i++) {
			// Each resume starts a loop thread held in mUpdater; reading it after every pair
			// collects five threads, and each must end within a second.
			mController.resume().pause();
			loops.add((Thread) field(MainActivity.class, "mUpdater").get(mActivity));
		}
		for (Thread loop : loops) {
			loop.join(1000);
			assertFalse(loop.isAlive());
		}
	}

	@Test
	public void analyticsEventsGoToTheStandIn() throws Exception {
		view(R.id.button_no).performClick();
		waitUntil(() -> "Still no.".equals(caption(R.id.button_no)));
		view(R.id.button_win).performClick();
		view(R.id.button_restart).performClick();
		mController.pause().stop();
		String events = "";
		// Tracker logs its id, then category, action, label and value, so "button_press
		// no_button_level 0" is action, label and value under category ui_action; matching by
		// substring lets entries listed without a value match whatever value follows.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			events += item.msg + "\n";
		}
		for (String event : new String[] {"app_event on_resume_level 0", "button_press no_button_level 0",
				"button_press no_button_age", "button_press win_button_level 1", "button_press win_button_age",
				"button_press restart_button 1", "app_event on_pause_level 0", "app_event on_stop_level 0"}) {
			assertTrue(event, events.contains("UA-XXXXXXXX-X ui_action " + event));
		}
	}

	private View view(int id) {
		return mActivity.findViewById(id);
	}

	private int icon(int id) {
		// Reads the resource id the ImageView's drawable was created from, as Robolectric records
		// it.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Draws the whole screen, letting ~16 ms of Robolectric's clock pass after each frame, then
	 * gives a running game loop the time to take its update, so that it plays no sound while the
	 * test reads them.
	 */
	private void frames(int count) throws InterruptedException {
		View screen = mActivity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < count; i++) {
			screen.draw(new Canvas(frame));
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
		// Polls isDrawing for up to about 100 ms in 1 ms sleeps and returns either way, so a
		// paused game costs only the wait.
		for (int i = 0; i < 100 && !mLayout.isDrawing(); i++) {
			Thread.sleep(1);
		}
	}

	private int pixelOfWinButton() {
		View button = view(R.id.button_win);
		Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
		button.draw(new Canvas(bitmap));
		// Same spot as GameRulesTest's hue sample: 4 px from the left edge, halfway down.
		return bitmap.getPixel(4, button.getHeight() / 2);
	}

	private String caption(int id) {
		return caption(view(id));
	}

	/** The text a view draws last, or null when it draws none. */
	static String caption(View view) {
		final List<String> texts = new ArrayList<String>();
		// One extra pixel each way keeps the bitmap valid for a zero-sized view, since
		// createBitmap rejects a zero size; only the drawText(String, float, float, Paint)
		// overload is captured.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth() + 1, view.getHeight() + 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	/** The loader and the banner's hide sleep real time before posting to the UI thread. */
	private void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 s; each round idles the main looper so runnables
		// posted meanwhile run before the next check.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Rechecked so a timeout fails the test instead of returning quietly.
		assertTrue(condition.getAsBoolean());
	}

	private ShadowSoundPool sounds() {
		try {
			// get(null) reads the static field; the access error is turned into an AssertionError
			// so callers need not declare it.
			return shadowOf((SoundPool) field(SimpleSound.class, "mSoundPool").get(null));
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private void setLevel(int level) throws Exception {
		// Writes the private level directly, so the next NO click moves one past it.
		field(MainActivity.class, "mLevel").setInt(mActivity, level);
	}

	static Field field(Class<?> type, String name) {
		try {
			// getDeclaredField finds only fields declared on that exact class, not inherited ones;
			// a missing name fails the test as an AssertionError.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}
}
