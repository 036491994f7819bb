/*
 * Holds the app's shared constants: server base addresses, query-string templates for each server
 * action, handler message codes, bundle and preference keys, fragment tags and view names. The
 * action templates hold only the query part and begin with "option=", so they fit after HOST,
 * which ends in "?". They fill the first %s of HOST_NO_SIGN or FORMAT_URL. Several URLs are built
 * from HOST by concatenation when the class initializes, so they keep HOST's value from that
 * moment. init() rebuilds them from the current HOST, which means any code that reassigns HOST
 * must call init() before those URLs are read again.
 */
package com.peltevio.Constants;

public class Constants {
	public static final String UNLOGIN = "unlogin";
	
	public static final String BROWSER = "browser";
	public static final String DOWNLOAD = "download";
	public static final String SHARE = "share";
	public static final String LIKE = "like";
	public static final String SETUP = "set_up";
	/**
	 * PostWallpaper Server host
	 */
	public static final String M_HOST = "http://api.example/index.php?";
	
	/**
	 * An alternative base address in the same "index.php?" form as M_HOST, so either one can be
	 * assigned to HOST without changing the action templates.
	 */
	public static final String S_HOST = "http://www.social.example/index.php?";
	/**
	 * Mutable base address that starts equal to M_HOST. Reassigning it alone changes none of the
	 * fields built from it; they only follow after init() runs.
	 */
	public static String HOST = "http://api.example/index.php?";
	
	/**
	 * Fills the resid slot of templates such as ACTION_HOTS, ACTION_WALLAPAER and
	 * ACTION_USERWALLPAPER.
	 */
	public static final String RESID = "10";
	public static final String VERSIONID = "1.0.0";
	
	
	/**
	 * A full URL that does not depend on HOST and is untouched by init(). Its two placeholders are
	 * filled in order: sysid first, then lang.
	 */
	public static String URL_UPGRADE = "http://service.example/offline/index.php?option=com_m_wallpaper_community_app_version&task=upgrade&sysid=%s&lang=%s";
	
	/**
	 * Ends in "lang=", so a language code is appended directly. init() replaces the whole value
	 * with a fixed address that has no lang parameter.
	 */
	public static String URL_RESET_PASSWORD = "http://service.example/offline/index.php?option=com_users&view=reset&lang=";
	
	
	
	
	
	public static String HOST_NO_SIGN = HOST+"%s";
	
	/**
	 * Like HOST_NO_SIGN but takes two positional arguments: the formatted action query and then
	 * the sign value, which is appended as the last parameter.
	 */
	public static String FORMAT_URL= HOST + "%s&sign=%s";
	
	/**
	 * These strings are exact XML-like fragments. Any text match made with them depends on their
	 * precise case, spacing and punctuation.
	 */
	public static final String CODE_SESSIONPAST = "<PELTEVIO>Session Expired!</PELTEVIO>";
	public static final String CODE_NOLOGIN = "<PELTEVIO>No Login!</PELTEVIO>";
	
	public static final String CODE_LOGIN_FAILD = "<Code>0</Code>";
	public static final String CODE_REGISTER_FAILD = "<Message>Username registered by others!</Message>";
	
	/**
	 * Built from HOST when the class loads and rebuilt by init(). The same applies to the time,
	 * privacy and terms URLs below.
	 */
	public static String URL_GET_TOKEN = HOST+"option=com_m_wallpaper_community&task=get_param";
	
	public static String URL_GETSYSTEMTIME = HOST+"option=com_m_wallpaper_community&task=get_time";
	
	public static String URL_PRIVACY = HOST+"option=com_content&view=article&id=1";
	
	public static String URL_TERMSOFUSER = HOST+"option=com_content&view=article&id=5";
	
	public static String URL_MMMOO_OFFICAL = "http://www.vendor.example";
	
	public static String URL_WALLPAPERSKY = "http://www.vendor.example/android";
	
	
	
	/**
	 * The tab identifiers run consecutively from 1 to 5.
	 */
	public static final int TAB_MAIN = 1;
	public static final int TAB_EXPLORE = 2;
	public static final int TAB_CAMERA = 3;
	public static final int TAB_NEWS = 4;
	public static final int TAB_PROFILE = 5;

