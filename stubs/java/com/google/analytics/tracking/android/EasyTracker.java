/*
 * Stand-in for the Google Analytics (v2) EasyTracker: hands out one tracker that does nothing.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	/**
	 * Ignored here, while Google Analytics reads its analytics.xml settings through it.
	 */
	public void setContext(Context context) {
	}
}
