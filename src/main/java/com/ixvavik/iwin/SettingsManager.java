package com.ixvavik.iwin;

import android.content.SharedPreferences;

/**
 * Holds the app's preferences, so settings such as "sound_toggle" outlive a restart.
 */
public class SettingsManager {
	private static SharedPreferences mPreferences;

	public static void setPreferences(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	public static SharedPreferences getPreferences() {
		return mPreferences;
	}

	public static void putValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