	public static final int limitedPost = 50;
	public static final int limitedpostinmonth = 5; //post wallpaper limited in month
	/**
	 * The codes below are offsets from this base. They trace as LOAD_FAILD=2, NOTIFY=3, COMMENT=4,
	 * COMMENTLIST=5, NEWWALLPAPER=6, SHOWPROGRESS=7 and DISSMISSPROGRESS=8, after which 9 is
	 * skipped.
	 */
	public static final int MSG_LOAD_SUCCESS = 0x1;
	public static final int MSG_LOAD_FAILD = MSG_LOAD_SUCCESS + 1;
	public static final int MSG_NOTIFY = MSG_LOAD_SUCCESS + 2;
	public static final int MSG_COMMENT = MSG_LOAD_SUCCESS + 3;
	public static final int MSG_COMMENTLIST = MSG_LOAD_SUCCESS + 4;
	public static final int MSG_NEWWALLPAPER = MSG_LOAD_SUCCESS + 5;
	public static final int MSG_SHOWPROGRESS = MSG_LOAD_SUCCESS + 6;
	public static final int MSG_DISSMISSPROGRESS = MSG_LOAD_SUCCESS + 7;
	/**
	 * Equals 1+9=10. The codes that follow are offsets from it: NET_ERROR=11, LOG_FAILED=12,
	 * USENAMEREPETITION=13, LOGING=14 and MSG_SESSIONPAST=15. Their declaration order differs from
	 * their value order.
	 */
	public static final int MSG_SHOWTOAST = MSG_LOAD_SUCCESS + 9;
	public static final int LOG_FAILED = MSG_SHOWTOAST + 2; //用户名或者密码错误
	public static final int NET_ERROR = MSG_SHOWTOAST + 1; //网络错误
	public static final int USENAMEREPETITION = MSG_SHOWTOAST + 3; //用户名重复
	public static final int LOGING = MSG_SHOWTOAST + 4;
	
	public static final int MSG_SESSIONPAST = MSG_SHOWTOAST + 5; //session过期
	/**
	 * A literal rather than a value derived from MSG_LOAD_SUCCESS or MSG_SHOWTOAST, so changing
	 * either base does not move it.
	 */
	public static final int MSG_PROGRESS = 12;
	
	public static final String PASSWORDERROR = "passworderror";
	

	/*************************************************************************************************************************************************/
	public static final String KEY_FILEPATH = "filePath";
	/**
	 * These are lookup keys matched by their string value. A writer and a reader must use the same
	 * string, so changing a value affects every place that uses the key.
	 */
	public static final String KEY_NEWWALLPAPER = "newWallPaper";
	public static final String KEY_COMMENTS_LIST = "commentsList";
	public static final String KEY_WALLPAPER = "wallPaper";
	public static final String KEY_SESSIONID = "sessionId";
	public static final String KEY_ISONEKEYSHARE = "isoneKeyShare";
	public static final String KEY_FIRSTCROP = "firstCrop";
	public static final String KEY_SETWALLPAPER = "setWallpaper";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_BITMAPBYTES = "bitmapBytes";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_EXCEPTION = "expection";
	public static final String KEY_USERID = "userId";
	public static final String KEY_USERNAME = "USERNAME";
	public static final String KEY_USERPASSWORD = "PASSWORD";
	public static final String KEY_FIRSTSTART = "firstStart";
	public static final String KEY_INTENT_ENTER_TO_DETAIL = "INTENT_ENTER_TO_DETAIL";
	public static final String KEY_SOURCE_ACTIVITY_POSTWALLPAPERACTIVITY = "PostWallPaperActivity";
	public static final String KEY_SHOW_INPUT = "showInput";
	public static final String KEY_SEARCHUSERHISTORY = "searchHistory";
	public static final String KEY_SEARCHUTAGHISTORY = "searchTagHistory";
	public static final String KEY_SEARCHWALLPAPERSHISTORY = "searchWallpapesHistory";
	public static final String KEY_AVATAR = "AVATAR";

	/**
	 * fragment tag
	 */
	public static final String FRAGMENT_TAG_MAIN = "mainFragment";
	/**
	 * Tags used to name fragments. Each value has to stay distinct for a lookup by tag to find the
	 * intended fragment.
	 */
	public static final String FRAGMENT_TAG_WELCOME = "welComeFragment";
	public static final String FRAGMENT_TAG_LOGIN = "loginFragment";
	public static final String FRAGMENT_TAG_RIGSTER = "rigsterFragment";
	public static final String FRAGMENT_TAG_COMMENT = "commentFragment";
	public static final String FRAGMENT_TAG_DETAILWALLPAPER = "detailWallPaper";
	public static final String FRAGMENT_TAG_USERDETAIL = "userdetail";
	public static final String FRAGMENT_TAG_TAGRDETAIL = "tagdetail";
	public static final String FRAGMENT_TAG_EDITPROFILE = "editprofile";
	public static final String FRAGMENT_TAG_CHANGEPASSWORD = "changePassword";
	public static final String FRAGMENT_TAG_SEARCH = "search";
	
