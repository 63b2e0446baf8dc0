/*
 * Runs the game screen. Each no-button press shows a progress dialog filled by a background
 * thread, then advances the level on the UI thread, where NoButton is updated and an achievement
 * may be awarded. The win button ends play until restart. Sound on/off is kept in preferences
 * under "sound_toggle", and the looping music is paused and resumed with the activity. An Updater
 * thread, alive between onResume and onPause, feeds elapsed milliseconds to MainLayout.update and
 * requests redraws. Lifecycle events and presses are reported to Google Analytics with the current
 * level or elapsed time.
 */
package com.ixvavik.iwin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;

public class MainActivity extends Activity {
    private MainLayout mMainLayout;
    private ProgressDialog mProcessingDialog;
    private Updater mUpdater;

    /**
     * Entries with level -1 never match in handleAchievements and are awarded by index: 0 on
     * winning, 1 on restarting and 2 on cancelling the cheat dialog. The others unlock when mLevel
     * reaches their level.
     */
    private final Achievement[] mAchievements = new Achievement[]{
            new Achievement(-1, "Winner!", R.drawable.achieve_win),
            new Achievement(-1, "Back in the ring", R.drawable.achieve_round2),
            new Achievement(-1, "Cookie of honor", R.drawable.achieve_cookie),

            new Achievement(3, "Level 3", R.drawable.achieve_level3),
            new Achievement(10, "Level 10", R.drawable.achieve_level10),
            new Achievement(21, "Accuracy", R.drawable.achieve_accuracy),
            new Achievement(34, "Drisk", R.drawable.achieve_drisk),
            new Achievement(42, "Shopping list", R.drawable.achieve_shopping),
            new Achievement(49, "Sweet tooth", R.drawable.achieve_cake),

            new Achievement(50, "Level 50", R.drawable.achieve_level50),
            new Achievement(55, "Looper", R.drawable.achieve_looper),
            new Achievement(66, "Achievement!!!", R.drawable.achieve_achieve),
            new Achievement(73, "Faith", R.drawable.achieve_faith),
            new Achievement(85, "Reading", R.drawable.achieve_reading),
            new Achievement(90, "Time waster", R.drawable.achieve_time),

            new Achievement(100, "Level 100", R.drawable.achieve_level100),
            new Achievement(105, "Smile", R.drawable.achieve_smile),
            new Achievement(124, "Still alive", R.drawable.achieve_live),
            new Achievement(131, "Medkit", R.drawable.achieve_medkit),
            new Achievement(150, "Level 150", R.drawable.achieve_level150),
            new Achievement(200, "Turtle", R.drawable.achieve_turtle)
    };
    private int mLevel = 0;
    private int mMusicStreamID = SimpleSound.NO_SOUND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be set before any soundEnabled call, and setContentView must come
        // before launchRestart looks up its views.
        SettingsManager.setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        SimpleSound.initSounds(this);
        SimpleSound.loadSounds();

        setContentView(R.layout.activity_main);

        mMainLayout = (MainLayout) findViewById(R.id.main_layout);

        mProcessingDialog = new ProgressDialog(this);
        mProcessingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProcessingDialog.setMessage("Processing request...");
        mProcessingDialog.setIcon(R.drawable.ic_launcher);
        mProcessingDialog.setTitle(R.string.app_name);
        mProcessingDialog.setCancelable(false);

        // Sound is forced off around launchRestart so the initial reset plays no click; the saved
        // setting is then restored.
        final boolean soundEnabled = soundEnabled();
        SettingsManager.putValue("sound_toggle", false);
        launchRestart(null);
        SettingsManager.putValue("sound_toggle", soundEnabled);
        updateSoundImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEvent("ui_action", "app_event", "on_resume_level", mLevel);
        ((NoButton) findViewById(R.id.button_no)).nextLevel(mLevel);
        // A new Updater is created on each resume because a finished Thread cannot be started
        // again.
        this.mUpdater = new Updater();
        this.mUpdater.start();

        if(soundEnabled()) {
            // NO_SOUND means the music was never started; later resumes just resume the paused stream.
            if(mMusicStreamID == SimpleSound.NO_SOUND) {
                mMusicStreamID = SimpleSound.playLoop(SimpleSound.MUSIC_1, 1f, 2, -1);
            }

            SimpleSound.resumeSound();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the update loop; the thread exits after its current pass.
        this.mUpdater.kill();

        SimpleSound.pauseSound();
        trackEvent("ui_action", "app_event", "on_pause_level", mLevel);
    }

