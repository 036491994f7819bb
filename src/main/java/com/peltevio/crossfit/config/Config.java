/*
 * Stores the app's settings, login data, search histories, counters and flags in Android
 * SharedPreferences, and measures the screen once when the singleton is built. The instance keeps
 * one handle on the "USERINFO" file, while most other methods open a named file per call from a
 * Context or from AppContext's current Activity. The Activity must be set through
 * AppContext.setCurActivity before getInstance first runs, because the constructor, clearCache and
 * the id methods all read it. The three search histories are serialized lists kept newest first
 * and capped at ten entries.
 */
package com.peltevio.crossfit.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.peltevio.crossfit.util.Util;
import com.peltevio.model.PostWallpaper;
import com.peltevio.model.ServerMask;
import com.peltevio.model.Tag;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Config {
	/**
	 * Pixel sizes read once when the singleton is built, so they reflect the orientation at that
	 * moment unless the setters overwrite them.
	 */
	private float screen_w;
	private float screen_h;
	/**
	 * Created lazily by getInstance and then reused for the life of the process.
	 */
	private static Config mConfig;
	private SharedPreferences sp;
	public static Map<String,String> sMask = new HashMap<String, String>();
	public static ServerMask waterMask;
	/**
	 * Height in pixels the display has beyond the area the app's metrics report; it stays 0 below
	 * API 17, where it is never computed.
	 */
	public static int excursionY=0;

	/**
	 * Fails with a NullPointerException if AppContext has no current Activity yet, since every
	 * branch goes through it.
	 */
	private Config() {
		int ver = Build.VERSION.SDK_INT;
		sp = AppContext.getCurActivity().getSharedPreferences("USERINFO",Context.MODE_PRIVATE);

		// API 17 and up can read the full physical size, including system bars, through
		// getRealSize.
		if(ver>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			WindowManager wm = (WindowManager) AppContext.getCurActivity().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size);
			screen_w = size.x;
			screen_h = size.y;
			//显示内容计算
			DisplayMetrics dms= new DisplayMetrics();
			AppContext.getCurActivity().getWindowManager().getDefaultDisplay().getMetrics(dms);
			// For example, a real height of 1920 and a reported height of 1794 give excursionY =
			// 126.
			excursionY=size.y-dms.heightPixels;
		} else {
			// Older devices only offer the metrics size, which excludes the system bars, so no
			// offset can be derived.
			DisplayMetrics dms= new DisplayMetrics();
			AppContext.getCurActivity().getWindowManager().getDefaultDisplay().getMetrics(dms);
			screen_w=dms.widthPixels;
			screen_h=dms.heightPixels;
		}
	}

	/**
	 * The null check is not synchronized, so two threads calling it at once for the first time
	 * could each build an instance.
	 */
	public static Config getInstance() {
		if (mConfig == null) {
			mConfig = new Config();
		}
		return mConfig;
	}
	
	/**
	 * 清除程序存储的数据
	 */
	public void clearCache() {
		// Wipes login data and the search histories in USERINFO, plus the saved posts, the post
		// counters and showTips in userPostNum, and the descriptionAssistance flag; the
		// wallpaperShow, hint, widget and download files are left as they are.
		sp.edit().clear().commit();
		SharedPreferences dp = AppContext.getCurActivity().getSharedPreferences("postWallpapers", Context.MODE_PRIVATE);
		dp.edit().clear().commit();
		dp = AppContext.getCurActivity().getSharedPreferences("userPostNum", Context.MODE_PRIVATE);
		dp.edit().clear().commit();
		dp = AppContext.getCurActivity().getSharedPreferences("descriptionAssistance", Context.MODE_PRIVATE);
		dp.edit().clear().commit();
	}
	
	/**
	 * 存储用户信息，用于用户登录之后存储信息
	 * @param userInfo
	 */
	public synchronized void saveUserInfo(User userInfo){
		// A null user is ignored, so the stored login stays unchanged.
		if (userInfo==null) {
			return;
		}
		String sessionId = userInfo.getSessionId();
		String userId = userInfo.getUserId();
		String userName = userInfo.getUserName();
		String userAvatar = userInfo.getAvatar();
		sp.edit().putString("userId", userId)
		.putString("sessionId", sessionId)
		.putString("USERNAME", userName)
		// The password is not kept: the session id logs the user back in.
		.remove("PASSWORD")
		.putString("AVATAR", userAvatar)
		.commit();
	}
	
	/**
	 * 取出用户信息，缺省值为空字符串
	 */
	public static User getUserInfo(Context context){
		// Same fields as the instance getUserInfo, but a missing value becomes an empty string
		// rather than null, and it needs no singleton or current Activity.
		SharedPreferences sp = context.getSharedPreferences("USERINFO",
				Context.MODE_PRIVATE);
		String userName = sp.getString("USERNAME", "");
		String passWord = sp.getString("PASSWORD", "");
		String sessionId = sp.getString("sessionId", "");
		String userId = sp.getString("userId", "");
		String userAvatar = sp.getString("AVATAR", "");
		User userInfo = new User();
		userInfo.setUserId(userId);
		userInfo.setSessionId(sessionId);
		userInfo.setUserPwd(passWord);
		userInfo.setUserName(userName);
		userInfo.setAvatar(userAvatar);
		return userInfo;
	}
	
	/**
	 * 存储用户信息
	 */
	public static void setUserInfo(Context context,User userInfo){
		// Writes the same keys as saveUserInfo without the singleton, and it is not synchronized
		// with it.
		SharedPreferences sp = context.getSharedPreferences("USERINFO",
				Context.MODE_PRIVATE);
		if (userInfo==null) {
			return;
		}
		String sessionId = userInfo.getSessionId();
		String userId = userInfo.getUserId();
		String userName = userInfo.getUserName();
		String userAvatar = userInfo.getAvatar();
		sp.edit().putString("userId", userId)
		.putString("sessionId", sessionId)
		.putString("USERNAME", userName)
		// The password is not kept: the session id logs the user back in.
		.remove("PASSWORD")
		.putString("AVATAR", userAvatar)
		.commit();
	}
	
	/**
	 * 取出用户信息
	 * @return
	 */
	public synchronized User getUserInfo(){
		// Missing values come back as null here, so callers must null-check fields such as the
		// session id before use.
		String userName = sp.getString("USERNAME", null);
		String passWord = sp.getString("PASSWORD", null);
		String sessionId = sp.getString("sessionId", null);
		String userId = sp.getString("userId", null);
		String userAvatar = sp.getString("AVATAR", null);
		User userInfo = new User();
		userInfo.setUserId(userId);
		userInfo.setSessionId(sessionId);
		userInfo.setUserPwd(passWord);
		userInfo.setUserName(userName);
		userInfo.setAvatar(userAvatar);
		return userInfo;
	}

	/**
	 * Width in pixels as measured by the constructor or last set through setScreen_w.
	 */
	public float getScreen_w() {
		return screen_w;
	}

	public void setScreen_w(float screen_w) {
		this.screen_w = screen_w;
	}

	public float getScreen_h() {
		return screen_h;
	}

	public void setScreen_h(float screen_h) {
		this.screen_h = screen_h;
	}
	
	
	/**
	 * 存储用户账号
	 * @param users
	 */
	public void saveUserList(List<UserInfo> users){
		// When Util.Object2String returns null, nothing is written and the previously saved list
		// is kept.
		String userlist=Util.Object2String(users);
		if(userlist!=null){
			sp.edit().putString("searchHistory", userlist).commit();
		}
	}
	
	/**
	 * 获取壁纸账号
	 * @return
	 */
	public List<String> getWallpapers() {
		// Returns an empty list both when no history is stored and when the stored text cannot be
		// turned back into an object, so callers never receive null.
		List<String> wallpapers = new ArrayList<String>();
		String wallpaperStrings = sp.getString("searchWallpapesHistory", null);
		if (wallpaperStrings==null) {
			return wallpapers;
		}
		wallpapers = (List<String>) Util.String2Object(wallpaperStrings);
		if (wallpapers==null) {
			wallpapers = new ArrayList<String>();
		}
		
		return wallpapers;
	}
	
	/**
	 * 添加壁纸账号
	 * @param wallpaper
	 * @return
	 */
	public List<String> addWallpaper(String wallpaper) {
		// Moves an existing entry to the front instead of duplicating it; for example, adding an
		// eleventh new name gives a size of 11 at index 0, and the oldest entry at the end is
		// dropped to get back to 10.
		List<String> wallpapers = getWallpapers();
		if (wallpapers.contains(wallpaper)) {
			wallpapers.remove(wallpaper);
		}
		wallpapers.add(0, wallpaper);
		if (wallpapers.size()>10) {
			wallpapers.remove(wallpapers.size()-1);
		}
		saveWallpaperList(wallpapers);
		return wallpapers;
	}
	
	/**
	 * 保存壁纸账号列表
	 * @param wallpapers
	 */
	public void saveWallpaperList(List<String> wallpapers) {
		String wallpapersString = Util.Object2String(wallpapers);
		if(wallpapersString!=null){
			sp.edit().putString("searchWallpapesHistory", wallpapersString).commit();
		}
	}
	
	/**
	 * 获取用户账号
	 * @return
	 */
	public List<UserInfo> getUserList(){
		// Same empty-list fallback as getWallpapers, read from the "searchHistory" key.
		List<UserInfo> users = new ArrayList<UserInfo>();	
		String userlist=sp.getString("searchHistory", null);
		if(userlist==null){
			return users;
		}
		users = (List<UserInfo>) Util.String2Object(userlist);
		if(users==null){
			users=new ArrayList<UserInfo>();
		}
		return users;
	}
	
	/**
	 * 添加用户账号
	 * @param user
	 */
	public List<UserInfo> addUser(UserInfo user){
		// Duplicates are found through UserInfo's equals, so two accounts that compare equal share
		// one slot; the list is kept newest first and capped at 10 like addWallpaper.
		List<UserInfo> users=getUserList();
		if(users.contains(user)){
			users.remove(user);
		}
		users.add(0,user);
		if(users.size()>10){
			users.remove(users.size()-1);
		}
		saveUserList(users);
		return users;
	}
	
	/**
	 * 获取标签列表
	 */
	public List<Tag> getTags(){
		// Same empty-list fallback as getWallpapers, read from "searchTagHistory".
		List<Tag> tags=new ArrayList<Tag>();
		String tagnames=sp.getString("searchTagHistory", null);
		if(tagnames==null){
			return tags;
		}
		tags=(List<Tag>) Util.String2Object(tagnames);
		if(tags==null){
			tags=new ArrayList<Tag>();
		}
		return tags;
	}
	
	/**
	 * 保存标签列表
	 * @param tags
	 */
	public void saveTagList(List<Tag> tags){
		
		// When serialization fails, nothing is written and the old tag history is kept.
		String taglist = Util.Object2String(tags);
		if(taglist!=null){
			sp.edit().putString("searchTagHistory", taglist).commit();
		}
			
	}
	
	/**
	 * 添加标签名称
	 * @param tag
	 * @return 
	 */
	public List<Tag> addTag(Tag tag){
		// Newest first, deduplicated through Tag's equals and capped at 10, as in addWallpaper.
		List<Tag> tags = getTags();
		if (tags.contains(tag)) {
			tags.remove(tag);
		}
		tags.add(0, tag);
		if (tags.size()>10) {
			tags.remove(tags.size()-1);
		}
		saveTagList(tags);
		return tags;
	}
	
	/**
	 * 记录是否一键分享
	 * @param isoneKeyShare
	 */
	public void saveoneKeyShare(boolean isoneKeyShare){
		// Stored in USERINFO, so clearCache resets it to the default of false.
		sp.edit().putBoolean("isoneKeyShare", isoneKeyShare).commit();
	}
	
	/**
	 * 获取是否一键分享
	 */
	public boolean getOneKeyShare(){
		return sp.getBoolean("isoneKeyShare", false);
	}
	
	/**
	 * 清除搜索历史
	 */
	public void clearSearchHistory() {
		
		// On Android, putString with null removes the key, so the three getters afterwards return
		// empty lists.
		sp.edit().putString("searchTagHistory", null).commit();
		sp.edit().putString("searchHistory", null).commit();
		sp.edit().putString("searchWallpapesHistory", null).commit();
	}
	
	
	/**
	 * 保存id
	 * @param name
	 * @param id
	 */
	public void saveId(String name,String id ) {
		// Appends to a comma-separated string without checking for duplicates: a stored "3"
		// followed by saveId(name, "5") becomes "3,5".
		String ids = getId(name);
		if (ids!=null) {
			ids += "," + id;
		}else {
			ids = id;
		}
		putIds(name,ids);
	}
	
	//取出id
	public String getId(String name) {
		// Each name is its own preferences file holding a single "ids" key; null means nothing has
		// been saved.
		SharedPreferences sp = AppContext.getCurActivity().getSharedPreferences(name,Context.MODE_PRIVATE);
		return sp.getString("ids", null);
	}
	//放入id
	public void putIds(String name,String ids) {
		SharedPreferences sp = AppContext.getCurActivity().getSharedPreferences(name,Context.MODE_PRIVATE);
		sp.edit().putString("ids", ids).commit();
	}
	//清除id
	public void clearId(String name){
		SharedPreferences sp = AppContext.getCurActivity().getSharedPreferences(name,Context.MODE_PRIVATE);
		// A null value removes the key, so getId returns null afterwards.
		sp.edit().putString("ids", null).commit();
	}
	
	/**
	 * 设定是否第一次进入
	 * @param firstStart
	 */
	public void setFirstStart(Context context,boolean firstStart) {
		// Kept in its own "StartNum" file, which clearCache does not touch.
		SharedPreferences sp = context.getSharedPreferences("StartNum", Context.MODE_PRIVATE);
		sp.edit().putBoolean("firstStart", firstStart).commit();
	}
	public boolean getFirstStart(Context context) {
		SharedPreferences sp = context.getSharedPreferences("StartNum", Context.MODE_PRIVATE);
		// Reads true until setFirstStart stores something else.
		return sp.getBoolean("firstStart", true);
	}
	
	/**
	 * 设定是否第一次裁剪
	 * @param firstCrop
	 */
	public void setFirstCrop(Context context,boolean firstCrop) {
		// Uses the same name for the file and the key; clearCache does not touch it.
		SharedPreferences sp = context.getSharedPreferences("firstCrop", Context.MODE_PRIVATE);
		sp.edit().putBoolean("firstCrop", firstCrop).commit();
	}
	
	public boolean getFirstCrop(Context context) {
		SharedPreferences sp = context.getSharedPreferences("firstCrop", Context.MODE_PRIVATE);
		// Defaults to true until setFirstCrop stores something else.
		return sp.getBoolean("firstCrop", true);
	}
	
	/**
	 * 保存本地发布的图片
	 * @param postWallpapers
	 */
	@SuppressWarnings("unchecked")
	public void savePostWallpapers(Context context,List<PostWallpaper> postWallpapers){
		SharedPreferences sp = context.getSharedPreferences("postWallpapers",Context.MODE_PRIVATE);
		String postWallpapersString = Util.Object2String(postWallpapers);
		// Clears the file first, so the serialized list is the only thing left in it; if
		// serialization returns null, the put removes the key and the file ends up empty.
		sp.edit().clear().commit();
		sp.edit().putString("postWallpapers", postWallpapersString).commit();
	}
	
	/**
	 * 获取本地发布的图片
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<PostWallpaper> getPostWallpapers(Context context){
		SharedPreferences sp = context.getSharedPreferences("postWallpapers",Context.MODE_PRIVATE);
		// No empty-list substitute is made here, unlike getTags, so whatever Util.String2Object
		// returns for the stored text, or for the default when nothing is stored, goes straight to
		// the caller.
		String serializerString = sp.getString("postWallpapers", "");
		return (List<PostWallpaper>) Util.String2Object(serializerString);
	}
	
	/**
	 * 添加用户每月个数记录
	 * @param context
	 */
	public void addUserPostNum(Context context){
		SharedPreferences sp = context.getSharedPreferences("userPostNum",Context.MODE_PRIVATE);
		Date date = new Date();
		// The key is built as "<years since 1900>_<zero-based month>" from the deprecated Date
		// getters, so each calendar month gets its own counter and old months are never removed.
		String key = date.getYear() + "_" + date.getMonth();
		int num = sp.getInt(key, 0);
		num++;
		sp.edit().putInt(key, num).commit();
		// The running total is read and written with a separate commit, so the two counters are
		// not updated atomically.
		int totalNum = getUserPostTotalNum(context);
		totalNum++;
		sp.edit().putInt("total", totalNum).commit();
	}
	
	/**
	 * 用户图片总数
	 * @param context
	 * @param totalNum
	 */
	public void saveUserPostNum(Context context,int totalNum){
		// Overwrites the running total that addUserPostNum increments, leaving the per-month
		// counters as they are.
		SharedPreferences sp = context.getSharedPreferences("userPostNum",Context.MODE_PRIVATE);
		sp.edit().putInt("total", totalNum).commit();
	}
	
	/**
	 * 获取当前时间图片个数
	 * @param context
	 * @return
	 */
	public int getUserPostNumInMonth(Context context){
		// Builds the same month key as addUserPostNum, so it reads 0 for a month with no posts
		// yet.
		SharedPreferences sp = context.getSharedPreferences("userPostNum",Context.MODE_PRIVATE);
		Date date = new Date();
		String key = date.getYear() + "_" + date.getMonth();
		return sp.getInt(key, 0);
	}
	
	/**
	 * 获取用户图片总个数
	 * @param context
	 * @return
	 */
	public int getUserPostTotalNum(Context context){
		SharedPreferences sp = context.getSharedPreferences("userPostNum",Context.MODE_PRIVATE);
		return sp.getInt("total", 0);
	}
	
	/**
	 * 设置是否显示提示
	 * @param context
	 * @param show
	 */
	public void saveShowTips(Context context,boolean show){
		// Stored in the userPostNum file, so clearCache also resets it to its default of true.
		SharedPreferences sp = context.getSharedPreferences("userPostNum",Context.MODE_PRIVATE);
		sp.edit().putBoolean("showTips", show).commit();
	}
	
	/**
	 * 获取是否显示提示
	 * @param context
	 */
	public boolean showTips(Context context){
		SharedPreferences sp = context.getSharedPreferences("userPostNum",Context.MODE_PRIVATE);
		return sp.getBoolean("showTips", true);
	}
	
	public static boolean wallpaperShowOpen(Context context){
		// The wallpaperShow file holds this switch together with the show time, the blur settings
		// and the lock-wallpaper flag.
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		return sp.getBoolean("wallpaperShowOpen", false);
	}
	
	public static void setWallpaperShowOpen(Context context,boolean open){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		sp.edit().putBoolean("wallpaperShowOpen", open).commit();
	}
	
	public static void setWallpaperShowTime(Context context,int time){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		sp.edit().putInt("wallpaperShowTime", time).commit();
	}
	
	public static int getWallpaperShowTime(Context context){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		// Defaults to 24 when no time has been stored.
		return sp.getInt("wallpaperShowTime", 24);
	}
	
	public static void setBlurToWallpaper(Context context,boolean set){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		sp.edit().putBoolean("blurToWallpaper", set).commit();
	}
	
	public static boolean getBlurToWallpaper(Context context){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		// Blur is on by default until setBlurToWallpaper stores false.
		return sp.getBoolean("blurToWallpaper", true);
	}
	
	public static void setBlurStrength(Context context,int strength){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		sp.edit().putInt("blurStrength", strength).commit();
	}
	
	public static int getBlurStrength(Context context){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		// Defaults to 1 when no strength has been stored.
		return sp.getInt("blurStrength", 1);
	}
	
	public static boolean getLockWallpaperEnable(Context context){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		// Off by default until setLockWallpaperEnable stores true.
		return sp.getBoolean("lockWallpaper", false);
	}
	
	public static void setLockWallpaperEnable(Context context,boolean enable){
		SharedPreferences sp = context.getSharedPreferences("wallpaperShow",Context.MODE_PRIVATE);
		sp.edit().putBoolean("lockWallpaper", enable).commit();
	}
	
	public static void setAppWidgetIndex(Context context,int index){
		SharedPreferences sp = context.getSharedPreferences("appwidget",Context.MODE_PRIVATE);
		// Kept in its own "appwidget" file.
		sp.edit().putInt("index", index).commit();
	}
	
	public static int getAppWidgetIndex(Context context){
		SharedPreferences sp = context.getSharedPreferences("appwidget",Context.MODE_PRIVATE);
		// Defaults to index 0 when no index has been stored.
		return sp.getInt("index", 0);
	}
	
	public static String getLastPostDescription(Context context){
		SharedPreferences sp = context.getSharedPreferences("lastPostDescription",Context.MODE_PRIVATE);
		// Returns null until a description has been stored.
		return sp.getString("lastPostDescription", null);
	}
	
	public static void setLastPostDescription(Context context,String lastDescription){
		SharedPreferences sp = context.getSharedPreferences("lastPostDescription",Context.MODE_PRIVATE);
		sp.edit().putString("lastPostDescription", lastDescription).commit();
	}
	
	public static void setDescriptionAssistance(Context context,boolean descriptionAssistance){
		SharedPreferences sp = context.getSharedPreferences("descriptionAssistance",Context.MODE_PRIVATE);
		sp.edit().putBoolean("descriptionAssistance", descriptionAssistance).commit();
	}
	
	public static boolean getDescriptionAssistance(Context context){
		SharedPreferences sp = context.getSharedPreferences("descriptionAssistance",Context.MODE_PRIVATE);
		// On by default; clearCache removes the stored value, which brings back the default of
		// true.
		return sp.getBoolean("descriptionAssistance", true);
	}
	
	public static void setHomeFirst(Context context,boolean first){
		// The three hint flags share the "hint_first" file, which clearCache does not touch.
		SharedPreferences sp = context.getSharedPreferences("hint_first",Context.MODE_PRIVATE);
		sp.edit().putBoolean("homefirst", first).commit();
	}
	public static void setExploreFirst(Context context,boolean first){
		SharedPreferences sp = context.getSharedPreferences("hint_first",Context.MODE_PRIVATE);
		sp.edit().putBoolean("explorefirst", first).commit();
	}
	public static void setPostFirst(Context context,boolean first){
		SharedPreferences sp = context.getSharedPreferences("hint_first",Context.MODE_PRIVATE);
		sp.edit().putBoolean("postfirst", first).commit();
	}
	
	public static boolean getHomeFirst(Context context){
		SharedPreferences sp = context.getSharedPreferences("hint_first",Context.MODE_PRIVATE);
		// Each hint flag reads true until its setter stores false.
		return sp.getBoolean("homefirst", true);
	}
	public static boolean getExploreFirst(Context context){
		SharedPreferences sp = context.getSharedPreferences("hint_first",Context.MODE_PRIVATE);
		return sp.getBoolean("explorefirst", true);
	}
	
	public static boolean getPostFirst(Context context){
		SharedPreferences sp = context.getSharedPreferences("hint_first",Context.MODE_PRIVATE);
		return sp.getBoolean("postfirst", true);
	}
	
	public static boolean isReviewInStore(Context context){
		SharedPreferences sp = context.getSharedPreferences("reviewInStore",Context.MODE_PRIVATE);
		// The key "reviewInstore" differs in case from the file name; the getter and setter must
		// keep the same spelling to see each other's value.
		return sp.getBoolean("reviewInstore", false);
	}
	
	public static void setReviewInStore(Context context,boolean review){
		SharedPreferences sp = context.getSharedPreferences("reviewInStore",Context.MODE_PRIVATE);
		sp.edit().putBoolean("reviewInstore", review).commit();
	}
	
	public static void addDownloadTimes(Context context){
		SharedPreferences sp = context.getSharedPreferences("downloadTimes",Context.MODE_PRIVATE);
		// The read and the write are separate steps, so two calls running at the same time can
		// lose one increment.
		int times = getDownloadTimes(context);
		times++;
		sp.edit().putInt("times", times).commit();
	}
	public static void clearDownloadTime(Context context){
		SharedPreferences sp = context.getSharedPreferences("downloadTimes",Context.MODE_PRIVATE);
		// Clears the whole "downloadTimes" file, so getDownloadTimes returns 0 afterwards.
		sp.edit().clear().commit();
	}
	public static int getDownloadTimes(Context context){
		SharedPreferences sp = context.getSharedPreferences("downloadTimes",Context.MODE_PRIVATE);
		return sp.getInt("times", 0);
	}
}
