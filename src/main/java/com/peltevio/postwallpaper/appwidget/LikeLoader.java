/*
 * Fetches the next page of wallpapers the logged-in user has liked, on a worker thread. The user's
 * id is passed both as the caller and as the user searched. The thread adds the parsed wallpapers
 * to the shared like cache and posts a LikeLoadedRunnable to display them. The likeWallpaperload
 * flag is set by the provider before start and reset here on each ending the method handles.
 */
package com.peltevio.postwallpaper.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.User;
import com.peltevio.pwhttp.UrlOperation;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.SAXException;

class LikeLoader extends Thread {
	NewWallPaper newWallPaper = null;
	private final Context context;
	private final RemoteViews rv;
	private final AppWidgetManager appWidgetManager;

	LikeLoader(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		this.context = context;
		this.rv = rv;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		String lastId = "";
		// The paging cursor is the like id of the last cached entry, not its wallpaper id.
		if (PWAPPWidgetConstant.Likewallpapers.size() > 0) {
			lastId = PWAPPWidgetConstant.Likewallpapers
					.get(PWAPPWidgetConstant.Likewallpapers.size() - 1)
					.getLikeId();
		}
		User user = Config.getUserInfo(context);
		String result = "";

		try {
			result = UrlOperation.getInstance().searchUserLikes(user.getUserId(), user.getSessionId(), user.getUserId(), "10", lastId, "15");
			// On an expired session nothing is parsed and no runnable is posted. sessionExpired
			// has already queued the start of AppWidgetActivity.
			if(PWAppWidgetProvider.sessionExpired(result, context)) {
				PWAPPWidgetConstant.likeWallpaperload = false;
				return;
			}
			newWallPaper = Parer.ParserNewWallPaper
					.Parser(new ByteArrayInputStream(result.getBytes()));
			PWAPPWidgetConstant.Likewallpapers.addAll(newWallPaper
					.getWallpapers());
			PWAppWidgetProvider.uiHandler.post(new LikeLoadedRunnable(this,
					context, rv, appWidgetManager));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// Reached after success and after any caught exception, so the next request from
		// loadLikeWallpaper can start a new loader.
		PWAPPWidgetConstant.likeWallpaperload = false;
	}
}
