/*
 * Takes a picture path or URI from the intent and compares its size with the screen on a worker
 * thread, then routes it. A picture smaller than the screen ends with a toast. One exactly
 * screen-sized goes straight to the FeatherActivity editor. A larger one is decoded, rotated and
 * shown pannable at a scale that covers the screen. Tapping done cuts the visible screen-sized
 * area to a JPEG and opens the editor on it. A successful edit is passed on with the tag to
 * CameraActivity.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.aviary.android.feather.FeatherActivity;
import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CropActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView mImageView;
	private ImageView cropHint;
	private ImageView back;
	private ImageView done;
	/**
	 * Options for the full-size decode; RGB_565 uses 2 bytes per pixel, half of ARGB_8888.
	 */
	private BitmapFactory.Options options = new BitmapFactory.Options();
	private File file;
	/**
	 * Full decoded, rotated picture, written by the worker thread and then used on the UI thread
	 * by the attacher and the crop; recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private Handler uiHandler = new Handler();
	/**
	 * Latest screen-sized crop; it is recycled before each new crop and in onDestroy, so only one
	 * is held.
	 */
	private Bitmap cropped;
	private PhotoViewAttacher mAttacher;
	private String tag;
	private Timer timer;
	/**
	 * Runs on the Timer's own thread, so it only sends a message; the Handler hides the hint on
	 * the main thread.
	 */
	private TimerTask task = new TimerTask() {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_crop);
		options.inJustDecodeBounds = false;
		options.inInputShareable = true;
		options.inDither = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		AppContext.setCurActivity(this);
		init();
		Intent intent = getIntent();
		// The file extra wins; otherwise the path comes from the intent data or the shared stream.
		String path = intent.getStringExtra("file");
		tag = intent.getStringExtra("tag");
		try {
			if (path == null) {
				Uri uri = getUri();
				if (uri.toString().startsWith("file://")) {
					path = uri.toString().substring(7);
				} else
					path = Util.getPathByUri(this, getUri());
			}
			checkSizeAndStartActivity(path);
		} catch (Exception e) {
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		// Nothing to crop until the picture is shown: a screen-sized one went straight to the
		// editor, or the decode is still running.
		if (mAttacher == null)
			return;
		if (cropped != null) {
			cropped.recycle();
			cropped = null;
		}
		// Panning moves the display rect's left and top below zero, so lx and ly are how far into
		// the scaled image the screen's corner sits.
		float lx = 0 - mAttacher.getDisplayRect().left;
		float ly = 0 - mAttacher.getDisplayRect().top;
		float s = mAttacher.getScale();
		int w = (int) Config.getInstance().getScreen_w();
		int h = (int) Config.getInstance().getScreen_h();
		// Dividing by the scale turns screen offsets into bitmap pixels: at scale 0.5 with lx 100
		// on a 720-wide screen, columns 200 to 1640 are taken. The bottom edge is raised by
		// Config.excursionY first.
		Rect rect = new Rect((int) (lx / s), (int) (ly / s), (int) ((w + lx) / s),
				(int) ((h + ly - Config.excursionY) / s));
		RectF rectF = new RectF(0, 0, w, h);
		cropped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The source rect is stretched into the full w by h bitmap, so the output is always
		// screen-sized.
		Canvas c = new Canvas(cropped);
		c.drawBitmap(bitmap, rect, rectF, null);
		file = new File(Dir.getImageDir(), "crop");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// JPEG at quality 100; the file name is fixed, so each crop overwrites the last one.
			cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setData(Uri.parse(file.toString()));
		Intent newIntent = new Intent(this, FeatherActivity.class);
		newIntent.putExtra("max-image-size", h > w ? h : w);
		newIntent.setData(intent.getData());
		newIntent.putExtra("tools-list", new String[] { "EFFECTS",
				"ENHANCE", "SHARPNESS" });
		// The edited image goes to a cache file named by the current time in milliseconds.
		newIntent.putExtra("output", new File(Dir.getCacheDir(), "" + System.currentTimeMillis()).toString());
		// Request code 2 sends the edited image on to CameraActivity in onActivityResult.
		startActivityForResult(newIntent, 2);
	}

	private void init() {
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		cropHint = (ImageView) findViewById(R.id.crop_pre);
		back = (ImageView) findViewById(R.id.back);
		done = (ImageView) findViewById(R.id.done);
		done.setOnClickListener(this);
		back.setOnClickListener(backListener);
		cropHint.setOnClickListener(hintClickListener);
		// The hint shows only while Config reports a first crop, and hides after 3 seconds or on
		// tap.
		if (Config.getInstance().getFirstCrop(getApplicationContext())) {
			cropHint.setImageResource(R.drawable.precrop_hint);
			timer = new Timer();
			timer.schedule(task, 3000);
		} else
			cropHint.setVisibility(View.GONE);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cropHint.setVisibility(View.GONE);
			// Clearing the flag keeps the hint from showing on later visits.
			Config.getInstance().setFirstCrop(getApplicationContext(), false);
			if (timer != null)
				timer.cancel();
		};
	};

	private View.OnClickListener hintClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			handler.sendEmptyMessage(0);
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled editor leaves this screen open so the user can crop again.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(CropActivity.this, CameraActivity.class);
			intent.setData(data.getData());
			intent.putExtra("tag", tag);
			startActivity(intent);
			finish();
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			Intent newIntent = new Intent(CropActivity.this, FeatherActivity.class);
			int screen_H = (int) Config.getInstance().getScreen_h();
			int screen_W = (int) Config.getInstance().getScreen_w();
			newIntent.putExtra("max-image-size", screen_H > screen_W ? screen_H : screen_W);
			newIntent.setData(data.getData());
			newIntent.putExtra("tools-list", new String[] { "EFFECTS",
					"ENHANCE", "SHARPNESS" });
			startActivityForResult(newIntent, 2);
		}
	}

	private Uri getUri() {
		Intent intent = getIntent();
		// Intent data comes first; EXTRA_STREAM covers images shared with ACTION_SEND. This can
		// return null.
		Uri uri = intent.getData();
		if (uri == null) {
			Bundle extra = intent.getExtras();
			if (extra != null) {
				uri = (Uri) extra.get(Intent.EXTRA_STREAM);
			}
		}
		return uri;
	}

	@Override
	protected void onDestroy() {
		// The view is cleared before recycling so it never draws a recycled bitmap.
		mImageView.setImageBitmap(null);
		if (cropped != null && !cropped.isRecycled()) {
			cropped.recycle();
			cropped = null;
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		System.gc();
		super.onDestroy();
	}

	private void checkSizeAndStartActivity(final String path) {
		if (path != null) {
			// The size check and decode run off the main thread; each view change is posted back
			// through uiHandler.
			new Thread() {
				public void run() {
					int isFited = isFited(path);
					if (isFited == -1) {
						// size is small so can't be use
						WelcomeActivity.mTracker.sendView("newpost_pictoosmall");
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								String s = getString(R.string.picture_size_cannot_be_less_than_please_select_another_picture);
								s = String.format(s, Config.getInstance().getScreen_w(), Config.getInstance()
										.getScreen_h());
								Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
								CropActivity.this.finish();
							}
						});
					} else if (isFited == 0) {
						// size matches the screen, so go straight to the editor
						final Intent newIntent = new Intent(CropActivity.this, FeatherActivity.class);
						int screen_H = (int) Config.getInstance().getScreen_h();
						int screen_W = (int) Config.getInstance().getScreen_w();
						newIntent.putExtra("max-image-size", screen_H > screen_W ? screen_H : screen_W);
						newIntent.setData(Uri.parse(path));
						newIntent.putExtra("tools-list", new String[] { "EFFECTS",
								"ENHANCE", "SHARPNESS" });
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								startActivityForResult(newIntent, 2);
							}
						});
					} else if (isFited == 1) {
						// size is alright so crop it to fit
						options.inJustDecodeBounds = false;
						if (path != null) {
							file = new File(path);
						}
						FileInputStream is;
						try {
							is = new FileInputStream(file);
							// Decodes through the file descriptor with the RGB_565 options set in
							// onCreate.
							Bitmap bit = BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
							int d = Util.getBitmapDegree(path);
							try {
								Matrix m = new Matrix();
								// Rotates by the degree Util.getBitmapDegree gives for the file;
								// the unrotated bitmap is recycled only when a new one was made.
								m.postRotate(d);
								bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
								if (bit != bitmap)
									bit.recycle();
							} catch (OutOfMemoryError ooe) {
								ooe.printStackTrace();
								System.gc();
								System.runFinalization();
								// Without memory for a rotated copy, the unrotated decode is kept.
								bitmap = bit;
							}
							is.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								mImageView.setImageBitmap(bitmap);
								// s is the larger of the two screen-to-bitmap ratios, so the
								// scaled image covers the screen both ways: 1440x2000 on a
								// 720x1280 screen gives 0.5 and 0.64, so s is 0.64. Here isFited
								// returned 1, so both sides are at least the screen's and s is at
								// most 1.
								float s = ((Config.getInstance().getScreen_w() / bitmap.getWidth()) >= (Config
										.getInstance().getScreen_h() / bitmap.getHeight())) ? (Config
										.getInstance().getScreen_w() / bitmap.getWidth()) : (Config
										.getInstance().getScreen_h() / bitmap.getHeight());
								// These static defaults apply to every PhotoViewAttacher made
								// afterwards; a minimum of s keeps the screen covered, and a
								// maximum of 1 is full resolution.
								PhotoViewAttacher.DEFAULT_MAX_SCALE = 1;
								PhotoViewAttacher.DEFAULT_MID_SCALE = s;
								PhotoViewAttacher.DEFAULT_MIN_SCALE = s;
								final float scale = s;
								// Posting to the view runs the attach in a later message, after
								// the bitmap has been set.
								mImageView.post(new Runnable() {
									@Override
									public void run() {
										mAttacher = new PhotoViewAttacher(mImageView);
										mAttacher.setScaleType(ImageView.ScaleType.CENTER);
										mAttacher.setScale(scale);
									}
								});
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * compare picture size with screen size
	 * 
	 * @param path
	 * @return -1: asked picture's size is too small,0: the picture's size is
	 *         equal with screen,1: the picture's size require crop
	 */
	private int isFited(String path) {
		// Stays 1, needing a crop, when both sides are at least the screen's and one is larger.
		int flag = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();

		// 只读取图片尺寸，不解码像素
		options.inJustDecodeBounds = true;

		// On a 720x1280 screen, 720x1280 returns 0, 1080x1920 returns 1 and 1080x1000 returns -1.
		// An undecodable file gets sizes of -1 and so also returns -1.
		BitmapFactory.decodeFile(path, options);
		System.out.println("path>>>" + path);
		System.out.println("Width>>" + options.outWidth + ">>>>" + "Height>>>" + options.outHeight);
		if (((float) options.outWidth < Config.getInstance().getScreen_w())
				|| (float) options.outHeight < Config.getInstance().getScreen_h()) {
			// 小，不合格
			flag = -1;
		} else if (options.outWidth == Config.getInstance().getScreen_w()
				&& options.outHeight == Config.getInstance().getScreen_h()) {
			// 正好
			flag = 0;
		}
		return flag;
	}
}
