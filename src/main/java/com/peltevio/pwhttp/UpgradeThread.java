/*
 * Fetches upgrade information on a background thread and delivers it on the thread that created
 * the object. run formats the upgrade URL from the system id and the localized lang string, then
 * parses the response with Parer.UpgradeParser. It then posts the callback through uiHandler,
 * whose Looper belongs to the constructing thread.
 */
package com.peltevio.pwhttp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.model.Upgrade;
import com.peltevio.postwallpaper.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class UpgradeThread extends Thread
{
	private final Context					context;
	private final XMLOperation.GetUpgrade	callback;
	@SuppressLint("HandlerLeak")
	private Handler							uiHandler	= new Handler();
	Upgrade									upgrade		= null;
	
	UpgradeThread ( final Context context, final XMLOperation.GetUpgrade callBack )
	{
		this.context = context;
		callback = callBack;
	}
	
	@Override
	public void run()
	{
		String urlStr = String.format( Constants.URL_UPGRADE, Constants.SYSID,
						context.getString( R.string.lang ) );
		URL url;
		try
		{
			url = new URL( urlStr );
			URLConnection conn = url.openConnection();
			InputStream is = conn.getInputStream();
			try
			{
				upgrade = Parer.UpgradeParser.parse( is );
			} finally
			{
				is.close();
			}
		} catch ( MalformedURLException e )
		{
			e.printStackTrace();
		} catch ( IOException e )
		{
			e.printStackTrace();
		}
		// Posted even after a URL or network error; the callback then receives null and must
		// handle that case.
		uiHandler.post( new Runnable()
		{
			
			@Override
			public void run()
			{
				callback.getUpgrade( upgrade );
			}
		} );
	}
}
