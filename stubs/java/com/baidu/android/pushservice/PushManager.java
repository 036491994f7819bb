/*
 * Stand-in for the Baidu push service. No outside service is reached and no message is ever
 * pushed. startWork answers at once with a successful "bind" result, sent as the push service's
 * RECEIVE broadcast to the app's own package, carrying a user id and channel id made once per
 * install and kept in SharedPreferences.
 */
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class PushManager {
	private static final String PREFS = "pushservice_standin";

	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains("user_id")) {
			Random random = new Random();
			prefs.edit().putString("user_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.putString("channel_id", String.valueOf(random.nextLong() & Long.MAX_VALUE))
					.commit();
		}
		try {
			JSONObject params = new JSONObject();
			params.put("appid", apiKey);
			params.put("channel_id", prefs.getString("channel_id", ""));
			params.put("user_id", prefs.getString("user_id", ""));
			JSONObject content = new JSONObject();
			content.put("response_params", params);

			Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
			intent.setPackage(context.getPackageName());
			intent.putExtra("method", "bind");
			intent.putExtra("error_msg", 0);
			intent.putExtra("content", content.toString().getBytes());
			context.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void activityStarted(Activity activity) {
	}
}
