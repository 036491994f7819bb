/*
 * Runs on the widget's UI handler with a page of popular wallpapers parsed by PopularLoader. It
 * adds them to the shared popular cache on this thread, then asks the provider to show the entry
 * at the current popular index.
 */
package com.peltevio.postwallpaper.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.peltevio.crossfit.config.Config;
import com.peltevio.model.NewWallPaper;

class PopularLoadedRunnable implements Runnable {
	final PopularLoader loader;
	private final NewWallPaper newWallPaper;
	private final Context context;
	private final RemoteViews rv;
	private final AppWidgetManager appWidgetManager;

	PopularLoadedRunnable(PopularLoader loader, NewWallPaper newWallPaper,
			Context context, RemoteViews rv, AppWidgetManager appWidgetManager) {
		this.loader = loader;
		this.newWallPaper = newWallPaper;
		this.context = context;
		this.rv = rv;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		// The page is added even if the user has switched source. It will be waiting in the cache
		// on their return to popular.
		PWAPPWidgetConstant.popularWallpapers.addAll(newWallPaper
				.getWallpapers());
		// Shown only if the user has not picked another source meanwhile.
		if (Config.getAppWidgetIndex(context) == 0)
			PWAppWidgetProvider.loadHotWallpaper(context, rv, appWidgetManager);

	}

}
