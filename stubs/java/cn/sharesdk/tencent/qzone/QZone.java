/*
 * Stand-in for the ShareSDK social sign-in/share service: the name of its QZone platform, used
 * with ShareSDK.getPlatform and compared with Platform.getName().
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
