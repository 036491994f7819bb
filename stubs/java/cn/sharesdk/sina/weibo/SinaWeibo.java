/*
 * Stand-in for the ShareSDK social sign-in/share service: the name of its Sina Weibo platform, used
 * with ShareSDK.getPlatform and compared with Platform.getName().
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
