/*
 * Scans the folder named by Dir.getImageDir on a worker thread and collects into the shared paths
 * list each file that BitmapFactory can read dimensions from. It then resets the local index and
 * posts a LocalPicLoadedRunnable to show the first file. localload stays true while the scan runs,
 * and checkLocalPic reads it to avoid starting a second scan.
 */
package com.peltevio.postwallpaper.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.peltevio.crossfit.dir.Dir;

import java.io.File;

class LocalPicLoader extends Thread {
	private final Context context;
	private final RemoteViews rv;
	private final AppWidgetManager appWidgetManager;

	LocalPicLoader(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {

		this.context = context;
		this.rv = rv;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		PWAPPWidgetConstant.localload = true;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the image header is decoded, so no pixel memory is allocated; outWidth and
		// outHeight report the size.
		options.inJustDecodeBounds = true;
		File wallpaperDir = new File(Dir.getImageDir());
		File[] files = wallpaperDir.listFiles();
		// A missing or unreadable folder lists nothing.
		for (File path : files == null ? new File[0] : files) {
			// A file that cannot be opened (the head folder) leaves the bounds untouched.
			options.outWidth = -1;
			BitmapFactory.decodeFile(path.toString(), options);
			// A file counts as an image only if both dimensions came back positive. Anything else
			// is left out of paths.
			if(options.outWidth > 0 && options.outHeight>0)
				PWAPPWidgetConstant.paths.add(path.toString());
		}
		// The index is set before posting, so the runnable shows the first file. Stepping past the
		// last file therefore wraps round to it after a rescan.
		PWAPPWidgetConstant.localWallpaperIndex = 0;
		PWAppWidgetProvider.uiHandler.post(new LocalPicLoadedRunnable(this,context, rv, appWidgetManager));
		
		PWAPPWidgetConstant.localload = false;
	}
}
