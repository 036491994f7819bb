/*
 * Fetches the next page of wallpapers from followed users on a worker thread and adds them to the
 * shared following cache. It then posts a FollowingLoadedRunnable so the widget shows the entry at
 * the current index. PWAppWidgetProvider sets followingload before starting this thread. The
 * thread clears the flag after a successful fetch, after a caught exception, and on an expired
 * session.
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

class FollowingLoader extends Thread {
	NewWallPaper newWallPaper = null;
	private final Context context;
	private final RemoteViews rv;
	private final AppWidgetManager appWidgetManager;

	FollowingLoader(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		this.context = context;
		this.rv = rv;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		// The id of the last cached wallpaper is sent as the paging cursor. After the cache is
		// cleared, the cursor stays an empty string.
		String lastId = "";
		if (PWAPPWidgetConstant.Followingwallpapers.size() > 0) {
			lastId = PWAPPWidgetConstant.Followingwallpapers
					.get(PWAPPWidgetConstant.Followingwallpapers.size() - 1)
					.getId();
		}
		User user = Config.getUserInfo(context);
		String result = "";

		try {
			result = UrlOperation.getInstance().getNewWallPaper(user.getUserId(), user.getSessionId(), "15", "1", lastId, "", false, "", "");
			// When the session check matches, this resets the flag and returns before parsing.
			if(PWAppWidgetProvider.sessionExpired(result, context)) {
				PWAPPWidgetConstant.followingload = false;
				return;
			}
			// The response string is turned back into bytes for the XML parser. Its wallpapers are
			// added to the shared list here on the worker thread, before the UI runnable is
			// posted.
			newWallPaper = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(result.getBytes()));
			PWAPPWidgetConstant.Followingwallpapers.addAll(
					newWallPaper.getWallpapers());
			PWAppWidgetProvider.uiHandler.post(new FollowingLoadedRunnable(
					this, context,rv, appWidgetManager));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// This line runs after success and after any caught exception, so a failed fetch leaves
		// loadFollowingWallpaper free to start another one.
		PWAPPWidgetConstant.followingload = false;
	}
}
