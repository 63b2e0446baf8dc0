// Stand-in for Google Analytics for Android v2 (no registry serves it): an event goes to the log
// with its tracker's id and is sent nowhere.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String mTrackingId;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void trackEvent(String category, String action, String label, Long value) {
		Log.i("Tracker", mTrackingId + " " + category + " " + action + " " + label + " " + value);
	}
}
