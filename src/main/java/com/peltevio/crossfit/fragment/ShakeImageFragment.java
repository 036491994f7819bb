/*
 * Builds a screen-sized collage from a grid of small images. The user can reshuffle it by shaking,
 * change the grid size, or pass the result on for cropping. A loader queries one of three sources
 * chosen by style (gallery photos, contact photos or album art), and onLoadFinished turns the rows
 * into the uris list and sets cursorLoadFinish. Each PuzzleThread waits on that flag, draws tiles
 * from uris onto a fresh bitmap off the main thread, and hands results back through uiHandler.
 * hasPuzzle makes a thread that starts while a build is in progress return, and the controls stay
 * disabled until a build ends.
 */
package com.peltevio.crossfit.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.shake.Shake;
import com.peltevio.crossfit.util.BitmapUtil;
import com.peltevio.crossfit.util.Util;
import com.peltevio.postwallpaper.CropActivity;
import com.peltevio.postwallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShakeImageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,Shake.ShakeListener{

	private View baseView;
	private ImageView back;
	private ImageView done;
	private ImageView iv;
	private ProgressBar pb;
	/**
	 * Handed on unchanged to CropActivity together with the saved collage.
	 */
	private String tag;
	/**
	 * Picks the loader id, the query in onCreateLoader and the row handling in onLoadFinished. Set
	 * it before the view is created, since only 1, 2 and 3 yield a loader.
	 */
	private int style;
	/**
	 * Null until onStart, yet the first PuzzleThread already starts in onCreateView; this is why
	 * the thread checks it for null.
	 */
	private Shake shake;
	private ImageView reduce;
	private ImageView increase;

	/**
	 * Created with the fragment on the main thread, so posted runnables update the views there.
	 */
	private Handler uiHandler = new Handler();

	// 拼图模板
	private static String[] templates = new String[] { "3*5", "4*7", "5*8",
			"6*10" };
	// 拼图的图像源
	private List<Uri> uris = new ArrayList<Uri>();
	// 当前模板
	private int curTemplate = 2;
	// 游标是否载入完成
	private volatile boolean cursorLoadFinish = false;
	// 是否正在拼图
	private boolean hasPuzzle = false;

	/**
	 * Of these columns, onLoadFinished reads back only DATA, the file path.
	 */
	private static final String[] STORE_IMAGES = {
	        MediaStore.Images.Media.DISPLAY_NAME,
	        MediaStore.Images.Media.LATITUDE,
	        MediaStore.Images.Media.LONGITUDE,
	        MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			case R.id.done:
				// Writes the drawable shown in the image view as a full-quality JPEG to a fixed
				// cache file, overwriting any earlier one. It then starts cropping with that path
				// and the tag, and finishes this activity. On an IO error nothing is started and
				// the screen stays.
				Intent i = new Intent(getActivity(), CropActivity.class);
				File file = new File(Dir.getCacheDir(), "puzzle");
				try {
					FileOutputStream fos = new FileOutputStream(file);
					BitmapDrawable drawable = (BitmapDrawable) getImageView()
							.getDrawable();
					drawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();
					i.putExtra("file", file.toString());
					i.putExtra("tag", tag);
					startActivity(i);
					getActivity().finish();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case R.id.reduce:
				// Stepping from index 1 to 0 rebuilds with "3*5" and marks reduce selected at the
				// lower end. Increase is always unselected, since a step down leaves room above.
				if (curTemplate > 0) {
					curTemplate--;
					new PuzzleThread(false).start();
				}
				if (curTemplate == 0) {
					getReduce().setSelected(true);
				}
					getIncrease().setSelected(false);
				
				break;
			case R.id.increase:
				// Mirrors reduce: stepping from 2 to 3 rebuilds with "6*10" and marks increase
				// selected at the last template.
				if (curTemplate + 1 < templates.length) {
					curTemplate++;
					new PuzzleThread(false).start();
				}
				if (curTemplate == templates.length - 1) {
					getIncrease().setSelected(true);
				}
					getReduce().setSelected(false);
				
		
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 返回按钮
		getBack().setOnClickListener(onClickListener);
		// 完成按钮
		getDone().setOnClickListener(onClickListener);
		// 拼图模板按钮
		getReduce().setOnClickListener(onClickListener);
		getIncrease().setOnClickListener(onClickListener);
		// 初始化装载器
		getActivity().getSupportLoaderManager().initLoader(style, null, this);
		// Started at once; the thread itself waits until the cursor rows have been read.
		new PuzzleThread(true).start();
		return getBaseView();
	}

	public void setStyle(int style) {
		this.style = style;
	}

	@Override
	public void onStart() {
		// A new detector is made on each start. Its listener is attached only in onResume or when
		// a build ends.
		shake = new Shake(2000, getActivity());
		super.onStart();
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listens again once a collage has finished: done is enabled only then. While one is
		// building, its end registers the listener.
		if (getDone().isEnabled()) {
			shake.registerListener(this);
		}
	}

	@Override
	public void onPause() {
		// Stops listening while paused; onResume registers again only when done is enabled.
		shake.unRegisterListener();
		super.onPause();
	}

	/**
	 * Inflated once and cached, so this and the getters below return the same views on every call.
	 */
	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_shakeimage, null);
		}
		return baseView;
	}

	private ProgressBar getProgressBar() {
		if (pb == null) {
			pb = (ProgressBar) (getBaseView().findViewById(R.id.progressBar));
		}
		return pb;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	private ImageView getDone() {
		if (done == null) {
			done = (ImageView) getBaseView().findViewById(R.id.done);
		}
		return done;
	}

	private ImageView getImageView() {
		if (iv == null) {
			iv = (ImageView) getBaseView().findViewById(R.id.iv);
		}
		return iv;
	}

	private ImageView getReduce() {
		if (reduce == null) {
			reduce = (ImageView) getBaseView().findViewById(R.id.reduce);
		}
		return reduce;
	}

	private ImageView getIncrease() {
		if (increase == null) {
			increase = (ImageView) getBaseView().findViewById(R.id.increase);
		}
		return increase;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Cleared so that a build started now waits for this query's rows instead of using the
		// previous list.
		cursorLoadFinish = false;
		Loader<Cursor> cursorLoader = null;
		switch (style) {
		case 1:
			cursorLoader = new CursorLoader(getActivity(),
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, null);
			break;
		case 2:
			cursorLoader = new CursorLoader(getActivity(),
					ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts.PHOTO_ID,
							ContactsContract.Contacts.PHOTO_URI }, null,
					null, null);
			break;
		case 3:
			cursorLoader = new CursorLoader(getActivity(),
					android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Audio.AudioColumns.ALBUM_ID,
							MediaStore.Audio.AudioColumns.ALBUM }, null, null,
					MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
			break;
		default:
			break;
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// 回到首行之前，使循环从第一行开始
		cursor.moveToPosition(-1);
        // Rebuilt on every delivery, so a reloaded cursor leaves no stale or duplicate entries.
        uris.clear();
		switch (style) {
		case 1:
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				if (path.contains("DCIM") && new File(path).exists()) {
					if (Uri.parse("file://" + path) != null) {
						uris.add(Uri.parse("file://" + path));
			        }	
				}
			}
			break;
		case 2:
			while (cursor.moveToNext()) {
				Long contactID = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
				String path = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
				// Contacts with a photo id of zero or below, or without a photo uri, are skipped.
				if (contactID > 0) {
					if (path != null && Uri.parse(path) != null) {
						uris.add(Uri.parse(path));
				    }
				}
			}
			break;
		case 3:
			while (cursor.moveToNext()) {
				long albumid = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
				String path = Util.getAlbumArtFromMp3(getActivity(), albumid);
				// Decodes only the bounds, not the pixels, to check that the album art file is an
				// image. It is kept only when the path is non-null and both sizes are positive.
				BitmapFactory.Options options = new BitmapFactory.Options();  
		        options.inJustDecodeBounds = true;  
		        BitmapFactory.decodeFile(path, options);
		        if(path != null & options.outWidth>0 & options.outHeight>0){
		        	uris.add(Uri.parse("file://" + path));
		        }
			}
			break;

		default:
			break;
		}
		cursorLoadFinish = true;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void shake() {
		// Shakes during a build are ignored. Otherwise a shake plays the shake sound and starts a
		// build that ends with the match sound.
		if (!hasPuzzle) {
			FusionShakeFragment.sp.play(FusionShakeFragment.soundId, 1, 1, 0, 0, 1);
			new PuzzleThread(true).start();
		}
	}

	/**
	 * One collage build. start() runs on the caller's main thread and disables the controls and
	 * shows the progress bar before the work begins; run() draws in the background.
	 */
	class PuzzleThread extends Thread {
		boolean playSound = false;
        /**
         * Set once any tile decodes; a build with no tiles closes the screen instead of showing an
         * empty collage.
         */
        boolean hasBitmap = false;
		// Taken while attached: the decode goes on after the user has left the screen.
		Context context = getActivity().getApplicationContext();

		public PuzzleThread(boolean playSound) {
			this.playSound = playSound;
		}

		@Override
		public synchronized void start() {
			getBack().setEnabled(false);
			getDone().setEnabled(false);
			getReduce().setEnabled(false);
			getIncrease().setEnabled(false);
			getProgressBar().setVisibility(View.VISIBLE);
			super.start();
		}

		@Override
		public void run() {
			// A thread that finds hasPuzzle already set returns without drawing. The flag is
			// cleared only on the main thread after a build that drew a tile.
			if (!hasPuzzle) {
				hasPuzzle = true;
				if (shake != null) {
					// Stops the detector for the duration of the build; it is unlocked when the
					// result is shown.
					shake.lock();
				}
				// 等待载入查询游标
				while (!cursorLoadFinish)
					;

				// 拼图模板大小
				int[] size = getSize(templates[curTemplate]);

				// The canvas is the full screen size from Config, and each tile fills one grid
				// cell of w by h.
				final Bitmap bitmap = Bitmap.createBitmap(
						(int) Config.getInstance().getScreen_w(),
						(int) Config.getInstance().getScreen_h(),
						Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmap);
				// 图片块高度
				int h = (int) (Config.getInstance().getScreen_h() / size[1]);
				// 图片块宽度
				int w = (int) (Config.getInstance().getScreen_w() / size[0]);

				// 随机获取拼图图像
				int[] randoms = Util.createRandom(uris.size(), size[0] * size[1]);
				if (randoms != null) {
					// Entries of randoms index into uris. order decides which grid cell each one
					// fills, so its values act as cell numbers.
					int[] order = Util.createRandom(randoms.length, randoms.length);

					for (int n = 0; n < randoms.length; n++) {
						int position = randoms[order[n]];
						canvas.save(Canvas.MATRIX_SAVE_FLAG
								| Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
						// 随机放置位置
						int left = order[n] % size[0] * w;
						// Cell k lies in column k % cols and row k / cols. With "5*8" on a
						// 1080×1920 screen, w = 216 and h = 240, so k = 7 gives left 432 and top
						// 240.
						int top = order[n] / size[0] * h;

						Uri uri = uris.get(position);
						// Scaled to the cell's height and width; a null result leaves that cell
						// empty.
						Bitmap b = BitmapUtil.createBitmap(context, uri,
								h, w);
						if (b!=null) {
							hasBitmap = true;
							canvas.drawBitmap(b, left, top, null);
							canvas.restore();

							// Posts the partly drawn bitmap after each tile, so the collage fills
							// in on screen while it is built.
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									getImageView().setImageBitmap(bitmap);
								}
							});
						}
					}
					// With no tile drawn, pauses two seconds before the posted callback closes the
					// screen.
					if (!hasBitmap) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} 
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								// Left with the back key while building: nothing to show.
								if (getActivity() == null) {
									return;
								}
								// No tile drawn: pop back. Otherwise show the result, clear
								// hasPuzzle, re-enable the controls and listen for shakes again.
								if (!hasBitmap) {
									getActivity().getSupportFragmentManager().popBackStack();
								}else {
									if (playSound) {
										FusionShakeFragment.sp.play(
												FusionShakeFragment.matchId, 1, 1, 0, 0, 1);
									}
									hasPuzzle = false;
									getImageView().setImageBitmap(bitmap);
									if (shake != null) {
										shake.unlock();
									}
									getBack().setEnabled(true);
									getDone().setEnabled(true);
									getReduce().setEnabled(true);
									getIncrease().setEnabled(true);
									getProgressBar().setVisibility(View.GONE);
									shake.registerListener(ShakeImageFragment.this);
								}
							}
						});
					
					super.run();
				} else {
					// With no random selection, the screen closes after the same two-second pause.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
								getActivity().getSupportFragmentManager()
										.popBackStack();
							}
						});
				}

			}
		}

	}

	/**
	 * Parses a "cols*rows" template into {cols, rows}; "5*8" gives {5, 8}, and an empty string is
	 * read as "0*0". Without a "*", substring throws, and non-digits make parseInt throw
	 * NumberFormatException.
	 */
	public static int[] getSize(String size) {
		if (size.length() == 0)
			size = "0*0";
		int[] sizes = new int[2];
		int index = size.indexOf("*");
		String w = size.substring(0, index);
		String h = size.substring(index + 1, size.length());
		sizes[1] = Integer.parseInt(h);
		sizes[0] = Integer.parseInt(w);
		return sizes;
	}

}
