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
 * parent) and shown in the tab content. Robolectric's own shadows keep the tabs in a list instead.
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
		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity parent = ReflectionHelpers.getField(real, "mParent");
			Activity activity = activities.get(id);
			if (activity == null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				((ShadowActivity) Shadow.extract(controller.get())).setParent(parent);
				activity = controller.create().start().postCreate(null).resume().get();
				activities.put(id, activity);
			}
			((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(activity);
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
