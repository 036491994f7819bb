/*
 * Keeps a rotating home-screen wallpaper while the service runs: onCreate registers a screen
 * on/off receiver, reads the settings and posts the first ChangeRunable, which then re-posts
 * itself on the main-thread Handler. On each tick, if rotation is enabled, a SetWallpaperThread
 * rescans the image folder into the shared files list and picks one image. It optionally blurs and
 * darkens that image, sets it as the wallpaper and copies the source file to "lockimage".
 * onDestroy must undo both the receiver and the pending posts.
 */
package com.peltevio.postwallpaper.service;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.IBinder;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;
import com.peltevio.postwallpaper.receiver.LockScreenBroadCast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LockScreenService extends Service
{
	/**
	 * Settings fields written only by loadSettings; strength is the percentage of black laid over
	 * the wallpaper.
	 */
	boolean openWallpaperShow;
	boolean applyBlur;
	int strength;

	@Override
	public IBinder onBind ( Intent intent )
	{
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	/**
	 * Hours between wallpaper changes, read by loadSettings before each scheduling.
	 */
	int time;
	@Override
	public void onCreate()
	{
		registerScreenActionReceiver();
		// Settings must be read before postDelayed, because the first delay is computed from time.
		loadSettings();
		changeWallpaperHandler.postDelayed( new ChangeRunable(),
				3600 * 1000 * time );
		super.onCreate();
	}

	private void registerScreenActionReceiver ( )
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction( Intent.ACTION_SCREEN_OFF );
		filter.addAction( Intent.ACTION_SCREEN_ON );
		registerReceiver( screenActionReceiver, filter );
	}

	@Override
	public void onDestroy()
	{
		unregisterReceiver( screenActionReceiver );
		// Removes the pending ChangeRunable so the re-posting chain stops with the service.
		changeWallpaperHandler.removeCallbacksAndMessages( null );
		super.onDestroy();
	}

	private LockScreenBroadCast	screenActionReceiver	= new LockScreenBroadCast();

	/**
	 * Created during construction on the service's main thread, so every ChangeRunable runs there
	 * and leaves the decoding work to SetWallpaperThread.
	 */
	private Handler	changeWallpaperHandler	= new Handler();
	/**
	 * Rebuilt by listFolder on each wallpaper change and holds only files that decode as images.
	 */
	List<File>		files					= new ArrayList<File>();

	private void listFolder ( )
	{
		if ( files == null )
		{
			files = new ArrayList<File>();
		} else
		{
			files.clear();
		}
		File file = new File( Dir.getImageDir() );
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decoding reads the header dimensions without allocating pixels, which keeps
		// the scan of large images cheap.
		opt.inJustDecodeBounds = true;
		File[] fs = file.listFiles();
		// A missing or unreadable directory yields null, which leaves the list empty and skips the
		// change.
		if ( fs == null )
			return;
		for ( File f : fs )
		{
			// A file that cannot be opened (the head folder) leaves the bounds untouched.
			opt.outWidth = -1;
			BitmapFactory.decodeFile( f.toString(), opt );
			// A failed decode sets outWidth and outHeight to -1, so files that are not images are
			// skipped, as is the lock screen's copy of the last picture.
			if ( opt.outWidth == -1 || opt.outHeight == -1
					|| opt.outWidth == 0 || opt.outHeight == 0
					|| f.getName().equals( "lockimage" ) )
				continue;
			files.add( f );
		}
	}

	private class SetWallpaperThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			// Rescanning every time picks up images added or removed since the last tick.
			listFolder();
			if ( files.size() != 0 )
			{
				int index = Util.createRandom( files.size(), 1 )[0];
				File file = files.get( index );
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance( LockScreenService.this );
				try
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A mutable bitmap is needed so the Canvas below can draw the overlay into it.
					opts.inMutable = true;
					Bitmap b = BitmapFactory.decodeFile( file.toString(), opts );
					if ( applyBlur )
						b = ((BitmapDrawable)Util.BoxBlurFilter( b, true ))
								.getBitmap();
					// darken the wallpaper with a black overlay whose alpha follows strength
					if ( strength > 0 )
					{
						Bitmap overlay = Bitmap.createBitmap( b.getWidth(),
								b.getHeight(), Bitmap.Config.ALPHA_8 );
						Canvas overlayCanvas = new Canvas( overlay );
						overlayCanvas.drawColor( Color.BLACK );

						Paint paint = new Paint();
						// Example: strength 40 gives alpha 255*40/100 = 102, about 40% black;
						// integer division rounds down.
						paint.setAlpha( 255 * strength / 100 );
						Canvas wallpaperCanvas = new Canvas( b );
						wallpaperCanvas.drawBitmap( overlay, 0, 0, paint );
						// Frees the overlay's pixels at once, because only its drawn result in b
						// is kept.
						overlay.recycle();
					}

					wallpaperManager.setBitmap( b );
					// The chosen picture is also the lock screen's image.
					Util.copyFile( file.toString(), new File( Dir.getImageDir(), "lockimage" ).toString() );
					System.gc();
				} catch ( FileNotFoundException e )
				{
					e.printStackTrace();
				} catch ( IOException e )
				{
					e.printStackTrace();
				} catch ( OutOfMemoryError e )
				{
					System.gc();
				}
			}
		}
	}

	/**
	 * Re-posts itself every time hours. Settings are reloaded on every tick.
	 */
	private class ChangeRunable implements Runnable
	{
		@Override
		public void run()
		{
			if ( openWallpaperShow )
			{
				SetWallpaperThread setWallpaperThread = new SetWallpaperThread();
				setWallpaperThread.start();
			}
			// The interval read here sets the next delay. Example: time 3 gives 3*3600*1000 =
			// 10,800,000 ms.
			loadSettings();
			changeWallpaperHandler.postDelayed( new ChangeRunable(),
					3600L * 1000 * time );
		}
	}

	private void loadSettings ( )
	{
		openWallpaperShow = Config.wallpaperShowOpen( this );
		applyBlur = Config.getBlurToWallpaper( this );
		time = Config.getWallpaperShowTime( this );
		strength = Config.getBlurStrength( this );
	}
}
