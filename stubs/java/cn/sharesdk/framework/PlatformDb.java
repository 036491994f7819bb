/*
 * Stand-in for the ShareSDK social sign-in/share service: the signed-in account's data of a
 * platform. All values are null when no account is signed in.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;
	private final String userName;
	private final String userIcon;
	private final String tokenSecret;

	PlatformDb(String userId, String userName, String userIcon, String tokenSecret) {
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.tokenSecret = tokenSecret;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
