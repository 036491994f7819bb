/*
 * Keeps the current Activity in a static field that Config and other classes read. Setting it also
 * points the EasyTracker analytics tracker at that activity, applies WelcomeActivity's sample rate
 * and starts XMLOperation's host check.
 */
package com.peltevio.crossfit.config;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;

public class AppContext {
	private static Activity curActivity;

	public static Activity getCurActivity() {
		return curActivity;
	}

	public static void setCurActivity(Activity activity) {
		AppContext.curActivity = activity;
		EasyTracker.getInstance().setContext(activity);
	    WelcomeActivity.mTracker = EasyTracker.getTracker();
	    WelcomeActivity.mTracker.setSampleRate(WelcomeActivity.dSampleRate);
		XMLOperation.getInstance().startCheckCurrentHost();
	}
}
