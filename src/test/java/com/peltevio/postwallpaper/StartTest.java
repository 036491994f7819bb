/*
 * Checks both starts of MainActivity: on the first start it hands over to HelpActivity and
 * finishes, and once the first-start flag is cleared it builds its five tabs with the feed tab
 * current.
 */
package com.peltevio.postwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.peltevio.crossfit.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTourThenTabs() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Intent tour = shadowOf((android.app.Activity) first.get()).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), tour.getComponent().getClassName());
		assertTrue(first.get().isFinishing());

		// Clears the first-start flag through the finished activity, so the next MainActivity
		// built in this test skips the tour.
		Config.getInstance().setFirstStart(first.get(), false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		assertNotNull(tabs);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof FeedActivity);
	}
}
