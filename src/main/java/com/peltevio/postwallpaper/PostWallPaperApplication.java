/*
 * Process-wide setup. On creation it sets up the shared image loader and then ShareSDK. The image
 * loader gets a disk cache in a "c" folder under the app cache directory, capped at 5000 files,
 * and a weak-reference memory cache. On low memory it asks for garbage collection and finalization
 * before the default handling runs.
 */
package com.peltevio.postwallpaper;

import android.app.Application;
import android.content.res.Configuration;

import cn.sharesdk.framework.ShareSDK;

import com.peltevio.crossfit.dir.Dir;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class PostWallPaperApplication extends Application {

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate() {
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.discCache(
						new FileCountLimitedDiscCache(new File(Dir.getCacheDir(),
								"c"), 5000))
				.memoryCache(new WeakMemoryCache()).threadPriority(4)
				.memoryCacheSizePercentage(10).build();

		// Application.onCreate runs before any activity, so the loader is ready before any screen
		// asks it to display an image.
		ImageLoader.getInstance().init(configuration);
		ShareSDK.initSDK(getApplicationContext());

		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		System.gc();
		System.runFinalization();
		System.out.println("lowMemory");
		super.onLowMemory();
	}
}
