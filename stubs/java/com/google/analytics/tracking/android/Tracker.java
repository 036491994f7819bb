/*
 * Stand-in for the Google Analytics (v2) tracker: nothing is recorded or sent.
 */
package com.google.analytics.tracking.android;

public class Tracker {
	/**
	 * Google Analytics would queue an app-view hit here.
	 */
	public void sendView(String screenName) {
	}

	public void setSampleRate(double sampleRate) {
	}
}
