/*
 * Receives Universal Image Loader callbacks for one wallpaper image and shows a non-cancelable
 * progress dialog while it loads. It then runs one of five follow-up actions, chosen by the type
 * passed to the constructor. On completion a background thread copies the disk-cached file to a
 * per-wallpaper cache path, stamps a watermark when the current user has an empty session id, and
 * rewrites that path as JPEG. It then posts back to the UI thread, which closes the dialog and
 * calls action(). Every action reads the marked file at markCache, so the write must finish before
 * action runs.
 */
package com.peltevio.listener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.BitmapUtil;
import com.peltevio.crossfit.util.FileUtil;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.postwallpaper.receiver.LockScreenBroadCast;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.share.Share;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * WallPaper图片下载完成之后的回调
 */
public class DownLoadCallbackListener implements ImageLoadingProgressListener, ImageLoadingListener{
	
	/**
	 * Action codes stored in mDownloadType; every type except BLURIT gets the watermark for
	 * signed-out users in onLoadingComplete.
	 */
	public static final int DOWNLOAD 		= 1;	//下载WallPaper图片
	public static final int SETWALLPAPER 	= 2;	//下载成功后设置WallPaper
	public static final int EMAIL 			= 3;	//通过Email分享
	public static final int SHARE 			= 4; 	//分享
	public static final int BLURIT 			= 5;	//模糊处理
	
	private Context mContext;
	private WallPaper mWallpaper;
	private int mDownloadType 	= -1;
	private ProgressDialog mProgressDialog;
	/**
	 * Final gallery destination, read only by the DOWNLOAD action.
	 */
	private String path;
	/**
	 * Cache file named by the wallpaper id: first a raw copy of the loaded image, then overwritten
	 * by the possibly watermarked JPEG that every action reads.
	 */
	private String markCache;
	/**
	 * Bound to the looper of the thread running the constructor, so the instance must be built on
	 * the UI thread for the posted dialog and action work to run there.
	 */
	private Handler uiHandler = new Handler();
	private ImageLoader imageloader = ImageLoader.getInstance();
	
	
	public DownLoadCallbackListener(Context mContext, WallPaper wallpaper, int downloadType) {
		this.mDownloadType = downloadType;
		this.mWallpaper = wallpaper;
		// Context and dialog are bound to MainActivity.main; the context argument is not stored,
		// and action() later casts mContext to Activity.
		this.mContext = MainActivity.main;
		 mProgressDialog = new ProgressDialog(MainActivity.main);
		 Spannable title = new SpannableString(MainActivity.main.getString(R.string.download_wallpaper));   
	     title.setSpan(new AbsoluteSizeSpan(45), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		 mProgressDialog.setTitle(title);
		 mProgressDialog.setCancelable(false);
		 path = FileUtil.createWallpaperPath(mWallpaper, true);
		 markCache = new File(Dir.getCacheDir(), mWallpaper.getId()).toString();
	}
	
	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	    mProgressDialog.dismiss();
	}

