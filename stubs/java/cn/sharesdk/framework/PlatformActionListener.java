/*
 * Stand-in for the ShareSDK social sign-in/share service: the listener the app implements to
 * receive the outcome of showUser, listFriend and share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	public void onComplete(Platform platform, int action, HashMap<String, Object> result);

	public void onError(Platform platform, int action, Throwable throwable);

	public void onCancel(Platform platform, int action);
}
