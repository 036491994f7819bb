/*
 * Handles broadcasts from the push service by their action string. A message action forwards the
 * message text to MainActivity. A receive action parses the service's JSON response and registers
 * the returned user id and the app's language with the server through XMLOperation. A notification
 * click starts MainActivity with the notification's title, content and custom content copied into
 * the intent. Other actions are ignored.
 */
package com.peltevio.crossfit.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver
 */
public class PushMessageReceiver extends BroadcastReceiver {
    /** TAG to Log */
    public static final String TAG = PushMessageReceiver.class
            .getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs every incoming intent before dispatching on its action.
        Log.d(TAG, " intent: \r\n" + intent);
        if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.MESSAGE")) {
            // 获取消息内容
            String message = intent.getExtras().getString(
                    "message_string");
            // The message_string extra is passed on under the key "message" on a new intent aimed
            // at MainActivity.
            Intent responseIntent = new Intent("com.baiud.pushdemo.action.MESSAGE");
            responseIntent.putExtra("message", message);
            responseIntent.setClass(context, MainActivity.class);
            // A receiver's context is not an activity, so Android needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity from here.
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(responseIntent);
        } else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.RECEIVE")) {

            String method = intent.getStringExtra("method");

            // 用来标识请求的执行情况
            int errorCode = intent.getIntExtra("error_msg", 0);
            String content = "";
            // The content bytes are decoded with the platform default charset. If the extra is
            // absent, content stays "", the JSONObject constructor throws, and registration is
            // skipped.
            if (intent.getByteArrayExtra("content") != null) {
                content = new String(intent.getByteArrayExtra("content"));
            }
            Log.d(TAG, "onMessage: method : " + method);
            Log.d(TAG, "onMessage: result : " + errorCode);
            Log.d(TAG, "onMessage: content : " + content);
            try {
                JSONObject jsonContent = new JSONObject(content);
                JSONObject rParams = jsonContent
                        .getJSONObject("response_params");
                // These values are discarded, but getString throws JSONException when a key is
                // missing, so registration runs only when appid, channel_id and user_id are all
                // present.
                rParams.getString("appid");
                rParams.getString("channel_id");
                String user_id = rParams.getString("user_id");

                // The language sent with the user id is the string resource for the device's
                // current locale.
                String lang = context.getString(R.string.lang);
                XMLOperation.getInstance().registerFromServer(user_id,  lang);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.notification.CLICK")) {
            Log.d(TAG, "intent=" + intent.toUri(0));

            Log.d(TAG,
                    "EXTRA_EXTRA = "
                            + intent.getStringExtra("extra_extra_custom_content"));

            // The click is relayed on a new intent with the same action string, copying the three
            // notification extras into a bundle before starting MainActivity.
            Intent aIntent = new Intent();
            aIntent.setAction("com.baidu.android.pushservice.action.notification.CLICK");
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aIntent.setClass(context, MainActivity.class);

            // 获取消息的用户自定义内容
            String customStr = intent
                    .getStringExtra("extra_extra_custom_content");
            String title = intent.getStringExtra("notification_title");
            String content = intent.getStringExtra("notification_content");
            Bundle bundle = new Bundle();
            bundle.putString("extra_extra_custom_content", customStr);
            bundle.putString("notification_content", content);
            bundle.putString("notification_title", title);
            aIntent.putExtras(bundle);
            context.startActivity(aIntent);
        }
    }

}
