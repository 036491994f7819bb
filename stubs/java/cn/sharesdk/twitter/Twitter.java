/*
 * Stand-in for the ShareSDK social sign-in/share service: the name of its Twitter platform, used
 * with ShareSDK.getPlatform and compared with Platform.getName().
 */
package cn.sharesdk.twitter;

public class Twitter {
	public static final String NAME = "Twitter";
}
