/*
 * Runs account and settings jobs under Robolectric: sign-in, registration, logout, the first-start
 * tour and hints, password, profile and picture edits, social login and linking, push settings,
 * notification clicks and finding friends after sign-up. Tests create accounts through signUp and
 * drive real activities, using top for the fragment in the container, click, and next for the next
 * started intent. They check toasts, started intents, the user Config stores, and server replies
 * through UrlOperation and XMLOperation. Social accounts set with Platform.setAccount and
 * RecommendFragment.recommends are static, so the tests that use them clear them at start and end.
 */
package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.ChangePasswordFragment;
import com.peltevio.crossfit.fragment.LoginFragment;
import com.peltevio.crossfit.fragment.RecommendFragment;
import com.peltevio.crossfit.fragment.RegisterFindFriendFollowFragment;
import com.peltevio.crossfit.fragment.RegisterFindFriendFragment;
import com.peltevio.crossfit.fragment.RegisterFragment;
import com.peltevio.crossfit.fragment.UserDetailFragment;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.pwhttp.UrlOperation;
import com.peltevio.pwhttp.XMLOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs: start, account and settings. */
public class AccountJobsTest extends AppTest {

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup carries the activity through create, start and resume, so its views and fragments
		// are ready.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Fragment top(FragmentActivity a) {
		a.getSupportFragmentManager().executePendingTransactions();
		// The fragment now shown is the one occupying the container.
		return a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// The condition is already true; waitFor is called only for its own side effects after the
		// click.
		waitFor(() -> true);
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static String str(int id) {
		return context().getString(id);
	}

	/** Logged out, the profile tab opens the login screen. */
	private static WelcomeActivity openLogin() {
		MainActivity main = startMain(null);
		// Child tab 4 is the profile. With no user it starts WelcomeActivity, and that intent is
		// then started for real.
		main.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		Intent i = next(main);
		assertEquals(WelcomeActivity.class.getName(), i.getComponent().getClassName());
		return start(WelcomeActivity.class, i);
	}

	/** WelcomeActivity > LoginFragment, "Sign in". */
	@Test
	public void logInWithNameAndPassword() {
		User u = signUp(newName("lee"));
		WelcomeActivity w = openLogin();
		View v = top(w).getView();
		type(v, R.id.userName, u.getUserName());
		click(v, R.id.signin);
		// A name without a password starts nothing: no progress dialog and no toast.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		type(v, R.id.userPwd, "wrongpass1");
		click(v, R.id.signin);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(str(R.string.invalid_usernamepassword), ShadowToast.getTextOfLatestToast());
		// A wrong password gives its toast and starts no activity.
		assertNull(next(w));

		type(v, R.id.userPwd, "secret123");
		click(v, R.id.signin);
		waitFor(() -> w.isFinishing());
		Intent i = next(w);
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(u.getUserId(), Config.getUserInfo(context()).getUserId());
		// The plain password must not be among the stored preference values.
		assertFalse(context().getSharedPreferences("USERINFO", 0).getAll().containsValue("secret123"));
		startMain(null);
		tab(MainActivity.main, 0);
		assertEquals(4, (int) ReflectionHelpers.getField(FeedActivity.feedFragment, "curGroup"));
		assertEquals(u.getUserId(), XMLOperation.getInstance().getUser().getUserId());
	}

