/*
 * Process-wide state held in static fields. It holds the current image URL and RemoteViews. For
 * each of four wallpaper sources (local, popular, following, liked) it holds a loaded flag and a
 * position that starts at 0. Local wallpapers are listed as path strings, while popular, liked and
 * following ones are WallPaper lists. No wallpaper list is kept for the liked source.
 */
package com.peltevio.postwallpaper.appwidget;

import android.widget.RemoteViews;

import com.peltevio.model.WallPaper;

import java.util.ArrayList;
import java.util.List;

public class PWAPPWidgetConstant {

	public static String imageUrl = null;

	public static RemoteViews rv = null;

	public static boolean localload = false;
	public static boolean popularload = false;
	public static boolean followingload = false;
	public static boolean likeWallpaperload = false;
	
	public static int localWallpaperIndex = 0;
	public static int popularWallpaperIndex = 0;
	public static int followingWallpaperIndex = 0;
	public static int likeWallpaperIndex = 0;

	public static List<String> paths = new ArrayList<String>();
	public static List<WallPaper> popularWallpapers = new ArrayList<WallPaper>();
	public static List<WallPaper> Likewallpapers = new ArrayList<WallPaper>();
	public static List<WallPaper> Followingwallpapers = new ArrayList<WallPaper>();

	static {
		// Runs once per process, when the class is first initialised.
		System.out.println("Compile>>>PWAPPWidgetConstant");
	}
}
