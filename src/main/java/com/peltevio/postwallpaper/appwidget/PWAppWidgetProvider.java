/*
 * Drives a home-screen widget that browses one of four wallpaper sources, picked by
 * Config.getAppWidgetIndex: 0 popular, 1 following, 2 liked, 3 local files. Button taps arrive as
 * broadcasts with custom actions. onReceive rebuilds the RemoteViews and then moves the index of
 * the current source through displayImage. When a source's cache runs out, a loader thread fetches
 * more and posts a runnable back through uiHandler, which calls the matching load method again.
 * All caches, indices, busy flags, the shared views and the URL used for "set as wallpaper" live
 * as static fields of PWAPPWidgetConstant. Async image callbacks compare that URL with the one
 * they captured before pushing their views.
 */
package com.peltevio.postwallpaper.appwidget;

import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.AppWidgetActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.WidgetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.IOException;

public class PWAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Shared image loader, used for wallpapers, avatars and the full-size image set as wallpaper.
	 */
	private static ImageLoader imageloader;
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that first initializes this class. Loader threads post their results to it.
	 */
	static Handler uiHandler;

	static {
		uiHandler = new Handler();
		imageloader = ImageLoader.getInstance();
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// For standard widget broadcasts, the base class dispatches to onUpdate, onEnabled and the
		// other callbacks before the custom actions below are handled.
		super.onReceive(context, intent);
		// Every broadcast replaces the shared views with a fresh layout carrying all six click
		// intents. Text and images from the previous entry are therefore gone until a load fills
		// them again.
		PWAPPWidgetConstant.rv = newViews(context);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, PWAppWidgetProvider.class));
		appWidgetManager.updateAppWidget(appIds, PWAPPWidgetConstant.rv);
		String action = intent.getAction();
		if (action != null) {
			if (action.equals("SET")) {
				Intent in = new Intent(context, WidgetDialog.class);
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			} else if (action.equals("REFRESH")) {
				updateWidget(context);
			} else if (action.equals("NEXT")) {
				// NEXT and PREVIOUS move the index of whichever source is selected by one and load
				// that entry.
				displayImage(context, PWAPPWidgetConstant.rv, appWidgetManager,
						true);
			} else if (action.equals("PREVIOUS")) {
				displayImage(context, PWAPPWidgetConstant.rv, appWidgetManager,
						false);
			} else if (action.equals("IMAGEVIEWCLICK")) {
				// getWallpaper returns null for popular or local sources, or when the index is out
				// of range. In that case nothing is opened.
				WallPaper wallpaper = getWallpaper(context);
				if (wallpaper != null) {
					Intent startActivityIntent = new Intent(context,
							MainActivity.class);
					startActivityIntent.putExtra("Wallpaper", wallpaper);
					startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(startActivityIntent);
				}
			} else if (action.equals("SETWALLPAPER")) {
				if (PWAPPWidgetConstant.imageUrl != null) {
					imageloader.loadImage(PWAPPWidgetConstant.imageUrl,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									Util.showToast(context, R.string.loading,
											Toast.LENGTH_SHORT);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									WallpaperManager wm = WallpaperManager
											.getInstance(context);
									try {
										// The downloaded bitmap is handed to the system wallpaper.
										// The success toast follows even when setBitmap throws.
										wm.setBitmap(loadedImage);
									} catch (IOException e) {
										e.printStackTrace();
									}
									Util.showToast(context,
											R.string.setaswallpapersuccessfully,
											Toast.LENGTH_SHORT);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}

			} else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
				// By now super has already called onUpdate. updateWidget then clears every cache
				// and index and starts again.
				updateWidget(context);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// New views are pushed before displayImage moves to the next entry of the selected source.
		PWAPPWidgetConstant.rv = newViews(context);
		appWidgetManager.updateAppWidget(appWidgetIds, PWAPPWidgetConstant.rv);
		displayImage(context, PWAPPWidgetConstant.rv, appWidgetManager, true);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * The widget layout with its six buttons' PendingIntents. Every full update replaces the
	 * views the launcher keeps, so each RemoteViews pushed carries them.
	 */
	private static RemoteViews newViews(Context context) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_widget);
		// Each intent has a different action, so the six broadcasts with request code 0 stay
		// distinct PendingIntents rather than one replacing another.
		Intent intent = new Intent("SET");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, 0);
		rv.setOnClickPendingIntent(R.id.setting,
				pendingIntent);
		intent = new Intent("REFRESH");
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		rv.setOnClickPendingIntent(R.id.refresh,
				pendingIntent);

		intent = new Intent("NEXT");
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		rv.setOnClickPendingIntent(R.id.next, pendingIntent);
		intent = new Intent("PREVIOUS");
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		rv.setOnClickPendingIntent(R.id.previous,
				pendingIntent);
		intent = new Intent("IMAGEVIEWCLICK");
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		rv.setOnClickPendingIntent(R.id.iv, pendingIntent);
		intent = new Intent("SETWALLPAPER");
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		rv.setOnClickPendingIntent(R.id.setwallpaper,
				pendingIntent);
		return rv;
	}

	@Override
	public void onEnabled(Context context) {
		// Runs when the first instance of the widget is added, and starts from a cleared state.
		updateWidget(context);
		super.onEnabled(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	/**
	 * Shows the cached entry at followingWallpaperIndex if the index is in range. Otherwise it
	 * starts one FollowingLoader unless one is already flagged as running. That loader's runnable
	 * calls back here with the larger list.
	 */
	static void loadFollowingWallpaper(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		if (PWAPPWidgetConstant.followingWallpaperIndex < PWAPPWidgetConstant.Followingwallpapers
				.size()) {
			WallPaper wallpaper = PWAPPWidgetConstant.Followingwallpapers
					.get(PWAPPWidgetConstant.followingWallpaperIndex);
			loadWallpaper(context, rv, wallpaper, appWidgetManager);
		} else if (!PWAPPWidgetConstant.followingload) {
			PWAPPWidgetConstant.followingload = true;
			(new FollowingLoader(context, rv,
					appWidgetManager)).start();
		}
	}

	/**
	 * Same pattern for popular wallpapers. The busy flag is set by PopularLoader itself once its
	 * thread runs, not here.
	 */
	static void loadHotWallpaper(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		if (PWAPPWidgetConstant.popularWallpaperIndex < PWAPPWidgetConstant.popularWallpapers
				.size()) {
			WallPaper wallpaper = PWAPPWidgetConstant.popularWallpapers
					.get(PWAPPWidgetConstant.popularWallpaperIndex);
			loadWallpaper(context, rv, wallpaper, appWidgetManager);
		} else if (!PWAPPWidgetConstant.popularload) {
			(new PopularLoader(context, rv,
					appWidgetManager)).start();
		}
	}

	/**
	 * An index at or past the end of paths triggers a rescan of the folder. The rescan resets the
	 * index to zero. For example, with three files, index 3 rescans and then shows file 0.
	 */
	static void loadLocalPic(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		if (PWAPPWidgetConstant.localWallpaperIndex >= PWAPPWidgetConstant.paths
				.size()) {
			checkLocalPic(context, rv, appWidgetManager);
		} else {
			String url = "file://" + PWAPPWidgetConstant.paths
					.get(PWAPPWidgetConstant.localWallpaperIndex);
			// Recorded so SETWALLPAPER and the stale-callback checks refer to this local file.
			PWAPPWidgetConstant.imageUrl = url;
			displayWallpaper(context, url, rv, appWidgetManager);
		}
	}

	/**
	 * Same pattern as loadFollowingWallpaper, for the like cache and likeWallpaperload.
	 */
	static void loadLikeWallpaper(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		if (PWAPPWidgetConstant.likeWallpaperIndex < PWAPPWidgetConstant.Likewallpapers
				.size()) {
			WallPaper wallpaper = PWAPPWidgetConstant.Likewallpapers
					.get(PWAPPWidgetConstant.likeWallpaperIndex);
			loadWallpaper(context, rv, wallpaper, appWidgetManager);
		} else if (!PWAPPWidgetConstant.likeWallpaperload) {
			PWAPPWidgetConstant.likeWallpaperload = true;
			(new LikeLoader(context, rv, appWidgetManager))
					.start();
		}
	}

	/**
	 * Fills the text fields from the wallpaper and pushes them at once. It then loads the preview
	 * image into R.id.iv and the author's avatar into R.id.head asynchronously, on the same
	 * RemoteViews.
	 */
	private static void loadWallpaper(final Context context,
			final RemoteViews rv, WallPaper wallpaper,
			final AppWidgetManager appWidgetManager) {
		String url = wallpaper.getImage();
		System.out.println("WallpaperUrl>>>" + url);
		// The artwork URL, not the preview URL shown in the widget, is what SETWALLPAPER later
		// downloads. It also serves as the identity of the entry now shown.
		PWAPPWidgetConstant.imageUrl = wallpaper.getArtWork();
		final String shown = PWAPPWidgetConstant.imageUrl;
		rv.setTextViewText(R.id.description, wallpaper.getDescription());
		rv.setTextViewText(R.id.username, wallpaper.getAuthor_userName());
		rv.setTextViewText(R.id.name, wallpaper.getAuthor_name());
		rv.setTextViewText(
				R.id.likesnum,
				wallpaper.getLike() + context.getString(R.string.likes));
		rv.setTextViewText(
				R.id.commentnum,
				wallpaper.getComment_num() + context.getString(R.string.comments));
		int appIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, PWAppWidgetProvider.class));
		appWidgetManager.updateAppWidget(appIds, rv);
		// The preview load starts only after imageUrl has been updated, so its captured value
		// matches this wallpaper.
		displayWallpaper(context, url, rv, appWidgetManager);
		DisplayImageOptions options = (new DisplayImageOptions.Builder())
				.cacheOnDisc(true).build();
		// The avatar is cached on disc and updates the views independently of the preview image.
		imageloader.loadImage(wallpaper.getAuthor_avatar(), options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						rv.setImageViewBitmap(R.id.head, loadedImage);
						int appIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(
														context,
														PWAppWidgetProvider.class));
						// Pushed only while this wallpaper is still the one shown: views of an
						// earlier wallpaper would bring back its text.
						if (TextUtils.equals(shown, PWAPPWidgetConstant.imageUrl))
							appWidgetManager.updateAppWidget(appIds, rv);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@SuppressWarnings("deprecation")
	private static void displayWallpaper(final Context context, String url,
			final RemoteViews rv, final AppWidgetManager appWidgetManager) {
		int px = Util.dip2px(context, 100f);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		if (url.startsWith("file")) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Local files are decoded at a quarter of their width and height, one sixteenth of the
			// pixels, before being sent to the widget.
			option.inSampleSize = 4;
			builder.decodingOptions(option);
		}
		builder.cacheOnDisc(true);
		builder.bitmapConfig(Bitmap.Config.ALPHA_8);
		DisplayImageOptions options = builder.build();

		ImageView iv = new ImageView(context);
		iv.setMaxHeight(px);
		iv.setMaxWidth(px);
		rv.setViewVisibility(R.id.progressbar, View.VISIBLE);
		rv.setViewVisibility(R.id.iv, View.GONE);
		int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(
				context, PWAppWidgetProvider.class));
		appWidgetManager.updateAppWidget(appIds, rv);
		// Captured now and compared on completion. If the user has moved to another entry
		// meanwhile, this bitmap is not pushed over it.
		final String shown = PWAPPWidgetConstant.imageUrl;
		imageloader.loadImage(url, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// The failure type's name is shown as the toast text.
				Toast.makeText(context, failReason.getType().toString(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				rv.setViewVisibility(R.id.progressbar, View.GONE);
				rv.setViewVisibility(R.id.iv, View.VISIBLE);
				rv.setImageViewBitmap(R.id.iv, loadedImage);
				int appIds[] = appWidgetManager.getAppWidgetIds(new ComponentName(
						context, PWAppWidgetProvider.class));
				if (TextUtils.equals(shown, PWAPPWidgetConstant.imageUrl))
					appWidgetManager.updateAppWidget(appIds, rv);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				Toast.makeText(context, "cancel", Toast.LENGTH_SHORT).show();

			}
		});
	}

	private static void checkLocalPic(final Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		// localload is true while a LocalPicLoader runs. paths is cleared first so the rescan does
		// not append duplicates.
		if (!PWAPPWidgetConstant.localload) {
			PWAPPWidgetConstant.paths.clear();
			(new LocalPicLoader(context, rv, appWidgetManager)).start();
		}
	}

	/**
	 * Moves the index of the selected source by one, next forward or otherwise back, and loads
	 * that entry. An index driven below zero is clamped to 0 and nothing is loaded. For example,
	 * PREVIOUS at index 0 gives -1, which is reset to 0. Only the local source hides R.id.l.
	 */
	private static void displayImage(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager, boolean next) {
		int index = Config.getAppWidgetIndex(context);
		switch (index) {
		case 0:
			if (next) {
				// The index is moved before loading. After updateWidget sets every index to 0, the
				// first entry shown is therefore index 1.
				PWAPPWidgetConstant.popularWallpaperIndex++;
			} else {
				PWAPPWidgetConstant.popularWallpaperIndex--;
			}
			if (PWAPPWidgetConstant.popularWallpaperIndex < 0) {
				PWAPPWidgetConstant.popularWallpaperIndex = 0;
			} else {
				rv.setViewVisibility(R.id.l, View.VISIBLE);
				loadHotWallpaper(context, rv, appWidgetManager);
			}

			break;
		case 1:
			if (next) {
				PWAPPWidgetConstant.followingWallpaperIndex++;
			} else {
				PWAPPWidgetConstant.followingWallpaperIndex--;
			}

			if (PWAPPWidgetConstant.followingWallpaperIndex < 0) {
				PWAPPWidgetConstant.followingWallpaperIndex = 0;
			} else {
				rv.setViewVisibility(R.id.l, View.VISIBLE);
				loadFollowingWallpaper(context, rv, appWidgetManager);
			}
			break;
		case 2:
			if (next) {
				PWAPPWidgetConstant.likeWallpaperIndex++;
			} else {
				PWAPPWidgetConstant.likeWallpaperIndex--;
			}

			if (PWAPPWidgetConstant.likeWallpaperIndex < 0) {
				PWAPPWidgetConstant.likeWallpaperIndex = 0;
			} else {
				loadLikeWallpaper(context, rv, appWidgetManager);
				rv.setViewVisibility(R.id.l, View.VISIBLE);
			}
			break;
		case 3:
			if (next) {
				PWAPPWidgetConstant.localWallpaperIndex++;
			} else {
				PWAPPWidgetConstant.localWallpaperIndex--;
			}

			if (PWAPPWidgetConstant.localWallpaperIndex < 0) {
				PWAPPWidgetConstant.localWallpaperIndex = 0;
			} else {
				rv.setViewVisibility(R.id.l, View.GONE);
				loadLocalPic(context, rv, appWidgetManager);
			}
			break;
		}
	}

	/**
	 * Pushes fresh views, empties every cache and resets all four indices. It then steps forward
	 * once in the selected source. With an empty cache, that step starts a loader.
	 */
	public static void updateWidget(Context context) {
		AppWidgetManager am = AppWidgetManager.getInstance(context);
		PWAPPWidgetConstant.rv = newViews(context);
		int[] appIds = am.getAppWidgetIds(new ComponentName(context,
				PWAppWidgetProvider.class));
		am.updateAppWidget(appIds, PWAPPWidgetConstant.rv);
		// Clearing paths makes the next local load rescan the folder.
		PWAPPWidgetConstant.paths.clear();
		PWAPPWidgetConstant.popularWallpapers.clear();
		PWAPPWidgetConstant.Likewallpapers.clear();
		
		PWAPPWidgetConstant.Followingwallpapers.clear();
		PWAPPWidgetConstant.localWallpaperIndex = 0;
		PWAPPWidgetConstant.popularWallpaperIndex = 0;
		PWAPPWidgetConstant.followingWallpaperIndex = 0;
		PWAPPWidgetConstant.likeWallpaperIndex=0;
		displayImage(context, PWAPPWidgetConstant.rv, am, true);
	}

	/**
	 * Returns the cached wallpaper behind the current index for the following or liked source. It
	 * returns null for the popular and local sources, for index 0, and for an index past the end
	 * of the list.
	 */
	public static WallPaper getWallpaper(Context context) {
		WallPaper paper = null;
		int index = Config.getAppWidgetIndex(context);
		switch (index) {
		case 0:

			break;
		case 1:
			if (PWAPPWidgetConstant.followingWallpaperIndex > 0
					&& PWAPPWidgetConstant.followingWallpaperIndex < PWAPPWidgetConstant.Followingwallpapers
							.size()) {
				paper = PWAPPWidgetConstant.Followingwallpapers
						.get(PWAPPWidgetConstant.followingWallpaperIndex);
			}
			break;
		case 2:
			if (PWAPPWidgetConstant.likeWallpaperIndex > 0
					&& PWAPPWidgetConstant.likeWallpaperIndex < PWAPPWidgetConstant.Likewallpapers
							.size()) {
				paper = PWAPPWidgetConstant.Likewallpapers
						.get(PWAPPWidgetConstant.likeWallpaperIndex);
			}
			break;
		case 3:
			break;

		}
		return paper;
	}

	/**
	 * Reports whether a server response carries either of the two expiry markers. If so, it also
	 * queues the start of AppWidgetActivity. Callers stop processing the response when it returns
	 * true.
	 */
	static boolean sessionExpired(String result, final Context context) {
		boolean expired = false;
		if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
				|| result.contains("<MMMOOO>0</MMMOOO>")) {
			expired = true;
			// Callers run on loader threads, so the activity is started from the handler's thread
			// instead.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, AppWidgetActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			});
		}
		return expired;
	}
}