	/** Login screen "Register", fill the form, confirm the e-mail. */
	@Test
	public void registerOpensFindFriends() throws Exception {
		String taken = signUp(newName("kim")).getUserName();
		WelcomeActivity w = openLogin();
		click(top(w).getView(), R.id.register);
		Fragment f = top(w);
		View v = f.getView(), reg = v.findViewById(R.id.register);
		// a picture from the camera: it writes the file it was given and returns no data
		PostJobsTest.mediaStore();
		// Item 0 of the picture dialog is the camera. The test copies a picture to the file the
		// camera was given and returns no data, and the app must then pass that same uri to its
		// next started activity.
		pictureItem(v.findViewById(R.id.head), 0);
		Intent camera = next(w);
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(picture().getPath()), Paths.get(shot.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot, next(w).getData());
		type(v, R.id.input_name, "Kim Lo");
		type(v, R.id.input_username, taken);
		type(v, R.id.input_userpwd, "secret12");
		type(v, R.id.input_email, "kim@mail.example");
		assertTrue(reg.isClickable());
		// Each row breaks one field and keeps the rest valid: an empty username, a space, 23
		// characters, a 7-character password, and an e-mail with no dot after the @.
		String[][] wrong = { { "", "secret12", "kim@mail.example" },
				{ "kim lo", "secret12", "kim@mail.example" },
				{ "k1234567890123456789012", "secret12", "kim@mail.example" },
				{ "kimlo", "secret1", "kim@mail.example" },
				{ "kimlo", "secret12", "kim@mail" } };
		for (String[] x : wrong) {
			type(v, R.id.input_username, x[0]);
			type(v, R.id.input_userpwd, x[1]);
			type(v, R.id.input_email, x[2]);
			assertFalse(x[0] + x[1] + x[2], reg.isClickable());
		}
		type(v, R.id.input_email, "kim@mail.example");
		type(v, R.id.input_userpwd, "secret12");
		type(v, R.id.input_username, taken);
		// An empty display name alone also disables register.
		type(v, R.id.input_name, "");
		assertFalse(reg.isClickable());
		type(v, R.id.input_name, "Kim Lo");
		confirm(reg);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The server refuses the taken name, so the failure comes back as its toast.
		assertEquals(str(R.string.username_registered_by_others), ShadowToast.getTextOfLatestToast());

		String mine = newName("Kim");
		type(v, R.id.input_username, mine);
		confirm(reg);
		waitFor(() -> top(w) instanceof RegisterFindFriendFragment);
		User saved = Config.getUserInfo(context());
		// Config stores the name lower-cased.
		assertEquals(mine.toLowerCase(), saved.getUserName());
		assertTrue(XMLOperation.getInstance().checkLogin(saved));
	}

