/*
 * Runs on the widget's UI handler after a LikeLoader has added a page of liked wallpapers. It asks
 * the provider to show the entry at the current like index, on the same views and manager the
 * loader was given.
 */
package com.peltevio.postwallpaper.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.peltevio.crossfit.config.Config;

class LikeLoadedRunnable implements Runnable {
	final LikeLoader loader;
	private final Context context;
	private final RemoteViews rv;
	private final AppWidgetManager appWidgetManager;

	LikeLoadedRunnable(LikeLoader loader, Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		this.loader = loader;
		this.context = context;
		this.rv = rv;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		// Shown only if the user has not picked another source meanwhile.
		if (Config.getAppWidgetIndex(context) == 2)
			PWAppWidgetProvider.loadLikeWallpaper(context,rv, appWidgetManager);

	}

}
