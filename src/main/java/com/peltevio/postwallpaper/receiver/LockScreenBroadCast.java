/*
 * On a screen-off broadcast, opens LockScreenActivity when the saved lockimage file decodes to a
 * non-empty size and the lock-wallpaper setting is on.
 */
package com.peltevio.postwallpaper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.postwallpaper.LockScreenActivity;

import java.io.File;

public class LockScreenBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String path = new File(Dir.getImageDir(),
				"lockimage").toString();
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decoding bounds only reads the size without loading pixels. A missing or unreadable file
		// leaves width and height at -1, which the check below turns into an early return.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		if (opt.outWidth == -1 || opt.outHeight == -1 || opt.outWidth == 0
				|| opt.outHeight == 0) {
			return;
		}

		boolean lockWallpaper = Config.getLockWallpaperEnable(context);
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
				&& (lockWallpaper)) {

			Intent in = new Intent(context, LockScreenActivity.class);
			// A receiver's context is not an activity, so starting one from it needs NEW_TASK.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);

		}
	}
}
