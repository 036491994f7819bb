/*
 * TabContentShadow stands in for LocalActivityManager. startActivity builds a tab's activity
 * through Robolectric the first time its id is asked for, makes it the group's current activity
 * and hands its window back to the TabHost. dispatchResume and dispatchPause follow the group's
 * own lifecycle. All these calls share the same fields: current is the tab last started, resumed
 * is the one tab now resumed, and groupResumed decides whether startActivity resumes the tab at
 * once or leaves it for dispatchResume.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets MainActivity's tabs work as on a device: TabActivity finds its TabHost in the content view,
 * the TabHost shows its indicators, and each tab's activity is created (with MainActivity as its
 * parent), shown in the tab content and resumed while it is the current tab of the resumed
 * MainActivity. Robolectric's own shadows keep the tabs in a list instead.
 */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivityGroup {

	@Implements(TabHost.class)
	public static class RealTabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}

	@Implements(LocalActivityManager.class)
	public static class TabContentShadow {
		@RealObject
		LocalActivityManager real;
		/**
		 * Keyed by tab id and never emptied, so switching back to a tab reuses its built activity
		 * instead of creating it again.
		 */
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;
		private ActivityController<? extends Activity> resumed;
		private boolean groupResumed;

		/** Creates the tab's activity once; it is resumed while it is the current tab of a resumed group. */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// This is the group activity that the manager serves, read from the framework's
			// private field; it becomes the parent of each tab.
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			ActivityController<? extends Activity> tab = tabs.get(id);
			if (tab == null) {
				tab = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				((ShadowActivity) Shadow.extract(tab.get())).setParent(parent);
				tab.create().start().postCreate(null);
				tabs.put(id, tab);
			}
			((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(tab.get());
			current = tab;
			if (groupResumed) {
				show(tab);
			}
			return tab.get().getWindow();
		}

		private void show(ActivityController<? extends Activity> tab) {
			// At most one tab is resumed at a time. Switching from tab A to tab B pauses A before
			// resuming B, and asking for B again changes nothing.
			if (resumed != tab) {
				if (resumed != null) {
					resumed.pause();
				}
				tab.resume();
				resumed = tab;
			}
		}

		@Implementation
		protected void dispatchResume() {
			groupResumed = true;
			if (current != null) {
				show(current);
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			groupResumed = false;
			if (resumed != null) {
				resumed.pause();
				resumed = null;
			}
		}

		@Implementation
		protected Activity getActivity(String id) {
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}
	}
}