	@Override
	public void onLoadingComplete(final String imageUri, View arg1, final Bitmap loadedImage) {
		// Copying, watermarking and JPEG encoding run off the UI thread; only the dialog dismissal
		// and action() are posted back.
		new Thread(){
			public void run() {
				
				User user = XMLOperation.getInstance().getUser();
				File cacheFile = imageloader.getDiscCache().get(imageUri);
				try {
					// The raw cached file is copied first, so markCache exists even if the later
					// JPEG write fails; a copy failure is only logged.
					Util.copyFile(cacheFile.toString(), markCache);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inMutable = true;
				options.inPurgeable = true;
				
				Bitmap bitmap = null;
				try {
					bitmap = loadedImage;
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				
				// 未登录用户的图片加水印
				switch (mDownloadType) {
				case DOWNLOAD:
					if(user.getSessionId().equals("")){
						bitmap = BitmapUtil.addMark(bitmap, mContext);
					}
					break;
				case SETWALLPAPER:
					if(user.getSessionId().equals("")){
						bitmap = BitmapUtil.addMark(bitmap, mContext);
					}
					break;
				case EMAIL:
					if(user.getSessionId().equals("")){
						bitmap = BitmapUtil.addMark(bitmap, mContext);
					}
					break;
				case SHARE:
					if(user.getSessionId().equals("")){
						bitmap = BitmapUtil.addMark(bitmap, mContext);
					}
					break;
				// BLURIT lands here, so its image is never watermarked.
				default:
					break;
				}
				try {
					// Overwrites the raw copy with a quality-100 JPEG; both caught exceptions are
					// only logged, and the UI step below still runs.
					FileOutputStream fos = new FileOutputStream(markCache);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					bitmap.recycle();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {	
					@Override
					public void run() {
						mProgressDialog.dismiss();
						action();
					}
				});
			}
		}.start();
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		mProgressDialog.dismiss();
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		mProgressDialog.show();
	}

	@Override
	public void onProgressUpdate(String arg0, View arg1, int current, int total) {
		// Multiplying before dividing keeps the integer percent: 512 of 2048 bytes gives 51200 /
		// 2048 = 25, where 512 / 2048 * 100 would give 0.
		mProgressDialog.setMessage(current * 100 / total + "%");
	}
	
	@SuppressLint("ServiceCast")
	private void action(){
		switch (mDownloadType) {
		case DOWNLOAD:
			User user = XMLOperation.getInstance().getUser();
			// Signed-out users get a sign-in prompt while the stored download count is below 2.
			// The count is bumped right after on every download, signed in or not, so the prompt
			// only appears for the first two recorded downloads.
			if(user.getSessionId().equals("") && Config.getDownloadTimes(mContext) < 2){
				final DialogBuilder db = new DialogBuilder(mContext);
				db.setTitle(mContext.getString(R.string.tips));
				db.setMessage(mContext.getString(R.string.cur_wallpaper_is_watermark));
				db.setNegativeButton(mContext.getString(R.string.remind_later), null);
				db.setPositiveButton(mContext.getString(R.string.sign_in_now), new OnClickListener() {
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(mContext, WelcomeActivity.class);
						 mContext.startActivity(intent);
						 db.create().dismiss();
					}
				});
				db.create().show();
				
			}
			Config.addDownloadTimes(mContext);
			try {
				// Copies the marked file to the gallery path and requests a media scan so photo
				// apps can list it.
				Util.copyFile(markCache, path);
				Util.scanPhotos(path, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.showToast(mContext ,R.string.downloadsuccess, Toast.LENGTH_SHORT);
			break;

		case SETWALLPAPER:
			try {
				String wallpaperPath = new File(Dir.getCacheDir(), "wallpaper.jpg").toString();
				Util.copyFile(markCache, wallpaperPath);
				Intent newIntent = new Intent(mContext, FeatherActivity.class);
				// max-image-size takes the longer screen side, e.g. 1080 by 1920 gives 1920, so
				// portrait and landscape screens yield the same cap.
				int screen_H = (int) Config.getInstance().getScreen_h();
				int screen_W = (int) Config.getInstance().getScreen_w();
				screen_H = screen_H > screen_W ? screen_H:screen_W;
				newIntent.putExtra("max-image-size", screen_H);
				// The editor opens a fixed copy named wallpaper.jpg rather than markCache, and its
				// result returns to the activity under request code 100.
				newIntent.setData(Uri.fromFile(new File(wallpaperPath)));
				newIntent.putExtra("tools-list", new String[] {
						"EFFECTS", 
						"ENHANCE", 
						"SHARPNESS" });
				((Activity) mContext).startActivityForResult(newIntent, 100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case EMAIL:
			Share.email(mContext, "", mWallpaper.getDescription(), mWallpaper.getId(), markCache);
			break;

		case SHARE:
			Share.shareImageAndText(markCache, mWallpaper.getDescription(), mWallpaper.getId(), null);
			break;

		case BLURIT:
			// Same editor launch as SETWALLPAPER but offering only the sharpness tool; here a
			// failed copy is only logged and the editor still opens on wallpaper.jpg.
			String wallpaperPath = new File(Dir.getCacheDir(), "wallpaper.jpg").toString();
			try {
				Util.copyFile(markCache, wallpaperPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent newIntent = new Intent(mContext, FeatherActivity.class);
			int screen_H = (int) Config.getInstance().getScreen_h();
			int screen_W = (int) Config.getInstance().getScreen_w();
			screen_H = screen_H > screen_W ? screen_H:screen_W;
			newIntent.putExtra("max-image-size", screen_H);
			newIntent.setData(Uri.fromFile(new File(wallpaperPath)));
			newIntent.putExtra("tools-list", new String[] { "SHARPNESS" });
			((Activity) mContext).startActivityForResult(newIntent, 100);
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Registers a new LockScreenBroadCast for screen-off and screen-on broadcasts on the given
	  * context.
	  */
	 private void registerScreenActionReceiver(Context context){
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(new LockScreenBroadCast(), filter);
	  }
}