	public static final String FRAGMENT_TAG_HOT = "hot";
	public static final String FRAGMENT_TAG_NEWS = "news";
	public static final String FRAGMENT_TAG_FEED = "feed";
	public static final String FRAGMENT_TAG_FOLLOW = "FOLLOW";

	/*************************************************************************************************************************************************/
	



	public static final String SHAREDPEFERENCENAME = "USERINFO";

	public static final String VIEW_NAME_LOGIN = "LOGIN";

	public static final String VIEW_NAME_REGISTER = "REGISTER";

	
	public static final String VIEW_NAME_COMMENT = "COMMENT";
	
	public static final String VIEW_NAME_POPULAR = "POPULAR";
	/**
	 * The constant's name and its string value differ. Code that matches on the string must use
	 * "RECOMMENT".
	 */
	public static final String VIEW_NAME_RECOMMEND = "RECOMMENT";
	public static final String VIEW_NAME_TIEMLINE = "TIMELINE";
	
	
	public static final String VIEW_NAME_USE = "USER";
	public static final String VIEW_NAME_CAMERA = "CAMERA";
	
	public static final String View_NAME_NEWS = "NEWS";
	public static final String VIEW_NAME_SETTING = "SETTING";
	
	/**
	 * find friends
	 */
	public static final String VIEW_NAME_REGISTER_FINDFRIEND_SINA = "SINA";
	public static final String VIEW_NAME_REGSITER_FINDFRIEND_FACEBOOK = "FACEBOOK";
	public static final String VIEW_NAME_REGISTER_FINDFRIEND_CONTACTS = "CONTACTS";
	


	
	
	/**
	 * A fixed file name, so each save of the user's head image reuses the same name.
	 */
	public static final String myHeadName = "userHeadImage.jpg";
	
	/**
	 * Takes six positional arguments in this order: timestamp, userid, session_id, id, p and num.
	 * String.format fills them left to right, so the argument order must match the template.
	 */
	public static String ACTION_GETLIKED = "option=com_m_wallpaper_community&task=xml&action=like_list&timestamp=%s&userid=%s&session_id=%s&id=%s&p=%s&num=%s";
	
	public static String ACTION_SUBSCRIBEUSER = "option=com_m_wallpaper_community&task=collection&action=subscribe_list&timestamp=%s&userid=%s&session_id=%s&collection_id=%s&p=%s&num=%s";
	
	public static String ACTION_LIST_COLLECTIONCOMMENT = "option=com_m_wallpaper_community&task=collection&action=comment_list&timestamp=%s&userid=%s&session_id=%s&collection_id=%s&p=%s&num=%s&last_id=%s";
	
	/**
	 * This template carries only the timestamp. Any other parameters this action needs are not
	 * part of the template; the same holds for the other templates that end in timestamp=%s.
	 */
	public static String ACTION_COMMENT_COLLECTION = "option=com_m_wallpaper_community&task=collection&action=comment&timestamp=%s";
	
	public static String ACTON_REMOVE_COLLECTION = "option=com_m_wallpaper_community&task=collection&action=delete&timestamp=%s&userid=%s&session_id=%s";
	
	public static String ACTION_EDIT_COLLECTION = "option=com_m_wallpaper_community&task=collection&action=edit&timestamp=%s";
	
	public static String ACTION_EDIT_COLLECTION_CORVER = "option=com_m_wallpaper_community&task=collection&action=upload_cover&timestamp=%s";
	
	public static String ACTION_NEWCOLLECTION = "option=com_m_wallpaper_community&task=collection&action=new&timestamp=%s";
	
	/**
	 * Takes six arguments, ending with ids, way and collection_id in that order.
	 */
	public static String ACTION_ADDCOLLECTION = "option=com_m_wallpaper_community&task=collection&action=collect&timestamp=%s&userid=%s&session_id=%s&ids=%s&way=%s&collection_id=%s";
	
