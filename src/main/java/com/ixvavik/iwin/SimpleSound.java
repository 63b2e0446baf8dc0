package com.ixvavik.iwin;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Simple sound singleton wrapping a SoundPool.
 */
public class SimpleSound {

	/** marker for no sound */
	public static final int NO_SOUND = -1;
	
	// Which index is being populated
	public static int FX_INDEX = 0;
	
	// LOOK AT ME! Increment your index!
	public static final int UI_CLICK     = FX_INDEX++;
	/**
	 * Values follow declaration order: UI_CLICK 0 through MUSIC_1 5. FX_INDEX must stay declared
	 * above these. A new sound needs a constant here and an addSound call in loadSounds.
	 */
	public static final int UI_ACHIEVEMENT   = FX_INDEX++;
	public static final int UI_WIN           = FX_INDEX++;
	public static final int FX_LAUNCH        = FX_INDEX++;
	public static final int FX_EXPLODE       = FX_INDEX++;
	public static final int MUSIC_1          = FX_INDEX++;
	
	/**
	 * Load all game sounds into the pool.
	 */
	public static void loadSounds() {
		
		// music!
		SimpleSound.addSound(SimpleSound.MUSIC_1, R.raw.musicwav);

		// add all sounds - note index to make sure it's in the right order
		SimpleSound.addSound(SimpleSound.UI_CLICK, R.raw.click);
		SimpleSound.addSound(SimpleSound.UI_ACHIEVEMENT, R.raw.achievement);
		SimpleSound.addSound(SimpleSound.UI_WIN, R.raw.win);
		SimpleSound.addSound(SimpleSound.FX_LAUNCH, R.raw.launch);
		SimpleSound.addSound(SimpleSound.FX_EXPLODE, R.raw.explode1);
	}

	/**
	 * All of these are null until initSounds runs. Any other call before it throws
	 * NullPointerException.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static HashMap<Integer, Integer> mStreamMap;
	private static AudioManager mAudioManager;
	private static SoundPool mSoundPool;
	private static Context mContext;
	private static SimpleSound _instance;

	public static synchronized SimpleSound getInstance() {
		if (_instance == null) {
			_instance = new SimpleSound();
		}
		return _instance;
	}

	public static void initSounds(final MainActivity activity) {
		mContext = activity;

		// Allows up to 32 simultaneous streams on the music stream.
		mSoundPool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);

		mSoundPoolMap = new HashMap<Integer, Integer>();
		mStreamMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleID, int status) {
				// Loading is asynchronous, and the activity learns of each finished sample here.
				activity.soundLoaded(sampleID);
			}
		});
	}

	/**
	 * @param index
	 *      Sound index
	 * @param resourceId
	 *      Resource ID
	 */
	public static void addSound(int index, int resourceId) {
		// Maps the game index to the SoundPool sample ID.
		mSoundPoolMap.put(index, mSoundPool.load(mContext, resourceId, 1));
	}

	public static void removeSound(int index, int soundID) {
		mSoundPool.unload(mSoundPoolMap.get(index));
	}

	/**
	 * Play a sound from a sound index.
	 * 
	 * Play sound with same right and left volume, with a priority of 1 and zero
	 * repeats (play once).
	 * 
	 * @param index
	 * @param pitch
	 *      Playback rate
	 */
	public static int playSound(int index, float pitch) {
		// Priority 1, zero loops: plays once.
		return playLoop(index, pitch, 1, 0);
	}

	/**
	 * Play a sound from a sound index.
	 * 
	 * Play sound with same right and left volume, scaled by the current
	 * music stream volume.
	 * 
	 * @param index
	 * @param pitch
	 *      Playback rate
	 * @param priority
	 * @param loops
	 */
	public static int playLoop(int index, float pitch, int priority, int loops) {
		float volume;

		// Right-left volume can be different; we use the same for both.
		volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Scales by the current music volume, e.g. 9 of 15 gives 0.6.
		volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Unboxing the map value throws NullPointerException for an index never added.
		int streamID = mSoundPool
				.play(mSoundPoolMap.get(index), volume, volume, priority, loops, pitch);
		mStreamMap.put(index, streamID);
		return streamID;
	}

	/**
	 * Stop the stream that a sound index last played.
	 * 
	 * @param index
	 */
	public static void stopSound(int index) {
		if (mStreamMap.containsKey(index))
			stopStream(mStreamMap.get(index));
	}

	public static void stopStream(int streamID) {
		mSoundPool.stop(streamID);
	}

	public static void pauseSound() {
		mSoundPool.autoPause();
	}

	public static void resumeSound() {
		mSoundPool.autoResume();
	}

	/**
	 * After this, initSounds must run again before any other call.
	 */
	public static void cleanup() {
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mContext = null;
		mAudioManager.unloadSoundEffects();
		_instance = null;
	}
}
