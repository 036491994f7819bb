/*
 * Drives the app from its manifest launcher through the tour to the tabbed screen. follow turns
 * the intent an activity started into a fully set-up activity, show prints the visible text and
 * draws the window into a PNG, and visible collects the views for both show and the click step.
 * The main looper is idled after paging and after following, so posted work has run before the
 * screen is read.
 */
package com.peltevio.postwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity from the manifest the way a user starts the app, prints
 * what its screens show and saves pictures of them (target/start-tour.png, target/start.png).
 * Run only by the README's start command; it asserts nothing.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Activity screen = follow(launcher);
		show("tour", screen, "target/start-tour.png");

		// The tour's start button is on its last page.
		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
		// Jumps straight to the last page with no smooth scroll; the idle below lets the pager lay
		// that page out so its button is attached and visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Only views reached through visible parents are checked, so a start button on a hidden
		// page is not clicked.
		for (View start : visible(screen.getWindow().getDecorView(), new java.util.ArrayList<View>())) {
			if (start.getId() == R.id.start) {
				start.performClick();
			}
		}
		screen = follow(screen);
		shadowOf(Looper.getMainLooper()).idle();
		show("tabs", screen, "target/start.png");
	}

	/** The activity that the given one started, started in turn. */
	private static Activity follow(Activity from) throws Exception {
		// A start made from the activity is recorded on its own shadow, and a start made through
		// the application context is recorded on the application's shadow, so both are checked. If
		// neither has one, the same activity is returned and shown again.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			return from;
		}
		return Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	private static void show(String name, Activity activity, String png) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
		for (View v : visible(root, new java.util.ArrayList<View>())) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println("  " + ((TextView) v).getText());
			}
		}
		// The size comes from the decor view; a width or height of zero makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  picture: " + png);
	}

	/**
	 * Walks depth-first, parents before children. A view that is not VISIBLE is skipped together
	 * with its whole subtree, so a GONE page hides every button inside it.
	 */
	private static java.util.List<View> visible(View view, java.util.List<View> found) {
		if (view.getVisibility() != View.VISIBLE) {
			return found;
		}
		found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visible(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}
}