    private void trackEvent(String cat, String action, String label, long value) {
        GoogleAnalytics.getInstance(getApplicationContext()).getDefaultTracker()
                .trackEvent(cat, action, label, value);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
        // This becomes the default tracker that trackEvent reports to.
        analytics.setDefaultTracker(analytics.getTracker("UA-XXXXXXXX-X"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        trackEvent("ui_action", "app_event", "on_stop_level", mLevel);
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SimpleSound.cleanup();
    }

    private void nextLevel() {
        mLevel++;
        // Reaching GOODBYE (107) opens the home screen instead of advancing NoButton or awarding.
        // mLevel stays at 107, so the next press continues at 108.
        if(mLevel == NoButton.GOODBYE) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        } else {
            ((NoButton) findViewById(R.id.button_no)).nextLevel(mLevel);
            handleAchievements(mLevel);
        }
    }

    /**
     * Awards at most one achievement: the first whose level equals the new level.
     */
    private void handleAchievements(int level) {
        for(Achievement a : mAchievements) {
            if(a.mLevel == level) {
                doAchievement(a);
                break;
            }
        }
    }

    /**
     * The overlay stays fully shown for 1750 ms and then fades out over 250 ms. A separate thread
     * hides it after 1950 ms.
     */
    private void doAchievement(Achievement achievement) {
        if(soundEnabled())
            SimpleSound.playSound(SimpleSound.UI_ACHIEVEMENT, 1f);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.achievement_view);

        TextView tv = (TextView) layout.findViewById(R.id.achievement_label);
        tv.setText(achievement.mLabel);

        ImageView iv = (ImageView) layout.findViewById(R.id.achievement_icon);
        iv.setImageResource(achievement.mResourceIcon);

        layout.setVisibility(View.VISIBLE);
        Animation a = new AlphaAnimation(1.00f, 0.00f);
        a.setStartOffset(1750);
        a.setDuration(250);

        layout.setAnimation(a);
        a.start();

        new Thread(mHideAchievementDelay).start();
    }

    /**
     * Starts the music loop when a sample has loaded, provided sound is on and the stored stream
     * ID is 0.
     */
    public void soundLoaded(int sampleID) {
        if(soundEnabled() && mMusicStreamID == 0) {
            mMusicStreamID = SimpleSound.playLoop(SimpleSound.MUSIC_1, 1f, 2, -1);
        }
    }

    /**
     * The click plays only when sound was on before the flip, that is, when turning it off.
     * Turning sound on starts the loop if none exists yet, then resumes paused sounds.
     */
    public void launchSoundToggle(View view) {
        if(soundEnabled()) {
            SimpleSound.playSound(SimpleSound.UI_CLICK, 1f);
        }

        boolean presently = SettingsManager.getPreferences().getBoolean("sound_toggle", true);
        presently = !presently;
        SettingsManager.putValue("sound_toggle", presently);

        if(presently) {
            if(mMusicStreamID == SimpleSound.NO_SOUND) {
                mMusicStreamID = SimpleSound.playLoop(SimpleSound.MUSIC_1, 1f, 2, -1);
            }

            SimpleSound.resumeSound();
        } else {
            SimpleSound.pauseSound();
        }
        updateSoundImage();
    }

    private void updateSoundImage() {
        ImageView button = (ImageView) findViewById(R.id.button_sound);

        if(SettingsManager.getPreferences().getBoolean("sound_toggle", true)) {
            button.setImageResource(R.drawable.sound_on);
        } else {
            button.setImageResource(R.drawable.sound_off);
        }
    }

    /**
     * Reads true when no value has been stored yet.
     */
    public static boolean soundEnabled() {
        return SettingsManager.getPreferences().getBoolean("sound_toggle", true);
    }

    /**
     * Any non-empty code wins at once, and OK with an empty field does nothing. Cancel awards the
     * achievement at index 2.
     */
    public void launchCheat(View view) {
        if(soundEnabled())
            SimpleSound.playSound(SimpleSound.UI_CLICK, 1f);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.drawable.ic_launcher);
        alert.setTitle(R.string.app_name);
        alert.setMessage("Enter cheat code:");