	public static String ACTION_SUBSCRIBE = "option=com_m_wallpaper_community&task=collection&action=subscribe&timestamp=%s&userid=%s&session_id=%s&collection_id=%s&way=%s";
	
	public static String ACTION_GETCOLLECTION_INFO = "option=com_m_wallpaper_community&task=collection&action=info&timestamp=%s&userid=%s&session_id=%s&collection_id=%s";
	
	public static String ACTION_LIST_COLLECTION_WALLPAPER = "option=com_m_wallpaper_community&task=collection&action=wallpaper_list&timestamp=%s&userid=%s&session_id=%s&collection_id=%s&p=%s&num=%s&last_id=%s";
	
	public static String ACTION_LIST_NEWEST_COLLECTION = "option=com_m_wallpaper_community&task=collection&action=top_new&timestamp=%s&userid=%s&session_id=%s";
	
	public static String ACTION_LIST_HOTEST_COLLECTION = "option=com_m_wallpaper_community&task=collection&action=top_hot&timestamp=%s&userid=%s&session_id=%s";
	
	public static String ACTION_LIST_PEOPLE_COLLECTION = "option=com_m_wallpaper_community&task=collection&action=list&timestamp=%s&userid=%s&session_id=%s&touserid=%s";
	/**
	 * The download types run consecutively from 1 to 4.
	 */
	public static final int DOWNLOADTYPE_SHARE_EMAIL = 1;
	
	public static final int DOWNLOADTYPE_SHARE_SOCIAL = 2;
	
	public static final int DOWNLOADTYPE_SETWALLPAPER = 3;
	public static final int DOWNLOADTYPE_SAVE = 4; //download and save
	public static String ACTION_GETMASK = "option=com_m_wallpaper_community&task=mask&action=special&timestamp=%s&userid=%s&session_id=%s";
	public static String ACTION_LOGOUT = "option=com_m_wallpaper_community&task=user&action=logout&timestamp=%s";
	/**
	 * Uses a different component from the other actions and has no timestamp slot. Its four
	 * arguments are type (one of the REPORT_TYPE_* values), username, id and lang.
	 */
	public static String ACTION_REPORT = "option=com_m_wallpaper_community_front&task=report&type=%s&username=%s&id=%s&lang=%s";
	public static String ACTION_LOGIN = "option=com_m_wallpaper_community&task=user&action=login&timestamp=%s";
	/**
	 * Uses action=new, like ACTION_NEWESTBYTAG, but with a different argument order: timestamp,
	 * userid, session_id, p, num, last_id, size, key, all.
	 */
	public static String ACTION_NEW_WALLPAPER = "option=com_m_wallpaper_community&task=xml&action=new&timestamp=%s&userid=%s&session_id=%s&p=%s&num=%s&last_id=%s&size=%s&key=%s&all=%s";
	public static String ACTION_GETCOMMENT = "option=com_m_wallpaper_community&task=xml&action=comment_list&timestamp=%s&userid=%s&session_id=%s&id=%s&p=%s&num=%s&last_id=%s";
	public static String ACTION_COMMENT = "option=com_m_wallpaper_community&task=user&action=comment&timestamp=%s";
	public static String ACTION_REGISTER = "option=com_m_wallpaper_community&task=user&action=register&timestamp=%s";
	/**
	 * Ends with a sysid slot, which has the same meaning as the SYSID field below.
	 */
	public static String ACTION_LIKE = "option=com_m_wallpaper_community&task=user&action=like&timestamp=%s&userid=%s&session_id=%s&id=%s&way=%s&sysid=%s";
	/**
	 * SYSID and CHANNELID are non-final, so both can be changed while the app runs. They match the
	 * sysid and channelid parameters that URL_UPGRADE, ACTION_LIKE and ACTION_STATISTICS take.
	 */
	public static String SYSID = "6";
	
	public static String CHANNELID = "6";
	/**
	 * popular
	 */
	public static String ACTION_RECOMMEND = "option=com_m_wallpaper_community&task=friend&action=recommend&timestamp=%s&userid=%s&session_id=%s&num=%s";
	/**
	 * following attention
	 */
	public static String ACTION_ATTENTION = "option=com_m_wallpaper_community&task=user&action=attention&timestamp=%s&userid=%s&session_id=%s&touserid=%s&way=%s";
	/**
	 * following gat a following
	 */
	public static String ACTION_GETAFOLLOWING = "option=com_m_wallpaper_community&task=user&action=user_attention&timestamp=%s&userid=%s&session_id=%s&other_userid=%s&p=%s&num=%s";
	
