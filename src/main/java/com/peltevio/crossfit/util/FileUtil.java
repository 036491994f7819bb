/*
 * Builds wallpaper file names as "pw_" plus the wallpaper id, with an optional ".jpg", and
 * resolves them under Dir.getImageDir(). A null wallpaper gives a null name and then a null path.
 */
package com.peltevio.crossfit.util;

import com.peltevio.crossfit.dir.Dir;
import com.peltevio.model.WallPaper;

import java.io.File;

public class FileUtil {
	
	
	public static String createWallpaperFileName(WallPaper wallpaper,boolean isSuffix){

		if(wallpaper == null)
			return null;
		
		// Id 42 gives "pw_42.jpg" with the suffix, or "pw_42" without it.
		return isSuffix?"pw_"+wallpaper.getId()+".jpg":"pw_"+wallpaper.getId();
		
	}
	
	public static String createWallpaperPath(String name){
		return name ==null ?null: new File(Dir.getImageDir(),name).toString();
	}
	
	
	public static String createWallpaperPath(WallPaper wallpaper,boolean isSuffix){
		String name = createWallpaperFileName(wallpaper, isSuffix);
		return createWallpaperPath(name);
	}
	
	
	
	
	
}
