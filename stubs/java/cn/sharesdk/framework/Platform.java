/*
 * Stand-in for the ShareSDK social sign-in/share service: one social platform (Sina Weibo,
 * Facebook, Twitter, QZone). No outside service is reached. By default there is no account to
 * sign in with, so showUser, listFriend and share report onError and isValid() stays false.
 * A test may register the account that signs in when asked (setAccount); showUser, listFriend and
 * share then sign it in and report onComplete. removeAccount() signs it out again.
 * Reports are posted to the main thread and reach the listener set when they run.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

public class Platform {
	private static final int ACTION_USER_INFOR = 1;
	private static final int ACTION_FRIEND_LIST = 2;
	private static final int ACTION_SHARE = 3;

	/** The last content shared, by platform name; for tests. */
	public static final HashMap<String, ShareParams> shared = new HashMap<String, ShareParams>();

	/** Test-registered accounts, by platform name. */
	private static final HashMap<String, Account> accounts = new HashMap<String, Account>();

	private static class Account {
		String userId;
		String userName;
		String userIcon;
		String tokenSecret;
		String[] friendIds;
		boolean signedIn;
	}

	/** The content of one share. */
	public static class ShareParams {
		public String text;
		public String title;
		public String titleUrl;
		public String imagePath;
		public String site;
		public String siteUrl;
	}

	private final String name;
	private PlatformActionListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	Platform(String name) {
		this.name = name;
	}

	/**
	 * For tests only: registers the account that signs in on this platform when the app asks
	 * (showUser, listFriend, share). It is not signed in until then.
	 */
	public static void setAccount(String platformName, String userId, String userName,
			String userIcon, String tokenSecret, String... friendIds) {
		Account account = new Account();
		account.userId = userId;
		account.userName = userName;
		account.userIcon = userIcon;
		account.tokenSecret = tokenSecret;
		account.friendIds = friendIds;
		accounts.put(platformName, account);
	}

	/** For tests only: forgets every registered account. */
	public static void clearAccounts() {
		accounts.clear();
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		Account account = accounts.get(name);
		return account != null && account.signedIn;
	}

	public PlatformDb getDb() {
		Account account = accounts.get(name);
		if (account == null || !account.signedIn) {
			return new PlatformDb(null, null, null, null);
		}
		return new PlatformDb(account.userId, account.userName, account.userIcon,
				account.tokenSecret);
	}

	/** Signs the account out. A registered account can sign in again. */
	public void removeAccount() {
		Account account = accounts.get(name);
		if (account != null) {
			account.signedIn = false;
		}
	}

	/** Signs in and reports onComplete with an empty map; the app reads the user from getDb(). */
	public void showUser(String account) {
		report(ACTION_USER_INFOR, new HashMap<String, Object>());
	}

	/**
	 * Signs in and reports the friends' ids as a list of maps with "id", under "users" (read
	 * through Gson as SinaModel) and under "data" (read by the Facebook search). The count and
	 * page are ignored.
	 */
	public void listFriend(int count, int page, String account) {
		Account registered = accounts.get(name);
		String[] friendIds = registered == null ? new String[0] : registered.friendIds;
		ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
		for (String id : friendIds) {
			HashMap<String, Object> friend = new HashMap<String, Object>();
			friend.put("id", id);
			friends.add(friend);
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("users", friends);
		result.put("data", friends);
		report(ACTION_FRIEND_LIST, result);
	}

	/** Signs in and reports onComplete with an empty map; nothing is sent anywhere (see shared). */
	public void share(ShareParams params) {
		shared.put(name, params);
		report(ACTION_SHARE, new HashMap<String, Object>());
	}

	private void report(final int action, final HashMap<String, Object> result) {
		// Reports run on the main thread here, but ShareSDK itself calls the listener on a worker
		// thread, so a listener that passes here may still run off the main thread on a device.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Account account = accounts.get(name);
				if (account != null) {
					account.signedIn = true;
				}
				if (listener == null) {
					return;
				}
				if (account != null) {
					listener.onComplete(Platform.this, action, result);
				} else {
					listener.onError(Platform.this, action,
							new Throwable(name + ": no account to sign in with"));
				}
			}
		});
	}
}
