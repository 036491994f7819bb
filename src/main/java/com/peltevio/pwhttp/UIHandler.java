/*
 * A Handler that handles no message codes itself, so every message falls through to the base
 * Handler.
 */
package com.peltevio.pwhttp;

import android.os.Handler;
import android.os.Message;

public class UIHandler extends Handler
{
	@Override
	public void handleMessage ( Message msg )
	{
		switch ( msg.what )
		{
			default:
				super.handleMessage( msg );
				break;
		}
	}
}