	/**
	 * Takes six arguments; the fourth is resid, the same parameter that RESID supplies a value
	 * for.
	 */
	public static String ACTION_HOTS = "option=com_m_wallpaper_community&task=xml&action=top&timestamp=%s&userid=%s&session_id=%s&resid=%s&p=%s&num=%s";
	
	/**
	 * Takes seven arguments including resid. ACTION_SEARCHWALLPAPERBYID calls the same action=info
	 * but has no resid slot, so it takes six.
	 */
	public static String ACTION_WALLAPAER = "option=com_m_wallpaper_community&task=xml&action=info&timestamp=%s&userid=%s&session_id=%s&resid=%s&ids=%s&p=%s&num=%s";
	
	/**
	 * type user
	 */
	public static String ACTION_SEARCHUSER = "option=com_m_wallpaper_community&task=friend&action=search&timestamp=%s&userid=%s&session_id=%s&key=%s&p=%s&num=%s";

	/**
	 * Uses the same argument layout as ACTION_GETAFOLLOWING: timestamp, userid, session_id,
	 * other_userid, p and num.
	 */
	public static String ACTION_GETATTENTION = "option=com_m_wallpaper_community&task=user&action=attention_user&timestamp=%s&userid=%s&session_id=%s&other_userid=%s&p=%s&num=%s";
	/**
	 * type tag
	 */
	public static String ACTION_SEARCHTAG = "option=com_m_wallpaper_community&task=xml&action=search_tag&timestamp=%s&userid=%s&session_id=%s&key=%s";
	
	public static String ACTION_USERWALLPAPER = "option=com_m_wallpaper_community&task=user&action=wallpaer_list&timestamp=%s&userid=%s&session_id=%s&other_userid=%s&resid=%s&p=%s&num=%s&last_id=%s";
	
	public static String ACTION_USERINFO = "option=com_m_wallpaper_community&task=user&action=get_info&timestamp=%s&userid=%s&session_id=%s&username=%s";
	
	/**
	 * Takes ten arguments in this order: timestamp, userid, session_id, all, resid, key, tag, p,
	 * num and last_id. Note that all and key come before paging here, unlike in
	 * ACTION_NEW_WALLPAPER.
	 */
	public static String ACTION_NEWESTBYTAG = "option=com_m_wallpaper_community&task=xml&action=new&timestamp=%s&userid=%s&session_id=%s&all=%s&resid=%s&key=%s&tag=%s&p=%s&num=%s&last_id=%s";
	
	
	public static String ACTION_EDITINFOMATION = "option=com_m_wallpaper_community&task=user&action=update&timestamp=%s";
	
	public static String ACTION_CHANGEPASSWORD = "option=com_m_wallpaper_community&task=user&action=change_password&timestamp=%s";
	
	/**
	 * Takes three arguments: timestamp, userid and session_id.
	 */
	public static String ACTION_REMOVEAVATAR = "option=com_m_wallpaper_community&task=user&action=clear_avatar&timestamp=%s&userid=%s&session_id=%s";
	
	public static String ACTION_USERDYNAMIC = "option=com_m_wallpaper_community&task=user&action=dynamic_list&timestamp=%s&userid=%s&session_id=%s";
	
	
	public static String ACTION_USERNEWS = "option=com_m_wallpaper_community&task=user&action=news_list&timestamp=%s&userid=%s&session_id=%s";
	
	public static String ACTION_SEARCHWALLPAPERBYID = "option=com_m_wallpaper_community&task=xml&action=info&timestamp=%s&userid=%s&session_id=%s&ids=%s&p=%s&num=%s";
	
	/**
	 * 获取某个人所喜欢的图片
	 */
	public static String ACTION_SEARCHUSERLIKS = "option=com_m_wallpaper_community&task=user&action=user_like&timestamp=%s&userid=%s&session_id=%s&other_userid=%s&resid=%s&last_id=%s&num=%s";
	
	public static String ACTION_SEARCHFRIENDBYCONSTACT = "option=com_m_wallpaper_community&task=friend&action=contact_recommend&timestamp=%s&userid=%s&session_id=%s&p=%s&num=%s";
	
