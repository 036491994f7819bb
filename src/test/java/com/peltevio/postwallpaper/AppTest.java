/*
 * Base for the Robolectric job tests: it resets the app's static state before each test and drains
 * late main-looper work after it. It also provides helpers that register users and start the
 * launcher through the app's own code. freshDevice nulls the singletons and screen statics, then
 * writes the Constants URL fields back to the values recorded on the first run. A test usually
 * calls signUp, then startMain, then tab. waitFor pumps the main looper between checks so that
 * replies from background threads get delivered.
 */
package com.peltevio.postwallpaper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import cn.sharesdk.framework.Platform;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.fragment.NewsFragment;
import com.peltevio.crossfit.fragment.RecommendFragment;
import com.peltevio.model.User;
import com.peltevio.pwhttp.XMLOperation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the job tests: a device with mounted storage (TestPostWallPaperApplication), the app's
 * singletons fresh for each test,
 * and the replacement server (stubs/server) reached through the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Shared by all tests, so two names made in the same millisecond still differ.
	 */
	private static final AtomicInteger names = new AtomicInteger();
	/**
	 * Static, so it outlives each test. The first freshDevice call records every non-final
	 * Constants field, and later calls restore the recorded values.
	 */
	private static final Map<String, Object> urls = new HashMap<String, Object>();

	@Before
	public void freshDevice() throws Exception {
		// Clears state left in static fields by an earlier test, because Robolectric reuses the
		// same class statics between tests.
		ReflectionHelpers.setStaticField(Config.class, "mConfig", null);
		ReflectionHelpers.setStaticField(XMLOperation.class, "mLoginManager", null);
		ReflectionHelpers.setStaticField(AppContext.class, "curActivity", null);
		MainActivity.urls.clear();
		FeedActivity.feedFragment = null;
		MoreActivity.userDetailFragment = null;
		HotActivity.popularFragment = null;
		Config.waterMask = null;
		NewsFragment.newLists = null;
		// the crop hint was seen (its 3 s timer would outlive the test)
		context().getSharedPreferences("firstCrop", Context.MODE_PRIVATE).edit().putBoolean("firstCrop", false).commit();
		// the URLs as a fresh process has them (a test may have switched host)
		for (Field f : Constants.class.getFields()) {
			// Final fields are skipped: Field.set on a static final field throws
			// IllegalAccessException.
			if (!Modifier.isFinal(f.getModifiers())) {
				// A field is recorded the first time it is seen. After that it is reset, so a host
				// switched in one test reverts in the next.
				if (urls.containsKey(f.getName())) {
					f.set(null, urls.get(f.getName()));
				} else {
					urls.put(f.getName(), f.get(null));
				}
			}
		}
	}

	/** Lets replies still under way land while this test's screens exist, not in the next test. */
	@After
	public void settle() throws InterruptedException {
		// Thirty rounds of 50 ms give background threads about 1.5 s to post their replies before
		// the test's screens are gone.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException e) {
				// a late reply to a screen the test has left
			}
		}
		// Runs after the drain, so late callbacks cannot bring the accounts or recommendations
		// back.
		Platform.clearAccounts();
		RecommendFragment.recommends = null;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: replies arrive from background threads. */
	public static void waitFor(Callable<Boolean> condition) {
		// Deadline of 60 s. On timeout the loop ends and fail() reports it.
		long end = System.currentTimeMillis() + 60000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				// Boolean.TRUE.equals treats a null result as not yet.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The short sleep lets background threads run between looper drains.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition or the sleep become an AssertionError, so the test
			// fails instead of erroring.
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** A user name the server has not seen: letters, digits, at most 21 characters. */
	public static String newName(String prefix) {
		// Example: prefix "fa", a clock of 12345678 ms mod 10^8 and counter 3 give "fa123456783".
		// The 21-character limit holds only for short prefixes and counters.
		return prefix + (System.currentTimeMillis() % 100000000) + names.incrementAndGet();
	}

	/** Registers a user through the app's own XMLOperation.register, as the sign-up screen does. */
	public static User signUp(String userName) {
		final AtomicReference<User> result = new AtomicReference<User>();
		XMLOperation.getInstance().register(userName, userName, "secret123", userName + "@mail.example",
				"6", null, "", "", "0", new XMLOperation.registerCallBack() {
					@Override
					public void register(User user) {
						// A null user is turned into an empty User so that waitFor still ends. The
						// assert below then fails on its missing session id, naming the user.
						result.set(user == null ? new User() : user);
					}
				});
		waitFor(() -> result.get() != null);
		assertNotNull("registered " + userName, result.get().getSessionId());
		return result.get();
	}

	/** Starts the launcher past the first-run tour and hints, logged in as the given user (or out). */
	public static MainActivity startMain(User user) {
		Context c = context();
		// Written before the activity is built so that its creation already reads the first-run
		// flags as done.
		c.getSharedPreferences("StartNum", Context.MODE_PRIVATE).edit().putBoolean("firstStart", false).commit();
		Config.setHomeFirst(c, false);
		if (user != null) {
			Config.setUserInfo(c, user);
		}
		// setup() runs create, start and resume. The idle then runs the work those steps posted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The activity of the current tab, as MainActivity's TabHost created it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(MainActivity main, int index) {
		// Switching the tab creates that tab's activity. The idle lets its posted work run before
		// the activity is returned.
		main.getTabHost().setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getCurrentActivity();
	}
}
