/*
 * Robolectric tests that drive the device-facing features end to end: the timed wallpaper show,
 * the lock screen, the home-screen widget, the upgrade check, the About and Help pages, and the
 * switch to the backup host. The Wallpapers shadow records every bitmap the app sets as the
 * wallpaper, and noWallpaper clears it before each test. firstHome must run before a test can
 * destroy the lock-screen service, because it stores that service's controller in the static
 * service field. Virtual time moves only when minutes or the main looper's idle calls advance it.
 * Work on background threads is awaited with waitFor from AppTest, and stays checks by real sleeps
 * that nothing changes.
 */
package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.OptionsFragment;
import com.peltevio.crossfit.util.MD5;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.appwidget.PWAPPWidgetConstant;
import com.peltevio.postwallpaper.appwidget.PWAppWidgetProvider;
import com.peltevio.pwhttp.UrlOperation;
import com.peltevio.pwhttp.XMLOperation;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peltevio.crossfit.fragment.WallpaperShowFragment;
import com.peltevio.crossfit.widget.MyLockView;
import com.peltevio.postwallpaper.service.LockScreenService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: device features (wallpaper show, lock screen, widget) and the app itself. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceJobsTest.Wallpapers.class)
public class DeviceJobsTest extends AppTest {

	/**
	 * Keeps the bitmap set as the device wallpaper. Robolectric's own ShadowWallpaperManager cannot load
	 * on SDK 35 (it names android.app.wallpaper.WallpaperDescription, an SDK 36 class).
	 */
	@Implements(WallpaperManager.class)
	public static class Wallpapers {
		/**
		 * Written on whichever thread calls setBitmap and read by the test thread, so it is
		 * volatile, which makes each new bitmap visible to the polling in waitFor and stays.
		 */
		static volatile Bitmap wallpaper;

		/**
		 * Only the four-argument overload is replaced. The crop hint, backup flag and target are
		 * ignored, and the full bitmap is kept by reference, so tests can compare it with == and
		 * read its pixels.
		 */
		@Implementation
		protected int setBitmap(Bitmap full, Rect hint, boolean backup, int which) {
			wallpaper = full;
			return 1;
		}
	}

	/**
	 * The field is static and outlives a test. Without this reset, a waitFor on wallpaper() !=
	 * null would pass at once on a bitmap left by an earlier test.
	 */
	@Before
	public void noWallpaper() {
		Wallpapers.wallpaper = null;
	}

	/**
	 * Set by firstHome from the intent the home screen started. Tests call destroy on it to check
	 * that a stopped service stops acting. Each firstHome call replaces it.
	 */
	private static org.robolectric.android.controller.ServiceController<LockScreenService> service;

	/** The first home screen, as a new user sees it: it starts LockScreenService. */
	private static MainActivity firstHome(User user) {
		// Committed synchronously before the activity is built, so the value is already stored
		// when setup runs the home screen's start-up code.
		context().getSharedPreferences("StartNum", 0).edit().putBoolean("firstStart", false).commit();
		com.peltevio.crossfit.config.Config.setUserInfo(context(), user);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric does not run started services; it only queues their intents. The test takes
		// the intent, checks that it targets LockScreenService, and builds the service from it.
		// Only create() is called, so onCreate runs and onStartCommand does not.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
		DeviceJobsTest.service = Robolectric.buildService(LockScreenService.class, service).create();
		return home;
	}

	/** Options, Wallpaper show. */
	private static WallpaperShowFragment wallpaperShow(MainActivity home) {
		// Reaches Options through the profile tab's menu, which the options helper below does.
		OptionsFragment options = options(home);
		options.getWallpaperShow().performClick();
		// shown runs pending fragment transactions first, so the fragment committed by the click
		// can already be found.
		return shown(options.getActivity(), WallpaperShowFragment.class);
	}

