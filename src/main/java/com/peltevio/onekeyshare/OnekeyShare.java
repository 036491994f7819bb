/*
 * Collects share content through setters; show then opens a dialog listing four platform names,
 * and a tap resolves that platform through ShareSDK and shares to it. The fields are copied into
 * fresh ShareParams on every tap, so setters called after show still affect a later tap. The
 * customize callback, when set, may edit those params before the stored listener is attached and
 * sharing starts.
 */
package com.peltevio.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.peltevio.crossfit.config.AppContext;

/**
 * One-key share: collects the content, lets the user pick a platform from a list and shares to
 * it through ShareSDK. The customize callback may edit the content per platform first, and the
 * outcome goes to the callback set with setCallback.
 */
public class OnekeyShare {
	/**
	 * The dialog shows these names as its labels, and the tapped index picks the same entry, so
	 * this order is both display order and lookup order.
	 */
	private static final String[] PLATFORMS = { SinaWeibo.NAME, Facebook.NAME, Twitter.NAME,
			QZone.NAME };

	private int notificationIcon;
	private String notificationTitle;
	private String text;
	private String imagePath;
	private String title;
	private String titleUrl;
	private String site;
	private String siteUrl;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizeCallback;

	/**
	 * Icon and title shown while sharing; here they head the platform list.
	 */
	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/**
	 * Shows the platform list. A dialog needs an activity, so a plain context is replaced by the
	 * current activity.
	 */
	public void show(Context context) {
		final Context activity = context instanceof Activity ? context : AppContext
				.getCurActivity();
		new AlertDialog.Builder(activity).setIcon(notificationIcon).setTitle(notificationTitle)
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row index, so it indexes PLATFORMS directly; the
						// activity chosen above is reused for the platform lookup.
						share(ShareSDK.getPlatform(activity, PLATFORMS[which]));
					}
				}).show();
	}

	private void share(Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.text = text;
		params.imagePath = imagePath;
		params.title = title;
		params.titleUrl = titleUrl;
		params.site = site;
		params.siteUrl = siteUrl;
		// Without a customize callback, every platform gets the same params.
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		// Set before share so the outcome of this share reaches the stored callback; a null
		// callback is passed on as is.
		platform.setPlatformActionListener(callback);
		platform.share(params);
	}
}
