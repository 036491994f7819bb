/*
 * Fetches one page of popular wallpapers, twenty per page, on a worker thread. It hands the parsed
 * result to a PopularLoadedRunnable, which adds it to the cache on the UI handler. The popularload
 * flag is raised when the thread starts and lowered at the end of run after success or a caught
 * exception. Unlike the other loaders, it does not check the response for an expired session.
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

class PopularLoader extends Thread {
	private final Context context;
	private final RemoteViews rv;
	private final AppWidgetManager appWidgetManager;

	PopularLoader(Context context, RemoteViews rv,
			AppWidgetManager appWidgetManager) {
		this.context = context;
		this.rv = rv;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		// loadHotWallpaper checks this flag but does not set it, so it is raised here once the
		// thread is running.
		PWAPPWidgetConstant.popularload = true;
		// The page is derived from how many popular wallpapers are cached, at twenty per page. An
		// empty cache gives page 1, 20 cached give page 2, and 35 cached give 1 + 35 / 20 = 2.
		int pages = 1 + PWAPPWidgetConstant.popularWallpapers.size() / 20;
		User user = Config.getUserInfo(context);
		String result = "";
		try {
			result = UrlOperation.getInstance().getHots(user.getUserId(),
					user.getSessionId(), "10", String.valueOf(pages), "20");
			// The parsed result is not added here. It travels with the runnable, so the list
			// changes only on the handler's thread.
			NewWallPaper newWallPaper = Parer.ParserNewWallPaper
					.Parser(new ByteArrayInputStream(result.getBytes()));

			PWAppWidgetProvider.uiHandler.post(new PopularLoadedRunnable(this,
					newWallPaper, context, rv, appWidgetManager));

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		PWAPPWidgetConstant.popularload = false;
	}

}