	/** A downloaded picture: the left half white, the right half the given colour. */
	private static void downloaded(String name, int right) throws Exception {
		// 200 by 100 pixels: columns 0 to 99 stay white and columns 100 to 199 get the colour.
		// Pixel (99, 50) is therefore the last white column next to the coloured half, and the
		// blur assertions rely on that. PNG is lossless, so the quality argument of 100 makes no
		// difference to the pixels.
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		Paint p = new Paint();
		p.setColor(right);
		new Canvas(b).drawRect(100, 0, 200, 100, p);
		try (FileOutputStream out = new FileOutputStream(new File(Dir.getImageDir(), name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static Bitmap wallpaper() {
		return Wallpapers.wallpaper;
	}

	/**
	 * Advances only the main looper's virtual clock and runs the tasks that fall due. Threads that
	 * the app starts keep running in real time, which is why waitFor and stays follow these calls.
	 */
	private static void minutes(long m) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(m));
	}

	/** No wallpaper thread sets another bitmap within two seconds. */
	private static void stays(Bitmap b) throws InterruptedException {
		// 20 checks 100 ms apart give two seconds of real time. Each check compares references, so
		// stays(null) asserts that nothing was set and stays(b) asserts that b was not replaced.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			assertTrue(wallpaper() == b);
		}
	}

	// At the chosen interval a downloaded picture becomes the wallpaper, blurred and dimmed as chosen.
	@Test
	public void wallpaperShowChangesWallpaperAtChosenInterval() throws Exception {
		downloaded("pw_1.png", Color.BLACK);
		WallpaperShowFragment show = wallpaperShow(firstHome(signUp(newName("show"))));
		show.getOpenWallpaperShow().performClick();
		assertTrue(show.getApplyBlur().isChecked());
		show.getTimeInterval().performClick();
		// Item 1 of the interval list is the three-hour choice, which the text asserted below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		show.getDimLevel().performClick();
		// Item 2 of the dim list is the one shown as "medium", which halves the brightness
		// according to the pixel checks that follow.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("3" + context().getString(R.string.interval_hour), show.getInterVal().getText().toString());
		assertEquals(context().getString(R.string.medium), show.getDim().getText().toString());

		minutes(24 * 60); // the service's first tick, at the interval it started with, loads the settings
		// The extra 30 seconds let anything posted by the first tick run. The next line then
		// proves that no picture is set until the new three-hour interval has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		stays(null);
		minutes(3 * 60);
		waitFor(() -> wallpaper() != null);
		Bitmap set = wallpaper();
		// Row 50 lies inside the white half. Its red value of 255, dimmed by half, gives about
		// 128, with a tolerance of 2.
		assertEquals(128, Color.red(set.getPixel(0, 50)), 2); // white dimmed by half
		// Column 99 is white, but the blur mixes in the black column beside it. Roughly half of
		// 255, about 128, dimmed by half again gives about 64, so the tolerance here is wider, at
		// 8.
		assertEquals(64, Color.red(set.getPixel(99, 50)), 8); // the black edge blurred in

		// Only pw_2 remains in the image directory, so the next change must show the blue picture.
		new File(Dir.getImageDir(), "pw_1.png").delete();
		downloaded("pw_2.png", Color.BLUE);
		// 170 minutes after the last change is still short of the three-hour interval, so the
		// wallpaper must not change yet. Ten more minutes reach 180 and trigger the change.
		minutes(170);
		stays(set);
		minutes(10);
		waitFor(() -> set != wallpaper());
		// At the white-blue edge the blue channel is 255 on both sides, so the blur leaves it at
		// 255 and only the dimming acts: 255 / 2 gives about 128.
		assertEquals(128, Color.blue(wallpaper().getPixel(99, 50)), 2);

		service.destroy(); // a stopped service changes the wallpaper no more
		Bitmap last = wallpaper();
		// A full interval passes without the service. The wallpaper staying the same proves that
		// the service's timer died with it.
		minutes(3 * 60);
		stays(last);
	}

	/** Drags the lock ring from its centre to the given point. */
	private static void drag(MyLockView v, float x, float y) {
		// The ring's centre as this test places it: horizontally at the middle of the view, and
		// vertically (width - 80) / 2 above the bottom edge. All three events share time 0 and
		// reach the view directly, without any layout or hit testing.
		float cy = v.getHeight() - (v.getWidth() - 80) / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, cy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Intent nextStarted() {
		// Pops the oldest started-activity intent, so each call consumes one intent; an empty
		// queue gives null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// With the lock screen on, screen-off shows the picture with time and date; the ring unlocks,
	// opens the camera or shares the picture.
	@Test
	public void lockScreenShowsPictureAndRingActs() throws Exception {
		downloaded("pw_1.png", Color.BLACK);
		WallpaperShowFragment show = wallpaperShow(firstHome(signUp(newName("lock"))));
		show.getOpenWallpaperShow().performClick();
		// Two daily ticks: the first loads the settings, as in the test above, and the wait below
		// is for the lock image file that a later tick writes.
		minutes(24 * 60);
		minutes(24 * 60);
		waitFor(() -> new File(Dir.getImageDir(), "lockimage").length() > 0);
		// Empties the started-activity queue, so the null asserted after screen-off can come only
		// from that broadcast.
		while (nextStarted() != null) {
		}
		context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, nextStarted()); // the lock screen is off

		// Turns the lock-screen option on. The same broadcast now opens LockScreenActivity.
		show.getLockWallpaperShow().performClick();
		context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = nextStarted();
		assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
		LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!lock.isFinishing());
		Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) lock.findViewById(R.id.lockimage))
				.getDrawable()).getBitmap();
		// 200 is the width of the downloaded picture, so the lock screen shows it unscaled.
		assertEquals(200, shown.getWidth());
		assertTrue(((TextView) lock.findViewById(R.id.tvTime)).getText().toString().matches("\\d\\d:\\d\\d"));
		// The date text is "yyyy-MM-dd weekday". The day is parsed from the first part and its
		// weekday name is checked against the second part.
		String[] date = ((TextView) lock.findViewById(R.id.tvDate)).getText().toString().split(" ");
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date[0]));
		int[] names = { R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
				R.string.thursday, R.string.friday, R.string.saturday };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array,
		// which starts at Sunday.
		assertEquals(context().getString(names[day.get(Calendar.DAY_OF_WEEK) - 1]), date[1]);

		MyLockView ring = (MyLockView) lock.findViewById(R.id.lockview);
		// Assumed ring geometry: with a width of 600, space is 100 and radius is (600 - 200) / 2 =
		// 200. The targets below lie 2 pixels inside the left, top and right ends of the ring.
		int w = ring.getWidth(), space = w / 6, radius = (w - 2 * space) / 2;
		float cy = ring.getHeight() - (w - 80) / 2f;
		// The left end starts the camera.
		drag(ring, space + 2, cy);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
		// The top end shares the lock image file as the stream extra.
		drag(ring, w / 2f, cy - radius + 2);
		Intent share = nextStarted();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(new File(Dir.getImageDir(), "lockimage").getPath(),
				((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(!lock.isFinishing());
		// The right end unlocks and finishes the activity. Sharing, checked just before, had to
		// leave it open.
		drag(ring, w - space - 2, cy);
		assertTrue(lock.isFinishing());

		service.destroy(); // a stopped service no longer opens the lock screen
		context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, nextStarted());
	}

	/** The profile tab's menu opens Options; returns it. */
	private static OptionsFragment options(MainActivity main) {
		// Tab 4 is the profile tab. Its UserDetailFragment is read from a static field of
		// MoreActivity.
		MoreActivity more = tab(main, 4);
		MoreActivity.userDetailFragment.getMore().performClick();
		return shown(more, OptionsFragment.class);
	}

	// A newer version offers the update at start and downloads it; the same version is the newest.
	@Test
	public void upgradeOfferedAtStartAndNewestFromOptions() throws Exception {
		// The upgrade record the app's check reads in this test. It is deleted in finally, so
		// later tests find none and get no offer at start.
		File published = new File("target/stub-upgrade.properties");
		try {
			// Version 2 is newer than the app's own. The features are separated by " | ", and the
			// offer shows them on separate lines joined with CRLF.
			Files.write(published.toPath(), "version=2\nversionName=1.1.0\nfeatures=Faster | Fixes\n"
					.getBytes(StandardCharsets.UTF_8));
			MainActivity main = startMain(signUp(newName("up")));
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(context().getString(R.string.new_version), shadowOf(offer).getTitle().toString());
			assertEquals("Faster\r\nFixes", shadowOf(offer).getMessage().toString());
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf((Activity) main).peekNextStartedActivity() != null
					&& "application/vnd.android.package-archive".equals(
							shadowOf((Activity) main).peekNextStartedActivity().getType()));
			Intent install = shadowOf((Activity) main).getNextStartedActivity();
			// The download is named after the MD5 of the version name, with ".apk" added, in the
			// download directory.
			File apk = new File(Dir.getDownload(), MD5.getMD5("1.1.0") + ".apk");
			assertEquals(apk.getPath(), install.getData().getPath());
			assertTrue(apk.isFile());

			// Version 1 is the app's own version, so the check reports that it is already the
			// newest.
			Files.write(published.toPath(), "version=1\nversionName=1.0.0\n".getBytes(StandardCharsets.UTF_8));
			ShadowToast.reset();
			OptionsFragment options = options(main);
			options.getCheckUpGrade().performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(context().getString(R.string.newest_already), ShadowToast.getTextOfLatestToast());
			// Leaving Options before the reply: the reply shows nothing.
			ShadowToast.reset();
			options.getCheckUpGrade().performClick();
			options.getActivity().getSupportFragmentManager().popBackStackImmediate();
			// Waits until no UpgradeThread is alive. Then the main looper is idled so that any
			// toast the finished thread posted would show; the null asserted afterwards proves the
			// reply was dropped once Options was gone.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getName().equals("com.peltevio.pwhttp.UpgradeThread")));
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			published.delete();
		}
	}

	private static String widgetText(int widget, int id) {
		// getViewFor gives the view that the shadow AppWidgetManager inflated from the widget's
		// remote views. Text read from it is whatever the provider last pushed.
		TextView t = (TextView) shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widget).findViewById(id);
		return t.getText().toString();
	}

	/** The widget's picture is in and its spinner gone. */
	private static boolean pictureShown(int widget) {
		View views = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widget);
		return ((android.widget.ImageView) views.findViewById(R.id.iv)).getDrawable() != null
				&& views.findViewById(R.id.iv).getVisibility() == View.VISIBLE
				&& views.findViewById(R.id.progressbar).getVisibility() == View.GONE;
	}

	/**
	 * The click posts work to the main looper, so it is idled to let the widget's handlers run
	 * before the caller looks again.
	 */
	private static void press(int widget, int id) {
		shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widget).findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The widget's settings button, then a source row and update in WidgetDialog. */
	private static void choose(int widget, int row) {
		press(widget, R.id.setting);
		// The settings button starts WidgetDialog. Its queued intent is popped and the dialog is
		// built from it.
		WidgetDialog source = Robolectric.buildActivity(WidgetDialog.class, nextStarted()).setup().get();
		source.findViewById(row).performClick();
		source.findViewById(R.id.update).performClick();
	}

	// The widget shows the chosen source, pages through it, sets and opens the shown picture; an
	// expired session opens the widget login, which refuses a wrong password.
	@Test
	public void widgetPagesSourceSetsOpensAndLogsIn() throws Exception {
		User author = signUp(newName("wa"));
		User fan = signUp(newName("wf"));
		downloaded("up.png", Color.BLACK);
		for (int i = 1; i <= 3; i++) {
			// XMLOperation is a shared singleton, so the author is set as its user for each post.
			// The fan then likes every picture, which gives the liked source exactly three
			// entries.
			XMLOperation.getInstance().setUser(author);
			java.util.concurrent.atomic.AtomicReference<com.peltevio.model.NewWallPaper> posted =
					new java.util.concurrent.atomic.AtomicReference<>();
			XMLOperation.getInstance().postWallpaper("widget " + i, new File(Dir.getImageDir(), "up.png"), "0",
					"0", "", new XMLOperation.getNewWallPaperWithProgressCallBack() {
						public void getWallPaper(com.peltevio.model.NewWallPaper w) {
							posted.set(w);
						}

						public void progress(int num) {
						}
					});
			waitFor(() -> posted.get() != null);
			String id = posted.get().getWallpapers().get(0).getId();
			// "1" is the value passed to like.
			UrlOperation.getInstance().likeWallPaper(fan.getUserId(), fan.getSessionId(), id, "1");
		}
		// The fan follows the author, so the following source used at the end has the author's
		// posts.
		UrlOperation.getInstance().attention(fan.getUserId(), fan.getSessionId(), author.getUserId(), "1");
		com.peltevio.crossfit.config.Config.setUserInfo(context(), fan);

		// Creating the widget runs the provider's update, which may start activities. The loop
		// then drains that queue.
		int widget = shadowOf(AppWidgetManager.getInstance(context())).createWidget(PWAppWidgetProvider.class,
				R.layout.layout_widget);
		while (nextStarted() != null) {
		}
		waitFor(() -> !widgetText(widget, R.id.description).isEmpty() && pictureShown(widget)); // added, on the default source
		choose(widget, R.id.r3); // liked
		// After switching to the liked source, the widget shows the entry at index 1 of the loaded
		// list. That description becomes first below, and index 2 becomes third.
		waitFor(() -> PWAPPWidgetConstant.Likewallpapers.size() == 3 && widgetText(widget, R.id.description)
				.equals(PWAPPWidgetConstant.Likewallpapers.get(1).getDescription()));
		String first = widgetText(widget, R.id.description);
		String third = PWAPPWidgetConstant.Likewallpapers.get(2).getDescription();
		press(widget, R.id.next);
		waitFor(() -> third.equals(widgetText(widget, R.id.description)));
		// Next on the last entry goes on to load a further page. The previous press and the wait
		// below let that load finish, then check that the third entry is shown again with its
		// picture.
		press(widget, R.id.next); // past the last
		press(widget, R.id.previous);
		waitFor(() -> !PWAPPWidgetConstant.likeWallpaperload); // the page past the last is in
		waitFor(() -> third.equals(widgetText(widget, R.id.description)) && pictureShown(widget));
		press(widget, R.id.previous);
		waitFor(() -> first.equals(widgetText(widget, R.id.description)));

		// the launcher builds the widget anew from the views it keeps (turned, restarted)
		shadowOf(AppWidgetManager.getInstance(context())).reconstructWidgetViewAsIfPhoneWasRotated(widget);
		// Tapping the picture opens MainActivity with the shown WallPaper as the serializable
		// extra "Wallpaper"; the rebuilt views must still carry it after the reconstruction above.
		press(widget, R.id.iv);
		Intent open = nextStarted();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first, ((WallPaper) open.getSerializableExtra("Wallpaper")).getDescription());
		// Both flags are cleared before the activity is built, so the start goes straight to the
		// feed, where the full-screen image fragment is searched for.
		context().getSharedPreferences("StartNum", 0).edit().putBoolean("firstStart", false).commit();
		com.peltevio.crossfit.config.Config.setHomeFirst(context(), false);
		MainActivity app = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		boolean opened = false;
		for (Fragment f : ((FeedActivity) app.getCurrentActivity()).getSupportFragmentManager().getFragments()) {
			opened |= f instanceof com.peltevio.crossfit.fragment.FullScreenImageFragment;
		}
		assertTrue(opened);
		press(widget, R.id.setwallpaper);
		waitFor(() -> wallpaper() != null);
		waitFor(() -> context().getString(R.string.setaswallpapersuccessfully).equals(ShadowToast.getTextOfLatestToast()));

		choose(widget, R.id.r1); // popular
		waitFor(() -> PWAPPWidgetConstant.popularWallpapers.size() > 1 && widgetText(widget, R.id.description)
				.equals(PWAPPWidgetConstant.popularWallpapers.get(1).getDescription()));
		downloaded("pw_2.png", Color.BLUE);
		choose(widget, R.id.r4); // local
		View local = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widget);
		waitFor(() -> PWAPPWidgetConstant.imageUrl.startsWith("file://") && local.findViewById(R.id.l).getVisibility() == View.GONE
				&& local.findViewById(R.id.iv).getVisibility() == View.VISIBLE);
		// Cleared because the liked picture was already set above. Otherwise the wait below could
		// match the old bitmap; width 200 marks the local pw_2 file.
		Wallpapers.wallpaper = null;
		press(widget, R.id.setwallpaper);
		waitFor(() -> wallpaper() != null && wallpaper().getWidth() == 200);

		// The fan's session ID is replaced by another user's. The following request is then
		// refused and the widget opens its login activity.
		User old = signUp(newName("wx")); // a session the server does not know for this user
		fan.setSessionId(old.getSessionId());
		com.peltevio.crossfit.config.Config.setUserInfo(context(), fan);
		choose(widget, R.id.r2); // following
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		AppWidgetActivity login = Robolectric.buildActivity(AppWidgetActivity.class, nextStarted()).setup().get();
		((android.widget.EditText) login.findViewById(R.id.userName)).setText(fan.getUserName());
		((android.widget.EditText) login.findViewById(R.id.userPwd)).setText("wrong123");
		login.findViewById(R.id.signin).performClick();
		// A user code of "0" on the shared XMLOperation marks the refused login. The login screen
		// must still be open afterwards.
		waitFor(() -> "0".equals(XMLOperation.getInstance().getUser().getCode())); // the refusal is in
		waitFor(() -> true);
		assertTrue(!login.isFinishing());
		((android.widget.EditText) login.findViewById(R.id.userPwd)).setText("secret123");
		login.findViewById(R.id.signin).performClick();
		// The correct password closes the login, and the widget then loads the following source.
		waitFor(() -> login.isFinishing());
		waitFor(() -> PWAPPWidgetConstant.Followingwallpapers.size() > 1 && widgetText(widget, R.id.description)
				.equals(PWAPPWidgetConstant.Followingwallpapers.get(1).getDescription()));
	}

	/** The fragment of the given class in the profile tab's container. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T shown(android.support.v4.app.FragmentActivity a, Class<T> cls) {
		a.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	// About shows the version and opens the legal pages and the vendor's page; Help pages to its
	// start button, which returns to Options.
	@Test
	public void aboutLegalPagesAndHelp() {
		MainActivity main = startMain(signUp(newName("about")));
		OptionsFragment options = options(main);
		MoreActivity more = (MoreActivity) options.getActivity();
		options.getAbout().performClick();
		View about = shown(more, com.peltevio.crossfit.fragment.AboutFragment.class).getView();
		// Only the first three characters are compared, so any version that starts with "1.0"
		// passes.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString().substring(0, 3));
		// Parallel arrays: link i must open WebViewActivity with url i as the "url" extra, and the
		// web view must load that same address.
		int[] links = { R.id.privacy, R.id.termsofuse, R.id.recommendWallpaperSky };
		String[] urls = { Constants.URL_PRIVACY, Constants.URL_TERMSOFUSER, Constants.URL_WALLPAPERSKY };
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			Intent page = nextStarted();
			assertEquals(urls[i], page.getStringExtra("url"));
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
			assertEquals(urls[i], shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		}
		about.findViewById(R.id.toGoogleplay).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		about.findViewById(R.id.back).performClick();

		options.getHelp().performClick();
		com.peltevio.crossfit.fragment.HelpFragment help = shown(more, com.peltevio.crossfit.fragment.HelpFragment.class);
		// Help hides the tab bar while it is shown, and the start button brings the bar back.
		assertEquals(View.GONE, main.getTabWidget().getVisibility());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) help.getView()
				.findViewById(R.id.viewPager);
		assertEquals(13, pager.getAdapter().getCount());
		// Jumps to the last of the 13 pages (index 12) without smooth scrolling. There the page
		// indicator is hidden.
		pager.setCurrentItem(12, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, help.getView().findViewById(R.id.point).getVisibility());
		View start = null;
		// The pager keeps neighbouring pages as children, so the loop keeps the visible start
		// button. If none were visible, start would stay null and the click would throw.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.start);
			start = b.getVisibility() == View.VISIBLE ? b : start;
		}
		start.performClick();
		assertEquals(null, shown(more, com.peltevio.crossfit.fragment.HelpFragment.class));
		assertEquals(View.VISIBLE, main.getTabWidget().getVisibility());
	}

	/** Waits for the host-switch dialog with the given message and presses one of its buttons. */
	private static void answerSwitch(String message, int button) {
		// Waits until the latest dialog is showing and its message view holds the expected text,
		// because the switch dialog appears only after the reported failure is handled.
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
						.findViewById(R.id.message)).getText().toString()));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A request thread's report of a read time-out, as XMLOperation's request threads send it. */
	private static void requestTimesOut() {
		// The private handler is read by reflection. Message code 11 and the bundle key
		// "expection" are the values the app's handler reads, with the key spelled as it is in the
		// app. The SocketTimeoutException makes this a read time-out.
		android.os.Handler h = org.robolectric.util.ReflectionHelpers.getField(XMLOperation.getInstance(), "mHandler");
		android.os.Message msg = h.obtainMessage(11);
		Bundle data = new Bundle();
		data.putSerializable("expection", new java.net.SocketTimeoutException("Read timed out"));
		msg.setData(data);
		msg.sendToTarget();
	}

	// Before any login (the widget's login screen opened in a fresh process) the switch works too.
	@Test
	public void switchToBackupHostBeforeLogin() {
		// No user has been signed in. The activity is only built so that a window exists for the
		// dialog.
		Robolectric.buildActivity(AppWidgetActivity.class).setup();
		requestTimesOut();
		answerSwitch(context().getString(R.string.if_server_down), R.id.button1);
		// Button 1 accepts the switch, and HOST then holds the backup host.
		assertEquals("http://www.backup-host.example/index.php?", Constants.HOST);
	}

	// A timed-out request offers the backup host; there write actions show the standby toast;
	// the probe of the main host offers the way back. (The time-out is reported as the request
	// threads report it: a real one needs the client's 15-30 s time-outs.)
	@Test
	public void switchToBackupHostAndBack() {
		MainActivity main = startMain(signUp(newName("host")));
		OptionsFragment options = options(main);
		String down = context().getString(R.string.if_server_down);
		requestTimesOut();
		// Button 2 declines, and the main host stays selected.
		answerSwitch(down, R.id.button2); // not now
		assertTrue(XMLOperation.isMainHost());
		requestTimesOut();
		answerSwitch(down, R.id.button1);
		assertEquals("http://www.backup-host.example/index.php?", Constants.HOST);
		// The derived URLs are rebuilt on the new host.
		assertTrue(Constants.URL_PRIVACY.startsWith(Constants.HOST));
		Intent welcome = nextStarted();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		ShadowToast.reset();
		// A write action on the backup host shows only the standby toast.
		options.getShareSetting().performClick();
		assertEquals(context().getString(R.string.standby_host_), ShadowToast.getTextOfLatestToast());

		// The message is the main-host-recovered prompt, compared exactly as the app shows it.
		answerSwitch("主服务器已修复,是否切换至主服务器", R.id.button1); // the probe reached the main host
		assertTrue(XMLOperation.isMainHost());
		// Accepting switches back, and the derived URLs are built on M_HOST again.
		assertTrue(Constants.URL_PRIVACY.startsWith(Constants.M_HOST));
	}
}