	public static String ACTION_SEARCHUSERBYID = "option=com_m_wallpaper_community&task=user&action=info&timestamp=%s&userid=%s&session_id=%s&userids=%s";
	
	/**
	 * The userids slot takes a single string holding every target user. ACTION_SEARCHUSERBYID has
	 * the same slot.
	 */
	public static String ACTION_FOLLOWALL = "option=com_m_wallpaper_community&task=user&action=attention_all&timestamp=%s&userid=%s&session_id=%s&userids=%s";
	
	public static String ACTION_SEARCHFROMSINA = "option=com_m_wallpaper_community&task=friend&action=sina_recommend&timestamp=%s&userid=%s&session_id=%s&p=%s&num=%s";
	
	public static String ACTION_SEARCHFROMFACEBOOK = "option=com_m_wallpaper_community&task=friend&action=facebook_recommend&timestamp=%s&userid=%s&session_id=%s&p=%s&num=%s";
	
	public static String ACTION_HOT_TAG = "option=com_m_wallpaper_community&task=xml&action=tag&timestamp=%s&num=%s";
	
	public static String ACTION_POSTNEWWALLPAPER = "option=com_m_wallpaper_community&task=add&timestamp=%s";
	
	public static String ACTION_REMOVEWALLPAPER = "option=com_m_wallpaper_community&task=delete&timestamp=%s&userid=%s&session_id=%s&id=%s";
	
	public static String ACTION_BING = "option=com_m_wallpaper_community&task=user&action=binding&timestamp=%s";
	
	public static String ACTION_UNBIND = "option=com_m_wallpaper_community&task=user&action=cancel_binding&timestamp=%s";
	/**
	 * Binding codes are strings whose values run 0 to 3 in the order sites, Sina Weibo, Facebook,
	 * Twitter. This is not the order in which they are declared.
	 */
	public static final String BING_SINWEIBO = "1";
	public static final String BING_SITES = "0";
	public static final String BING_FACEBOOK = "2";
	public static final String BING_TWITTER = "3";
	
	public static final String REPORT_TYPE_WALLPAPER = "1";
	public static final String REPORT_TYPE_COMMENT = "2";
	public static final String REPORT_TYPE_USER = "3";
	/**
	 * A complete URL on its own host rather than a query. It must not be passed through
	 * HOST_NO_SIGN or FORMAT_URL, and init() leaves it unchanged. It takes seven arguments,
	 * starting with task and wid.
	 */
	public static String ACTION_STATISTICS = "http://service.example/statistics/index.php?option=com_m_postwallpaper_statistics&task=%s&wid=%s&sysid=%s&channelid=%s&model=%s&sys_version=%s&app_version=%s";
	
	public static String ACTION_INVITEFRIEND = "option=com_m_wallpaper_community&task=friend&action=invite&timestamp=%s";
	
	
	public static String ACTION_PUSHCONFIG = "option=com_m_wallpaper_community&task=user&action=push_config&timestamp=%s";
	public static String ACTION_PUSHKEY = "option=com_m_wallpaper_community&task=user&action=push_key&timestamp=%s";
	public static String ACTION_PUSHSETTING = "option=com_m_wallpaper_community&task=user&action=push_setting&timestamp=%s";
	/**
	 * the newest People
	 */
	public static String ACTION_NEWESTPEOPLE = "option=com_m_wallpaper_community&task=friend&action=new&timestamp=%s&userid=%s&session_id=%s&num=%s";
	/**
	 * the hotest tags
	 */
	public static String ACTION_HOTEST_TAG = "option=com_m_wallpaper_community&task=xml&action=tag&timestamp=%s&userid=%s&session_id=%s&num=%s&way=%s";
	
	
	public static void init() {
		HOST_NO_SIGN = HOST+"%s";
		FORMAT_URL= HOST + "%s&sign=%s";
		// This value does not depend on HOST and takes no language suffix. After init() it no
		// longer holds the "lang=" form assigned at class load.
		URL_RESET_PASSWORD = "http://api.example/user/reset";
		URL_GET_TOKEN = HOST+"option=com_m_wallpaper_community&task=get_param";
		URL_GETSYSTEMTIME = HOST+"option=com_m_wallpaper_community&task=get_time";
		URL_PRIVACY = HOST+"option=com_content&view=article&id=1";
		URL_TERMSOFUSER = HOST+"option=com_content&view=article&id=5";
	}

}
