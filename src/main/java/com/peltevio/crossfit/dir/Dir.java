/*
 * Builds path strings for the app's folders under the external storage root, which is read once
 * into SDPATH. Every getter except getCamera first runs check, which creates any missing folder in
 * the tree. IMAGE and POSTWALLPAPER hold the same text, so the image folder is
 * SDPATH/PostWallpaper/PostWallpaper.
 */
package com.peltevio.crossfit.dir;

import android.os.Environment;

import java.io.File;

public class Dir {

	/**
	 * Set once when the class loads, so a later change in storage state is not picked up.
	 */
	private static String SDPATH = getSDPath();
	
	private static final String CAMERA ="/DCIM";	
	private static final String POSTWALLPAPER ="/PostWallpaper";	
	private static final String IMAGE ="/PostWallpaper";
	private static final String CONFIG ="/config";
	private static final String HEAD ="/head";
	
	private static final String MASKER ="/masker";
	private static final String DOWNLOAD ="/download";
	private static final String CACHE ="/cache";
	
	public static String getCamera(){
		return SDPATH+CAMERA;
	}
	public static String getConfig(){
		check();
		return SDPATH+IMAGE+CONFIG;	
		
	}
	
	
	public static String getDownload(){
		check();
		return SDPATH+IMAGE+DOWNLOAD;
		
	}
	
	public static String getPostWallpaper(){
		check();
		return SDPATH+IMAGE;
		
	}
	public static String getImageDir(){
		check();
		return SDPATH+IMAGE+IMAGE;
	}
	
	public static String getCacheDir(){
		check();
		return SDPATH+IMAGE+CACHE;
		
	}

	public static String getHeadDir(){
		check();
		
		// Built on getImageDir, so head sits inside the nested image folder, which is the same
		// path that check creates.
		return getImageDir()+HEAD;		
	}
	public static String getMaskerDir(){
		check();
		return SDPATH+IMAGE+MASKER;
		
	}
	private static String getSDPath(){
		// Uses the external storage directory only when the state is MEDIA_MOUNTED; otherwise it
		// uses a File built from an empty path.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File sdDir;
		if(sdCardExist){
			sdDir = Environment.getExternalStorageDirectory();
		}
		else{
			sdDir = new File("");
		}
		return sdDir.toString();
	}
	/**
	 * File.mkdir creates a single level and its result is ignored, so the root must come before
	 * the folders inside it, and the image folder before head.
	 */
	private static void check(){
		
		File rootDir = new File(SDPATH+POSTWALLPAPER);
		if (!rootDir.exists()) {
			rootDir.mkdir();
		}
		File imageDir = new File(SDPATH + IMAGE+IMAGE);
		if (!imageDir.exists()) {
			imageDir.mkdir();
		}
		File cacheDir = new File(SDPATH + IMAGE+CACHE);
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
		File configDir = new File(SDPATH + IMAGE+CONFIG);
		if (!configDir.exists()) {
			configDir.mkdir();
		}
		File headDir = new File(SDPATH+IMAGE+IMAGE+HEAD);
		if (!headDir.exists()) {
			headDir.mkdir();
		}
		File maskerDir = new File(SDPATH + IMAGE+MASKER);
		if (!maskerDir.exists()) {
			maskerDir.mkdir();
		}
		
		File downloadDir = new File(SDPATH+IMAGE+DOWNLOAD);
		if (!downloadDir.exists()) {
			downloadDir.mkdir();
		}
	}
	
}
