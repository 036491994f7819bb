/*
 * Stand-in for the ShareSDK social sign-in/share service: the name of its Facebook platform, used
 * with ShareSDK.getPlatform and compared with Platform.getName().
 */
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
