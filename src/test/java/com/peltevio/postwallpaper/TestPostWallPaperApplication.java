/*
 * Prepares storage and the image loader for each test, then hands over to the app's own onCreate.
 */
package com.peltevio.postwallpaper;

import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevio.crossfit.dir.Dir;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as Robolectric starts it for each test: the device's storage is mounted before the
 * application sets up its folders and the image loader's disc cache on it.
 */
public class TestPostWallPaperApplication extends PostWallPaperApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(Dir.class, "SDPATH",
				Environment.getExternalStorageDirectory().toString());
		// The loader is a single instance kept across tests, and Universal Image Loader ignores
		// init once it is set up, so it is destroyed first.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		super.onCreate();
	}
}
