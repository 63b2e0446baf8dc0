// Stand-in for Google Analytics for Android v2 (no registry serves it): it hands out trackers
// that write their events to the log and sends nothing anywhere.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private Tracker mDefaultTracker;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void setDefaultTracker(Tracker tracker) {
		mDefaultTracker = tracker;
	}

	public Tracker getDefaultTracker() {
		return mDefaultTracker;
	}
}
