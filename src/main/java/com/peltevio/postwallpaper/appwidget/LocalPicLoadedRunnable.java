/*
 * Runs on the widget's UI handler once a LocalPicLoader has rebuilt the list of local image paths.
 * It asks the provider to show the path at the local index, which the loader has just reset to
 * zero.
 */
package com.peltevio.postwallpaper.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.peltevio.crossfit.config.Config;

class LocalPicLoadedRunnable implements Runnable {
	final LocalPicLoader loader;

	private final Context context;
	private final RemoteViews rv;
	private final AppWidgetManager appWidgetManager;

	LocalPicLoadedRunnable(LocalPicLoader loader, Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		this.loader = loader;
		this.context = context;
		this.rv = rv;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		// Shown only if the user has not picked another source meanwhile.
		if (Config.getAppWidgetIndex(context) == 3)
			PWAppWidgetProvider.loadLocalPic(context,rv, appWidgetManager);
	}

}
