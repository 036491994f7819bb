/*
 * Stand-in for the Baidu push service: its settings. Debug mode has no effect here.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
	public static void enableDebugMode(Context context, boolean debug) {
	}
}