	private static void confirm(View register) {
		register.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	/** Profile tab, "more" (Options), "Log out", confirm. */
	@Test
	public void logOutEndsSessionAndClearsCaches() throws Exception {
		User u = signUp(newName("ola"));
		MainActivity main = startMain(u);
		// Per-user cache files written by the news tab's "you" view; logout must delete both.
		File[] caches = { new File(Dir.getCacheDir(), "following_" + u.getUserId() + ".xml"),
				new File(Dir.getCacheDir(), "you_" + u.getUserId() + ".xml") };
		click(top(tab(main, 3)).getView(), R.id.you);
		waitFor(() -> caches[0].exists() && caches[1].exists());
		MoreActivity more = tab(main, 4);
		click(top(more).getView(), R.id.more);
		click(top(more).getView(), R.id.logout);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// Logout finishes the main activity and starts the welcome screen. It empties the stored
		// session id, and the server then answers the old session as expired.
		waitFor(() -> main.isFinishing());
		assertEquals(WelcomeActivity.class.getName(), next(more).getComponent().getClassName());
		assertEquals("", Config.getUserInfo(context()).getSessionId());
		assertFalse(caches[0].exists() || caches[1].exists());
		assertTrue(UrlOperation.getInstance().userNews(u.getUserId(), u.getSessionId())
				.contains("Session Expired"));
	}

	/**
	 * The first start shows the tour; its start button leads to the tabs; each hint once (the
	 * user is signed in, as posting needs).
	 */
	@Test
	public void tourThenEachHintOnce() {
		User u = signUp(newName("tom"));
		// A first start with no intent opens the tour instead of the tabs.
		Activity first = start(MainActivity.class, null);
		HelpActivity help = start(HelpActivity.class, next(first));
		ViewPager pager = (ViewPager) help.findViewById(R.id.viewPager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		waitFor(() -> true);
		// The last child is taken as the page just shown. Its point indicator is hidden on the
		// final page.
		View page = pager.getChildAt(pager.getChildCount() - 1);
		assertEquals(View.GONE, help.findViewById(R.id.point).getVisibility());
		click(page, R.id.start);
		assertTrue(help.isFinishing());
		// The user is stored before the tabs start, because the post hint needs a signed-in user.
		Config.setUserInfo(context(), u);
		MainActivity main = start(MainActivity.class, next(help));
		tab(main, 1);
		start(CameraActivity.class, new Intent().setData(picture()));
		// Each hint appears once on the first run and never again on the second.
		assertEquals(Arrays.asList(R.drawable.hint_home, R.drawable.hint_explore, R.drawable.hint_post),
				hints(main));

		main = start(MainActivity.class, null);
		tab(main, 1);
		start(CameraActivity.class, new Intent().setData(picture()));
		assertEquals(Arrays.asList(), hints(main));
		assertTrue(main.getCurrentActivity() instanceof HotActivity);
	}

	/** The hint pictures of the activities started so far, in order. */
	private static List<Integer> hints(Activity a) {
		List<Integer> hints = new ArrayList<Integer>();
		// Each intent is put at the front because removal yields the newest first, so the list
		// ends in start order.
		for (Intent i; (i = next(a)) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(HintActivity.class.getName())) {
				hints.add(0, i.getIntExtra(HintActivity.HINT_INTENT_EXTRA, 0));
			}
		}
		return hints;
	}

	/** A picture on the device, as the editor hands it on. */
	private static Uri picture() {
		File f = new File(Dir.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 40 by 60 bitmap saved as PNG, rewritten into the same cache file on every call.
			Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return Uri.fromFile(f);
	}

	/** Own profile, "Edit profile", "Change password". */
	@Test
	public void changePassword() {
		User u = signUp(newName("max"));
		MoreActivity more = tab(startMain(u), 4);
		click(top(more).getView(), R.id.editProfile);
		click(top(more).getView(), R.id.editPassword);
		View v = top(more).getView(), save = v.findViewById(R.id.save);
		type(v, R.id.newpassword, "new1");
		v.findViewById(R.id.newpassword).requestFocus();
		// Moving focus away from a 4-character new password is enough to show the six-character
		// toast.
		v.findViewById(R.id.newpasswordagain).requestFocus();
		assertEquals(str(R.string.password_must_be_six_characters), ShadowToast.getTextOfLatestToast());
		type(v, R.id.newpasswordagain, "new1");
		// Save stays unclickable until the current password is filled in.
		assertFalse(save.isClickable());
		type(v, R.id.currentpassword, "secret123");
		assertTrue(save.isClickable());
		// Both cases are caught locally, each with its own toast and no request.
		String[][] caught = { { "newpass99", "newpass98", str(R.string.passwords_do_not_match) },
				{ "new1", "new1", str(R.string.password_must_be_six_characters) } };
		for (String[] x : caught) {
			type(v, R.id.newpassword, x[0]);
			type(v, R.id.newpasswordagain, x[1]);
			ShadowToast.reset();
			click(v, R.id.save);
			assertEquals(x[2], ShadowToast.getTextOfLatestToast());
		}
		type(v, R.id.currentpassword, "wrongpass1");
		type(v, R.id.newpassword, "newpass99");
		type(v, R.id.newpasswordagain, "newpass99");
		ShadowToast.reset();
		click(v, R.id.save);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A wrong current password is refused by the server with its toast.
		assertEquals(str(R.string.youroldpassworderror), ShadowToast.getTextOfLatestToast());
		type(v, R.id.currentpassword, "secret123");
		click(v, R.id.save);
		waitFor(() -> !(top(more) instanceof ChangePasswordFragment));
		// After the change the new password logs in and the old one does not.
		assertTrue(logsIn(u.getUserName(), "newpass99"));
		assertFalse(logsIn(u.getUserName(), "secret123"));
	}

	/** Logs in as the login screen does. */
	private static boolean logsIn(String name, String password) {
		XMLOperation.getInstance().setUser(name, password);
		AtomicReference<User> result = new AtomicReference<User>();
		XMLOperation.getInstance().login(user -> result.set(user));
		waitFor(() -> result.get() != null);
		// The callback only marks the reply. The answer is checkLogin on XMLOperation's current
		// user.
		return XMLOperation.getInstance().checkLogin(null);
	}

	/** Own profile, "Edit profile": name, bio, site and sex, "Save". */
	@Test
	public void editProfileShowsOnProfile() {
		User u = signUp(newName("eve"));
		MoreActivity more = tab(startMain(u), 4);
		UserDetailFragment profile = (UserDetailFragment) top(more);
		View v = editProfile(more);
		type(v, R.id.input_name, "Eve Ray");
		type(v, R.id.input_about, "Skies at night");
		type(v, R.id.input_webSites, "http://eve.example");
		click(v, R.id.input_sex);
		// Item 2 of the sex dialog is the one shown later as female.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		String email = ((TextView) v.findViewById(R.id.input_email)).getText().toString();
		// An e-mail without a dot makes the save fail: the form stays, and the profile keeps its
		// old name.
		type(v, R.id.input_email, "eve@mail");
		click(v, R.id.save);
		waitFor(() -> str(R.string.editfailed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(top(more) == profile || "Eve Ray".equals(profile.getName().getText().toString()));
		// With the original e-mail restored, the save returns to the profile, which shows the new
		// values.
		type(v, R.id.input_email, email);
		click(v, R.id.save);
		waitFor(() -> top(more) == profile);
		assertEquals("Eve Ray", profile.getName().getText().toString());
		assertEquals("Skies at night", profile.getSignature().getText().toString());
		assertEquals("http://eve.example", profile.getWebSites().getText().toString());

		v = editProfile(more);
		assertEquals(str(R.string.female), ((TextView) v.findViewById(R.id.input_sex)).getText().toString());
		type(v, R.id.input_about, "Skies by day");
		click(v, R.id.save);
		waitFor(() -> top(more) == profile);
		assertEquals("Skies by day", profile.getSignature().getText().toString());

		// A new main activity reloads the profile from the server, so the reopened form shows the
		// saved values.
		MoreActivity again = tab(startMain(u), 4);
		View last = editProfile(again);
		assertEquals("Eve Ray", ((TextView) last.findViewById(R.id.input_name)).getText().toString());
		assertEquals("Skies by day", ((TextView) last.findViewById(R.id.input_about)).getText().toString());
		assertEquals(str(R.string.female), ((TextView) last.findViewById(R.id.input_sex)).getText().toString());
		// a failing save the user leaves before its reply
		type(last, R.id.input_email, "eve@mail");
		click(last, R.id.save);
		// Leaving before the failing reply arrives. The form's save label must still return to its
		// idle text.
		again.getSupportFragmentManager().popBackStackImmediate();
		waitFor(() -> str(R.string.save).equals(((TextView) last.findViewById(R.id.save)).getText().toString()));
	}

	/** Opens "Edit profile" on the own profile and waits for the loaded form. */
	private static View editProfile(FragmentActivity more) {
		click(top(more).getView(), R.id.editProfile);
		View v = top(more).getView();
		// Child 1 of the switcher is the loaded form; child 0 is shown while it loads.
		waitFor(() -> ((ViewSwitcher) v.findViewById(R.id.switcher)).getDisplayedChild() == 1);
		return v;
	}

	/** Login screen, "forgot password" opens the reset page in the app's language. */
	@Test
	public void forgotPasswordOpensResetPage() throws Exception {
		WelcomeActivity w = openLogin();
		click(top(w).getView(), R.id.forgotpassword);
		Intent i = next(w);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		Uri page = i.getData();
		assertEquals(str(R.string.lang), page.getQueryParameter("lang"));
		assertEquals("reset", page.getQueryParameter("view"));
		// The reset page itself is fetched and must hold an e-mail input.
		assertTrue(UrlOperation.getInstance().getStringByUrl(page.toString(), "UTF-8").contains("name=\"email\""));
	}

	/** Login screen, Sina Weibo: no account, then an unbound one registers, then it logs in. */
	@Test
	public void socialLogin() throws Exception {
		Platform.clearAccounts();
		WelcomeActivity w = openLogin();
		click(top(w).getView(), R.id.weibo);
		// With no account set, the weibo login dialog closes again and the login screen stays.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(top(w) instanceof LoginFragment);

		AtomicReference<User> owner = new AtomicReference<User>();
		// Registers a throwaway user only to get an avatar url for the social account's picture.
		XMLOperation.getInstance().register("Pic", newName("pic"), "secret123", newName("pic") + "@mail.example",
				"10", new File(picture().getPath()), "", "", "0", user -> owner.set(user));
		waitFor(() -> owner.get() != null);
		String uid = newName("sw");
		Platform.setAccount(SinaWeibo.NAME, uid, "Sky Nick", owner.get().getAvatar(), "token");
		// XMLOperation's user is reset to an empty one before the social login.
		XMLOperation.getInstance().setUser(new User());
		click(top(w).getView(), R.id.weibo);
		// An account bound to no user leads to registration, prefilled with the nickname and with
		// the head picture saved.
		waitFor(() -> top(w) instanceof RegisterFragment);
		View v = top(w).getView();
		assertEquals("Sky Nick", ((TextView) v.findViewById(R.id.input_name)).getText().toString());
		assertTrue(new File(Dir.getHeadDir(), "head").length() > 0);
		String name = newName("sky");
		type(v, R.id.input_username, name);
		type(v, R.id.input_userpwd, "secret123");
		type(v, R.id.input_email, name + "@mail.example");
		confirm(v.findViewById(R.id.register));
		waitFor(() -> top(w) instanceof RegisterFindFriendFragment);
		String id = Config.getUserInfo(context()).getUserId();
		// After registration the server holds an http avatar for the new user.
		assertTrue(info(Config.getUserInfo(context())).matches("(?s).*<Avatar>http[^<]+</Avatar>.*"));

		// With the cache cleared, the now bound account logs straight in as the same user.
		Config.getInstance().clearCache();
		WelcomeActivity again = openLogin();
		click(top(again).getView(), R.id.weibo);
		waitFor(() -> again.isFinishing());
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
		assertEquals(id, Config.getUserInfo(context()).getUserId());

		// the login screen as a fresh process's first screen, no local user yet
		ReflectionHelpers.setStaticField(XMLOperation.class, "mLoginManager", null);
		Config.getInstance().clearCache();
		WelcomeActivity first = start(WelcomeActivity.class, new Intent(context(), WelcomeActivity.class));
		click(top(first).getView(), R.id.weibo);
		waitFor(() -> first.isFinishing());
		assertEquals(id, Config.getUserInfo(context()).getUserId());
		Platform.clearAccounts();
	}

	/** Options, "Push notification settings": choices are stored and shown again. */
	@Test
	public void pushSettingsShownAgain() {
		User u = signUp(newName("pia"));
		MoreActivity more = tab(startMain(u), 4);
		click(top(more).getView(), R.id.more);
		View v = pushSettings(more);
		int[] picks = { R.id.likenotification_off, R.id.commentnotification_follow, R.id.subscribenotification_off };
		for (int id : picks) {
			click(v, id);
		}
		// Back saves the choices. PushLike turning 0 on the server shows the request arrived.
		click(v, R.id.back);
		waitFor(() -> UrlOperation.getInstance().getPushConfig(u.getUserId(), u.getSessionId())
				.contains("<PushLike>0</PushLike>"));
		v = pushSettings(more);
		// Reopening loads the stored choices, so each pick is checked and its sibling is not.
		for (int id : picks) {
			assertTrue(((CompoundButton) v.findViewById(id)).isChecked());
		}
		assertFalse(((CompoundButton) v.findViewById(R.id.likenotification_everyone)).isChecked());
	}

	private static View pushSettings(FragmentActivity more) {
		click(top(more).getView(), R.id.push_notification_settings);
		View v = top(more).getView();
		// Child 1 is shown once the settings have loaded.
		waitFor(() -> ((ViewSwitcher) v.findViewById(R.id.viewSwitcher)).getDisplayedChild() == 1);
		return v;
	}

	/**
	 * A notification click opens the news tab and the user it names. (The popup of new counts
	 * is not checked.)
	 */
	@Test
	public void notificationOpensNews() {
		User u = signUp(newName("nia"));
		follow(u, newName("fan"));
		MainActivity first = startMain(u);
		click(top(tab(first, 3)).getView(), R.id.you);
		File seen = new File(Dir.getCacheDir(), "you_" + u.getUserId() + ".xml");
		// The you_ cache is written once the first follower is seen, before the two later follows.
		waitFor(() -> seen.exists());
		String fan = newName("fan");
		follow(u, fan);
		follow(u, newName("fan"));
		// Sends the push library's notification click broadcast, naming one of the new followers.
		context().sendBroadcast(new Intent("com.baidu.android.pushservice.action.notification.CLICK")
				.setPackage(context().getPackageName()).putExtra("notification_content", fan + " follows you")
				.putExtra("extra_extra_custom_content", "{type:'3',username:'" + fan + "',wid:'0'}"));
		waitFor(() -> true);
		// The broadcast starts MainActivity. It must open on tab 3 with that follower's page and
		// the news fragment on tab 2.
		MainActivity main = start(MainActivity.class, next(first));
		assertEquals(3, main.getTabHost().getCurrentTab());
		UserDetailFragment page = (UserDetailFragment) top((FragmentActivity) main.getCurrentActivity());
		waitFor(() -> fan.equalsIgnoreCase(page.getTitle().getText().toString()));
		assertEquals(2, NewsActivity.newsFragment.curTab);
	}

	/** A new user follows the given one. */
	private static void follow(User u, String fan) {
		signUp(fan);
		AtomicReference<Boolean> done = new AtomicReference<Boolean>();
		XMLOperation.getInstance().attention(u.getUserId(), "1", new XMLOperation.SuccessfulCallback() {
			public void onSuccess(boolean ok) {
				// The reply's result is stored, so null means no reply yet.
				done.set(ok);
			}
		});
		waitFor(() -> done.get() != null);
	}

	/** Own profile, tap the picture: one from the library, cropped, then "remove". */
	@Test
	public void changeAndRemoveProfilePicture() throws Exception {
		User u = signUp(newName("pat"));
		MoreActivity more = tab(startMain(u), 4);
		ImageView head = (ImageView) top(more).getView().findViewById(R.id.head);
		// Item 2 is the library pick. The crop result is returned after the picture is copied to
		// the crop's output file.
		pictureItem(head, 2);
		Intent pick = next(more);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(more).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
		Intent crop = next(more);
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get(picture().getPath()), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(more).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", 1));
		// Config's avatar becomes the local file at once, while the server stores an http url.
		waitFor(() -> Config.getUserInfo(context()).getAvatar().startsWith("file://"));
		assertTrue(info(u).matches("(?s).*<Avatar>http[^<]+</Avatar>.*"));

		// Item 0 removes the picture: the server's avatar empties and the head shows the anonymous
		// drawable.
		pictureItem(head, 0);
		waitFor(() -> info(u).contains("<Avatar></Avatar>"));
		waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() == R.drawable.profile_anonymous_user);
	}

	private static void pictureItem(View head, int position) {
		head.performClick();
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// The position doubles as the item id.
		items.performItemClick(null, position, position);
	}

	private static String info(User u) throws Exception {
		return UrlOperation.getInstance().searchUserByName(u.getUserId(), u.getSessionId(), u.getUserName());
	}

	/** Options, "Sharing settings": link Sina Weibo and Facebook, fail on QZone, unlink Sina. */
	@Test
	public void linkAndUnlinkSocialAccounts() {
		Platform.clearAccounts();
		String sina = newName("s"), fb = newName("f");
		Platform.setAccount(SinaWeibo.NAME, sina, "Sun", "", "t1");
		Platform.setAccount(Facebook.NAME, fb, "Sun", "", "t2");
		User u = signUp(newName("sun"));
		MoreActivity more = tab(startMain(u), 4);
		click(top(more).getView(), R.id.more);
		click(top(more).getView(), R.id.sharingsetting);
		View v = top(more).getView();
		click(v, R.id.sina);
		click(v, R.id.facebook);
		// Profile ids "1" and "2" are the ones boundTo uses for Sina and Facebook; both must log
		// in as this user.
		waitFor(() -> u.getUserId().equals(boundTo("1", sina)) && u.getUserId().equals(boundTo("2", fb)));
		Drawable unchecked = ((TextView) v.findViewById(R.id.tencent)).getCompoundDrawables()[0];
		int toasts = ShadowToast.shownToastCount();
		// With no account set, the tencent tap only shows one toast and keeps the unchecked
		// drawable.
		click(v, R.id.tencent);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertSame(unchecked, ((TextView) v.findViewById(R.id.tencent)).getCompoundDrawables()[0]);

		click(v, R.id.sina);
		// Unlinking asks for confirmation. Afterwards only the Sina binding and the platform's
		// validity go, and Facebook stays bound.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> boundTo("1", sina) == null);
		assertFalse(ShareSDK.getPlatform(more, SinaWeibo.NAME).isValid());
		assertEquals(u.getUserId(), boundTo("2", fb));
		Platform.clearAccounts();
	}

	/** The user a social account logs in as, through the app's social login; null if none. */
	private static String boundTo(String profileId, String uid) {
		AtomicReference<User> result = new AtomicReference<User>();
		XMLOperation.getInstance().socialLogin(profileId, uid, user -> result.set(user));
		waitFor(() -> result.get() != null);
		// Null unless checkLogin accepts the user the reply carried.
		return XMLOperation.getInstance().checkLogin(result.get()) ? result.get().getUserId() : null;
	}

	/** After sign-up: Facebook friends, skip Sina and contacts (asked), suggested users, Done. */
	@Test
	public void findFriendsAfterSignUp() {
		Platform.clearAccounts();
		RecommendFragment.recommends = null;
		User friend = signUp(newName("fred"));
		String fbFriend = newName("fb");
		AtomicReference<Boolean> bound = new AtomicReference<Boolean>();
		// Binds a Facebook uid to the friend's account, so the new user's Facebook friend list can
		// find the friend.
		XMLOperation.getInstance().bind("2", fbFriend, "t", "secret123", new XMLOperation.SuccessfulCallback() {
			public void onSuccess(boolean ok) {
				bound.set(ok);
			}
		});
		waitFor(() -> bound.get() != null);
		AtomicReference<Object> posted = new AtomicReference<Object>();
		XMLOperation.getInstance().postWallpaper("sky", new File(picture().getPath()), "", "", "",
				new XMLOperation.getNewWallPaperWithProgressCallBack() {
					public void getWallPaper(NewWallPaper wallpaper) {
						posted.set(wallpaper == null ? "failed" : wallpaper);
					}

					public void progress(int num) {
					}
				});
		waitFor(() -> posted.get() != null);
		// The new user's Facebook account lists the bound uid as a friend.
		Platform.setAccount(Facebook.NAME, newName("fb"), "Me", "", "t", fbFriend);
		WelcomeActivity w = openLogin();
		click(top(w).getView(), R.id.register);
		View v = top(w).getView();
		String name = newName("ann");
		type(v, R.id.input_name, "Ann");
		type(v, R.id.input_username, name);
		type(v, R.id.input_userpwd, "secret123");
		type(v, R.id.input_email, name + "@mail.example");
		confirm(v.findViewById(R.id.register));
		waitFor(() -> top(w) instanceof RegisterFindFriendFragment);
		// findType is static and chooses the Facebook search for the find step.
		RegisterFindFriendFragment.findType = RegisterFindFriendFragment.FACEBOOK;

		// the result screen's own Facebook call fails: back to this step
		top(w).getView().findViewById(R.id.find).performClick();
		// Steps the looper one task at a time until the result screen is added. Clearing the
		// accounts before its own Facebook call makes that call fail, and the app returns to the
		// find step.
		while (!(top(w) instanceof RegisterFindFriendFollowFragment)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Platform.clearAccounts();
		waitFor(() -> true);
		assertTrue(top(w) instanceof RegisterFindFriendFragment);
		Platform.setAccount(Facebook.NAME, newName("fb"), "Me", "", "t", fbFriend);

		click(top(w).getView(), R.id.find);
		waitFor(() -> top(w) instanceof RegisterFindFriendFollowFragment);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) top(w).getView().findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null);
		List<UserInfo> found = ReflectionHelpers.getField(list.getAdapter(), "users");
		assertTrue(found.stream().anyMatch(f -> f.getUserid().equals(friend.getUserId())));
		// The first next leaves the results. The two steps after that each ask for confirmation
		// before they move on.
		click(top(w).getView(), R.id.next);
		for (int step = 0; step < 2; step++) {
			click(top(w).getView(), R.id.next);
			assertTrue(top(w) instanceof RegisterFindFriendFragment);
			ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
			waitFor(() -> true);
		}
		assertTrue(top(w) instanceof RecommendFragment);
		waitFor(() -> RecommendFragment.recommends != null);
		List<String> following = new ArrayList<String>();
		// "done" is appended after the users, so the wait knows the reply arrived.
		XMLOperation.getInstance().getFollowing(Config.getUserInfo(context()).getUserId(), "1", "100", users -> {
			users.forEach(f -> following.add(f.getUserid()));
			following.add("done");
		});
		waitFor(() -> following.contains("done"));
		assertTrue(following.contains(friend.getUserId()));
		// Every recommended user, like the Facebook friend, is already followed.
		RecommendFragment.recommends.forEach(r -> assertTrue(following.contains(r.getUserid())));
		click(top(w).getView(), R.id.done);
		// Done finishes the welcome screen and starts MainActivity.
		assertTrue(w.isFinishing());
		assertEquals(MainActivity.class.getName(), next(w).getComponent().getClassName());
		Platform.clearAccounts();
		RecommendFragment.recommends = null;
	}
}