        final EditText input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(!input.getText().toString().equals("")) {
                    launchWinButton(null);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doAchievement(mAchievements[2]);
            }
        });

        alert.show();
    }

    /**
     * Resets to level 0 and shows the playing controls. Restarting from any level above 0 also
     * awards index 1 and is tracked.
     */
    public void launchRestart(@SuppressWarnings("unused") View view) {
        if(mLevel != 0) {
            doAchievement(mAchievements[1]);
            trackEvent("ui_action", "button_press", "restart_button", mLevel);
        }

        if(soundEnabled())
            SimpleSound.playSound(SimpleSound.UI_CLICK, 1f);

        mMainLayout.clearFireWorks();
        mPlaying = true;
        this.mLevel = 0;

        ((NoButton) findViewById(R.id.button_no)).nextLevel(mLevel);

        mMainLayout.resetTime();

        ImageView button = (ImageView) findViewById(R.id.button_restart);
        button.setVisibility(View.GONE);

        button = (ImageView) findViewById(R.id.button_cheat);
        button.setVisibility(View.VISIBLE);

        button = (ImageView) findViewById(R.id.button_win);
        button.setVisibility(View.VISIBLE);

        button = (ImageView) findViewById(R.id.button_no);
        button.setVisibility(View.VISIBLE);

        TextView tv = (TextView) findViewById(R.id.won_view);
        tv.setVisibility(View.GONE);
    }

    /**
     * Ends play by hiding the game buttons and showing the restart button and won text. It then
     * plays the win and click sounds, awards index 0, and reports the level and
     * MainLayout.getTime().
     */
    public void launchWinButton(@SuppressWarnings("unused") View view) {
        mPlaying = false;

        ImageView button = (ImageView) findViewById(R.id.button_restart);
        button.setVisibility(View.VISIBLE);

        button = (ImageView) findViewById(R.id.button_cheat);
        button.setVisibility(View.GONE);

        button = (ImageView) findViewById(R.id.button_win);
        button.setVisibility(View.GONE);

        button = (ImageView) findViewById(R.id.button_no);
        button.setVisibility(View.GONE);

        TextView tv = (TextView) findViewById(R.id.won_view);
        tv.setVisibility(View.VISIBLE);

        if(soundEnabled())
            SimpleSound.playSound(SimpleSound.UI_WIN, 1f);

        if(soundEnabled())
            SimpleSound.playSound(SimpleSound.UI_CLICK, 1f);

        doAchievement(mAchievements[0]);

        trackEvent("ui_action", "button_press", "win_button_level", mLevel);
        trackEvent("ui_action", "button_press", "win_button_age", mMainLayout.getTime());
    }

    /**
     * Static so isPlaying can be read without an activity instance; only launchRestart and
     * launchWinButton change it.
     */
    private static boolean mPlaying = true;

    public static boolean isPlaying() {
        return mPlaying;
    }

    public void launchNoButton(@SuppressWarnings("unused") View view) {
        if(soundEnabled())
            SimpleSound.playSound(SimpleSound.UI_CLICK, 1f);

        // The dialog is not cancelable, so it blocks input until mLoader dismisses it.
        mProcessingDialog.show();
        new Thread(mLoader).start();

        trackEvent("ui_action", "button_press", "no_button_level", mLevel);
        trackEvent("ui_action", "button_press", "no_button_age", mMainLayout.getTime());
    }

    private final Runnable mNextLevel = new Runnable() {
        public void run() {
            nextLevel();
        }
    };

    /**
     * Fills the progress from 0 to 99 in 25 ms steps, with a 2% chance of an extra 400 ms pause at
     * each step, so about 2.5 s or longer. An interrupt ends the loop early. nextLevel is posted
     * to the UI thread because it touches views.
     */
    private final Runnable mLoader = new Runnable() {
        @SuppressWarnings("AccessStaticViaInstance")
        public void run() {
            for(int i = 0; i < 100; i++) {

                mProcessingDialog.setProgress(i);

                try {
                    Thread.currentThread().sleep(25);
                    if(Math.random() > 0.98)
                        Thread.currentThread().sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            mProcessingDialog.dismiss();

            MainActivity.this.runOnUiThread(mNextLevel);
        }
    };

    private final Runnable mHideAchievementDelay = new Runnable() {
        @SuppressWarnings("AccessStaticViaInstance")
        public void run() {
            try {
                Thread.currentThread().sleep(1950);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Hiding is posted to the UI thread because it changes view visibility.
            MainActivity.this.runOnUiThread(mHideAchievement);
        }
    };

    private final Runnable mHideAchievement = new Runnable() {
        public void run() {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.achievement_view);
            layout.setVisibility(View.GONE);
        }
    };

    /**
     * While MainLayout is drawing, the loop only waits 10 ms. Otherwise it passes the elapsed ms
     * to update and asks for a redraw with postInvalidate, which works from this non-UI thread.
     */
    private class Updater extends Thread {
        /**
         * volatile, so kill() called on the UI thread is seen by the running loop.
         */
        private volatile boolean mRunning = true;

        public void kill() {
            mRunning = false;
        }

        public void run() {
            int newTime;
            int lastTime = 0;
            int deltaTime;

            while(mRunning) {
                if(mMainLayout.isDrawing())
                    delay(10);
                else {
                    newTime = (int) AnimationUtils.currentAnimationTimeMillis();
                    // The first pass gets 0 ms because lastTime starts at 0. Waits during drawing
                    // leave lastTime unchanged, so their time is added to the next delta.
                    deltaTime = lastTime == 0 ? 0 : newTime - lastTime;
                    lastTime = newTime;

                    mMainLayout.update(deltaTime);
                    mMainLayout.postInvalidate();
                }
            }
        }

        @SuppressWarnings("AccessStaticViaInstance")
        private void delay(int millis) {
            // An interrupt only cuts the wait short; the loop keeps running until kill() clears
            // mRunning.
            try {
                Thread.currentThread().sleep(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
