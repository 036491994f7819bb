/*
 * Wraps ShareSDK's one-key share and Android send intents. shareImageAndText adds an app sign-off
 * and a photo link to the text, removes the image file once sharing ends, and trims text for two
 * length-limited networks; share is the plain variant. The email and system share methods build
 * ACTION_SEND intents instead, and remove drops a stored platform login.
 */
package com.peltevio.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.twitter.Twitter;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.onekeyshare.OnekeyShare;
import com.peltevio.onekeyshare.ShareContentCustomizeCallback;
import com.peltevio.postwallpaper.R;

import java.io.File;
import java.util.HashMap;

public class Share
{
	@SuppressWarnings("deprecation")
	public static void shareImageAndText ( final String imagePath,
											String shareText,
											String id,
											final ShareContentCustomizeCallback callBack )
	{
		ShareSDK.initSDK( AppContext.getCurActivity() );

		// Example: text "Nice" and id "42" give "Nice ", then the from string and app name, then a
		// space and the photo URL ending in 42.
		String format = "%s " + AppContext.getCurActivity().getString(
				R.string.from ) + AppContext.getCurActivity().getString(
				R.string.app_name ) + " %s";
		String url = "http://photoshare.example/photo/%s";
		shareText = String.format( format, shareText, String.format( url, id ) );
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(
				R.drawable.icon,
				AppContext.getCurActivity().getString( R.string.app_name ) );

		oks.setSiteUrl( "https://photoshare.example" );// 分享此内容的网站地址
		oks.setSite( AppContext.getCurActivity().getString( R.string.app_name ) );
		oks.setTitle( AppContext.getCurActivity().getString( R.string.app_name ) );
		oks.setTitleUrl( "https://photoshare.example" );
		oks.setImagePath( imagePath );

		oks.setText( shareText );

		// the temporary image is deleted whatever the outcome
		oks.setCallback( new PlatformActionListener()
		{
			@Override
			public void onError ( Platform arg0, int arg1, Throwable arg2 )
			{
				new File( imagePath ).delete();
			}

			@Override
			public void onComplete ( Platform arg0,
										int arg1,
										HashMap<String, Object> arg2 )
			{
				new File( imagePath ).delete();
			}

			@Override
			public void onCancel ( Platform arg0, int arg1 )
			{
				new File( imagePath ).delete();
			}
		} );

		// the caller's changes first, then shorten the text for Sina Weibo and Twitter
		oks.setShareContentCustomizeCallback( new ShareContentCustomizeCallback()
		{
			@Override
			public void onShare ( Platform platform, Platform.ShareParams paramsToShare )
			{
				// Because trimming runs after the caller's callback, text that the callback sets
				// is trimmed too.
				if ( callBack != null )
					callBack.onShare( platform, paramsToShare );
				if ( platform.getName().equals( SinaWeibo.NAME )
						|| platform.getName().equals( Twitter.NAME ) )
				{
					String text = paramsToShare.text;
					// Example: 150 characters are cut to the first 130, while text of exactly 140
					// is left unchanged.
					if ( text.length() > 140 )
					{
						text = text.substring( 0, 130 );
						paramsToShare.text = text;
					}
				}
			}

		} );

		// 启动分享GUI
		oks.show( AppContext.getCurActivity() );
	}

	public static void share ( Context context,
								String imagePath,
								String content,
								ShareContentCustomizeCallback callBack )
	{
		// The SDK is started with the current activity, while the menu is shown on the passed
		// context.
		ShareSDK.initSDK( AppContext.getCurActivity() );

		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(
				R.drawable.icon,
				AppContext.getCurActivity().getString( R.string.app_name ) );

		oks.setImagePath( imagePath );

		oks.setText( content );

		// No text formatting, trimming or file deletion happens here; the caller's callback is the
		// only customization.
		oks.setShareContentCustomizeCallback( callBack );

		// 启动分享GUI
		oks.show( context );
	}

	public static void remove ( String name )
	{
		Platform plat = ShareSDK.getPlatform( AppContext.getCurActivity(), name );
		// Only a platform with a valid stored authorization has its account removed; others are
		// left alone.
		if ( plat.isValid() )
		{
			plat.removeAccount();
		}
	}

	public static void email (
								Context context,
								String emailSubject,
								String emailText,
								String id,
								String shareImagePath )
	{
		// Appends a fixed sign-off and the photo link as shareImageAndText does, but with a
		// literal name instead of string resources.
		String format = "%s from Post Wallpaper %s";
		String url = "http://photoshare.example/photo/%s";
		emailText = String.format( format, emailText, String.format(
				url,
				id ) );

		final Intent emailIntent = new Intent( Intent.ACTION_SEND );
		File f = new File( shareImagePath );
		emailIntent.putExtra( Intent.EXTRA_SUBJECT, emailSubject );
		emailIntent.putExtra( Intent.EXTRA_TEXT, emailText );
		emailIntent.setType( "application/octet-stream" );
		// The second setType replaces the first, so the intent is sent with the plain/text type.
		emailIntent.setType( "plain/text" );
		emailIntent.putExtra(
				Intent.EXTRA_STREAM,
				Uri.fromFile( f ) );
		context.startActivity( Intent.createChooser( emailIntent,
				"Mail Chooser" ) );

	}

	public static void sysEmail (
									Activity context,
									String emailSubject,
									String emailText )
	{
		Intent mEmailIntent = new Intent( Intent.ACTION_SEND );
		mEmailIntent.setType( "text/plain" );
		// A fixed support recipient; the user picks the mail app from the chooser.
		String[] tos = { "support@helpdesk.example" };
		mEmailIntent.putExtra( Intent.EXTRA_EMAIL, tos );
		mEmailIntent.putExtra( Intent.EXTRA_SUBJECT, emailSubject );
		mEmailIntent.putExtra( Intent.EXTRA_TEXT, emailText );
		context.startActivity( Intent.createChooser( mEmailIntent, "SELECT" ) );

	}

	public static void sysShare ( Activity context, String shareImagePath )
	{

		Intent shareIntent = new Intent();
		shareIntent.setAction( Intent.ACTION_SEND );
		shareIntent.setType( "image/*" );
		shareIntent.putExtra(
				Intent.EXTRA_STREAM,
				Uri.fromFile( new File( shareImagePath ) ) );
		// Started without a chooser, so the system resolves the handling app or asks the user
		// itself.
		context.startActivity( shareIntent );

	}
}
