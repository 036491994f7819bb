/*
 * Sends signed HTTP requests to one backend for an Android client and returns each response body
 * as a string. Nearly every call follows the same steps. It first fetches the server time with
 * getTimeFromServer and fills a Constants action template with that time and the call's arguments.
 * It then signs the sorted form of the action via formatAction and MD5.getMD5 and puts action and
 * sign into Constants.FORMAT_URL. Query-style calls GET that URL through getStringByUrl, while
 * calls with a body POST a form or multipart entity and read the reply with getStringByEntity. All
 * requests share one static HttpClient created lazily, and callers reach the class through the
 * getInstance singleton.
 */
package com.peltevio.pwhttp;

import android.net.ParseException;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.crossfit.util.MD5;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * Keeps no per-request state. The only shared state is the two static fields, so the request
 * methods can be called on the single instance in any order, and each one makes its own time fetch
 * before its main request.
 */
public class UrlOperation {
	/**
	 * The single instance handed out by getInstance; it stays null until the first getInstance
	 * call.
	 */
	private static UrlOperation net = null;
	/**
	 * Client shared by every request in this class. It is filled from
	 * CustomerHttpClient.getHttpClient() by whichever of getHttpClient, getEntityByUrl or
	 * getEntityByHttpGet runs first, and nothing in this class sets it back to null afterwards.
	 */
	private static HttpClient mHttpClient = null;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private UrlOperation() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static UrlOperation getInstance() {
		if (net == null) {
			net = new UrlOperation();
		}
		return net;
	}

	/**
	 * Returns the shared client, creating it on first use. The request methods assign the result
	 * back to mHttpClient, which leaves the field unchanged once it is set.
	 */
	public HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = CustomerHttpClient.getHttpClient();
		}
		return mHttpClient;
	}

	/**
	 * Signed GET that is the model for the other GET calls. The server time m and the two ids fill
	 * ACTION_GETMASK, and the sorted concatenation of that action's &-separated pieces is digested
	 * by MD5.getMD5. Action and sign then fill FORMAT_URL. Two requests go out, the time fetch and
	 * then this GET, and the body is decoded as utf-8 only when the response declares no charset
	 * of its own.
	 */
	public String getMask(String userId, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		// The time is fetched before the action is built because it is part of the signed text. If
		// this fetch or its parsing throws, the main request is never sent and the exception
		// reaches the caller.
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_GETMASK, m, userId,
				sessionId);
		String formatAction = formatAction(action);
		// Only the action is digested. The fixed text of FORMAT_URL and the sign itself are not
		// part of the signed input.
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	};

	/**
	 * Same signed GET as getMask, with a target id and the paging values p and num added to the
	 * signed action. The template receives them in the order m, userId, sessionId, id, p, num,
	 * which matches the parameter order here.
	 */
	public String getLiked(String userId, String sessionId, String id,
			String p, String num) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_GETLIKED, m, userId,
				sessionId, id, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	};

	/**
	 * Signed POST. Only the time goes into the signed action, so the user, session, email list and
	 * language travel in a form body that the sign does not cover.
	 */
	public String inviteFriend(String userId, String sessionId,
			String email_list, String lang) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_INVITEFRIEND, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		params.add(new BasicNameValuePair("email_list", email_list));
		params.add(new BasicNameValuePair("lang", lang));
		// UrlEncodedFormEntity built without a charset argument encodes the values in the
		// library's default content charset, ISO-8859-1 in Apache HttpClient 4, not UTF-8. Unlike
		// comment(), this call does not name UTF-8.
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		// Reads the whole response body into a string, falling back to utf-8 only when the
		// entity's content type names no charset.
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	};

	/**
	 * Signed POST carrying only the user and session ids in its form body. Like the other POSTs,
	 * the signed action holds just the time, and the raw reply text is returned to the caller
	 * without parsing.
	 */
	public String getPushConfig(String userId, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_PUSHCONFIG, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	};

	/**
	 * Same POST pattern as getPushConfig, with the caller's config string added under the
	 * pushconfig field. The string is sent exactly as given; nothing here checks its content or
	 * format.
	 */
	public String pushSetting(String userId, String sessionId, String config)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_PUSHSETTING, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		params.add(new BasicNameValuePair("pushconfig", config));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * 推送上传token
	 */
	public String registerPushFromServer(String userId, String sessionId,
			String sysId, String pushKey, String lang)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Sends sysId, pushKey and lang in the form body alongside the session ids. As with the
		// other POSTs, only the time is inside the signed action, so these values are not covered
		// by the sign.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_PUSHKEY, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		params.add(new BasicNameValuePair("sysid", sysId));
		params.add(new BasicNameValuePair("pushkey", pushKey));
		params.add(new BasicNameValuePair("lang", lang));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * Signed login POST that sends a User's name and password as form fields to the https: form of
	 * the signed URL, and returns the server's raw reply.
	 */
	public String Login(User userInfo, String token)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LOGIN, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		// The sign is already embedded in url at this point, so changing the scheme leaves it
		// valid. Util.replace is given "http:" and "https:", and the same step appears in
		// socialLogin and register.
		url = Util.replace(url, "http:", "https:");
		// Prints the full login URL, sign included, to standard output.
		System.out.println(url);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", userInfo.getUserName()));
		params.add(new BasicNameValuePair("passwd", userInfo.getUserPwd()));
		// profile_id is fixed at "0" for a name-and-password login, while socialLogin sends the
		// caller's profile id instead.
		params.add(new BasicNameValuePair("profile_id", "0"));
		// The caller's token is used as the field name and "1" as its value, so a token of t
		// produces the form pair t=1, not token=t.
		params.add(new BasicNameValuePair(token, "1"));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * 编辑当前集合
	 */
	public String editCollection(String userId, String sessionId,
			String title, String description, String collectionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed POST updating the title and description of collectionId. The ids and both texts
		// travel in the form body, outside the sign.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_EDIT_COLLECTION, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		// title and description pass through URLEncoder before the form entity encodes them again.
		// A title of a b therefore goes out as a%2Bb and reads as a+b after one form decode.
		params.add(new BasicNameValuePair("title", URLEncoder.encode(title,
				"UTF-8")));
		params.add(new BasicNameValuePair("description", URLEncoder.encode(
				description, "UTF-8")));
		params.add(new BasicNameValuePair("collection_id", collectionId));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * 新建集合
	 */
	public String newCollection(String userId, String sessionId,
			String title, String description, String wallpaperId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Builds the same form body as editCollection, except that the last field is id, taking
		// wallpaperId, instead of collection_id.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_NEWCOLLECTION, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		params.add(new BasicNameValuePair("title", URLEncoder.encode(title,
				"UTF-8")));
		params.add(new BasicNameValuePair("description", URLEncoder.encode(
				description, "UTF-8")));
		params.add(new BasicNameValuePair("id", wallpaperId));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * Signed GET listing the collections of toUserId as requested by userId. All three ids sit
	 * inside the signed action, so none of them can be changed in the URL without changing the
	 * sign.
	 */
	public String listCollection(String userId, String sessionId,
			String toUserId) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LIST_PEOPLE_COLLECTION,
				m, userId, sessionId, toUserId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	/**
	 * 最新的集合列表
	 */
	public String listNewCollection(String userId, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET whose action carries only time, user and session, so the call takes no paging
		// arguments.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LIST_NEWEST_COLLECTION,
				m, userId, sessionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	/**
	 * 热门集合列表
	 */
	public String listHotestCollection(String userId, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Same flow as listNewCollection; only the template, ACTION_LIST_HOTEST_COLLECTION,
		// differs.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(
				Constants.ACTION_LIST_HOTEST_COLLECTION, m, userId, sessionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String getSubscribeUsers(String userId, String sessionId,
			String collection_id, String p, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET paging through the users of collection_id. The template receives m, userId,
		// sessionId, collection_id, p, num in parameter order.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SUBSCRIBEUSER, m,
				userId, sessionId, collection_id, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	/***
	 * 删除集合
	 */
	public String removeCollection(String userId, String sessionId,
			String collectionId) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Mixed request. The user and session ids are formatted into the signed URL action through
		// ACTON_REMOVE_COLLECTION, while collection_id goes only in the POST form body and is
		// therefore outside the sign.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTON_REMOVE_COLLECTION, m,
				userId, sessionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("collection_id", collectionId));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * Multipart POST that carries the three ids as text parts and, when file is non-null, the
	 * image as a file part named myfile. With a null file the request is still sent, with only the
	 * three text parts.
	 */
	public String changeCollectionCorver(String userId, String sessionId,
			String collectionId, File file) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_EDIT_COLLECTION_CORVER,
				m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("userid", new StringBody(userId));
		mpEntity.addPart("session_id", new StringBody(sessionId));
		mpEntity.addPart("collection_id", new StringBody(collectionId));
		if (file != null) {
			ContentBody cbfile = new FileBody(file);
			mpEntity.addPart("myfile", cbfile);
		}
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * 评论集合
	 */
	public String commentCollection(String userId, String sessionId,
			String comment, String way, String collection_id,
			String commentId, String sysid) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		// Posts a comment on collection_id. way, commentId and sysid are passed through unchanged;
		// only the comment text is run through URLEncoder first and then form-encoded again by the
		// entity.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_COMMENT_COLLECTION, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		params.add(new BasicNameValuePair("comment", URLEncoder.encode(comment,
				"UTF-8")));
		params.add(new BasicNameValuePair("way", way));
		params.add(new BasicNameValuePair("collection_id", collection_id));
		params.add(new BasicNameValuePair("comment_id", commentId));
		params.add(new BasicNameValuePair("sysid", sysid));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	/**
	 * 获取集合评论
	 */
	public String getCollectionComment(String userId, String sessionId,
			String collection_id, String p, String num, String lastId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET paging through collection comments. The template order is m, userId,
		// sessionId, collection_id, p, num, lastId, and the built URL is printed to standard
		// output before the request.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LIST_COLLECTIONCOMMENT,
				m, userId, sessionId, collection_id, p, num, lastId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		System.out.println(url);
		return getStringByUrl(url, "utf-8");
	}

	/**
	 * 关注集合
	 */
	public String subscribeCollection(String userId, String sessionId,
			String collectionId, String way) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		// Signed GET in which way is part of the signed action alongside the collection id, so the
		// server receives it as a signed query value rather than in a body.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SUBSCRIBE, m, userId,
				sessionId, collectionId, way);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	/**
	 * 增加图片到集合
	 */
	public String addCollection(String userId, String sessionId, String ids,
			String way, String collectionId) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		// Signed GET. ids goes into the action as given, so any & inside it becomes an extra piece
		// in formatAction's split and sort and also an extra query separator in the URL.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_ADDCOLLECTION, m,
				userId, sessionId, ids, way, collectionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public String getCollectionInfo(String userId, String sessionId,
			String collectionId) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET fetching details of collectionId, with the ids placed into the template in
		// parameter order.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_GETCOLLECTION_INFO, m,
				userId, sessionId, collectionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	/**
	 * 获取集合里的图片
	 */
	public String listCollectionWallpapers(String userId, String sessionId,
			String collectionId, String p, String num, String lastId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET paging through a collection's wallpapers by p, num and lastId. The URL is
		// printed to standard output before the request.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LIST_COLLECTION_WALLPAPER, m,
				userId, sessionId, collectionId, p, num, lastId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		System.out.println(url);
		return getStringByUrl(url, "utf-8");
	}

	public String socialLogin(String token, String profileId, String uid)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed login POST to the https: URL that identifies the user by profileId and uid, not
		// by name and password. As in Login, the token is sent as a field name whose value is "1".
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LOGIN, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		url = Util.replace(url, "http:", "https:");
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("profile_id", profileId));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair(token, "1"));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	};

	public String logOut(String userId, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed POST ending the session. The user and session ids go in the form body, and the
		// action holds only the time.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LOGOUT, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		httpPost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	public String getHotTag(String num) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		// Signed GET that needs no user or session; only the time and num fill ACTION_HOT_TAG.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_HOT_TAG, m, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		String xml = getStringByUrl(url, "utf-8");
		return xml;
	};

	public String getNewWallPaper(String userId, String sessionId, String num,
			String p, String date, String size, boolean cache, String isAll,
			String key) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signs the raw values, then rebuilds the action with date and key URL-encoded. The sign
		// covers the plain text, while the URL carries the encoded form.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		// The template takes p before num, the reverse of this method's parameter order, and key
		// before isAll, also reversed. Check both orders when changing the template.
		String action = String.format(Constants.ACTION_NEW_WALLPAPER, m,
				userId, sessionId, p, num, date, size, key, isAll);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		// Reusing the same m keeps the time identical between the signed text and the URL. A key
		// of red car appears as red+car in the URL, while the sign was computed over the space.
		action = String.format(Constants.ACTION_NEW_WALLPAPER, m, userId,
				sessionId, p, num, URLEncoder.encode(date, "UTF-8"), size,
				URLEncoder.encode(key, "UTF-8"), isAll);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		String xml = getStringByUrl(url, "utf-8");
		return xml;
	};

	public String getHotestTag(String userId, String sessionId, String num,
			String way) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET with num and way in the signed action; the ids come first in the template
		// after the time.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_HOTEST_TAG, m, userId,
				sessionId, num, way);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	};

	public String getNewestPeople(String userId, String sessionId, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET returning up to num entries for the user; the arguments fill the template in
		// parameter order.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_NEWESTPEOPLE, m, userId,
				sessionId, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	};

	/**
	 * 绑定分享账号
	 */
	public String bind(String userId, String sessionId, String profileId,
			String uid, String token, String password)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Multipart POST linking an external account to the user. It carries userid, session_id,
		// profile_id, uid and the access token as text parts, and the action signs only the time.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_BING, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("userid", new StringBody(userId));
		mpEntity.addPart("session_id", new StringBody(sessionId));
		mpEntity.addPart("profile_id", new StringBody(profileId));
		mpEntity.addPart("uid", new StringBody(uid));
		mpEntity.addPart("accesstoken", new StringBody(token));
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		String result = getStringByEntity(httpResponse.getEntity(), "utf-8");
		return result;
	}

	public String statistics(String task, String wid, String sysid,
			String channelid, String model, String sys_version,
			String app_version) throws ClientProtocolException, IOException {
		// Unsigned GET. ACTION_STATISTICS is formatted straight into the full URL, with no time
		// fetch and no sign, so exactly one request goes out and no XML parsing exceptions are
		// declared.
		mHttpClient = getHttpClient();
		String url = String.format(Constants.ACTION_STATISTICS, task, wid,
				sysid, channelid, model, sys_version, app_version);
		return getStringByUrl(url, "utf-8");
	}

	public String unBind(String userId, String sessionId, String profileId,
			String uid) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Multipart POST removing the link to an external account. It sends the same ids as bind,
		// without an access token.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_UNBIND, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("userid", new StringBody(userId));
		mpEntity.addPart("session_id", new StringBody(sessionId));
		mpEntity.addPart("profile_id", new StringBody(profileId));
		mpEntity.addPart("uid", new StringBody(uid));
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		String result = getStringByEntity(httpResponse.getEntity(), "utf-8");
		return result;
	}

	public String getComment(String userId, String sessionId, String num,
			String p, String id, String date) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		// Signed GET of comments. The template order is id, p, num, date, while the parameters
		// come as num, p, id, date; the date is signed raw and URL-encoded only in the rebuilt
		// action.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_GETCOMMENT, m, userId,
				sessionId, id, p, num, date);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		action = String.format(Constants.ACTION_GETCOMMENT, m, userId,
				sessionId, id, p, num, URLEncoder.encode(date, "UTF-8"));
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public String followAll(String userId, String sessionId, String ids)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET following every user listed in ids. An & inside ids would split it into
		// separate pieces in formatAction and in the URL.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_FOLLOWALL, m, userId,
				sessionId, ids);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public HttpPost postWallpaper(String userId, String sessionId,
			String description, File myfile, String latitude,
			String longitude, String collection_id)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Builds, but does not send, a signed multipart upload, so it never touches mHttpClient.
		// The caller executes the returned HttpPost, and the sign it carries uses the server time
		// fetched when this method ran.
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_POSTNEWWALLPAPER, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		CustomMultipartEntity mpEntity = new CustomMultipartEntity();
		mpEntity.addPart("userid", new StringBody(userId));
		mpEntity.addPart("session_id", new StringBody(sessionId));
		// The description is URL-encoded before being wrapped as a text part. Multipart does not
		// encode it again, so a b arrives as a+b.
		mpEntity.addPart("description", new StringBody(URLEncoder.encode(
				description, "UTF-8")));
		mpEntity.addPart("latitude", new StringBody(latitude));
		mpEntity.addPart("longitude", new StringBody(longitude));
		// sysid here comes from Constants.SYSID, the same constant likeWallPaper puts into its
		// signed action.
		mpEntity.addPart("sysid", new StringBody(Constants.SYSID));
		mpEntity.addPart("collection_id", new StringBody(collection_id));
		// The file part is added only for a non-null file. Without it, the post still carries the
		// text parts.
		if (myfile != null && !myfile.equals("")) {

			ContentBody cbfile = new FileBody(myfile);
			mpEntity.addPart("myfile", cbfile);

		}
		httpPost.setEntity(mpEntity);
		return httpPost;
	}

	public String comment(String userId, String sessionId, String commentId,
			String way, String id, String sysId, String comment)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed form POST of a comment on a wallpaper id, replying to commentId when one is
		// given. The comment text itself is not URL-encoded first.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_COMMENT, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userId));
		params.add(new BasicNameValuePair("session_id", sessionId));
		params.add(new BasicNameValuePair("way", way));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("sysid", "6"));
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("comment_id", commentId));
		// Naming UTF-8 here makes the form entity encode non-ASCII comment text as UTF-8 bytes,
		// where the entity's default would be ISO-8859-1.
		HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		httpPost.setEntity(entity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		String result = getStringByEntity(httpResponse.getEntity(), "utf-8");
		return result;
	}

	/** 第三方注册 **/
	public String register(String name, String userName, String passwd,
			String email, String sysId, File avatar, String mobile_phone,
			String token, String uid, String profileId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Multipart registration POST sent to the https: URL. name is run through URLEncoder, the
		// other text parts go as given, and the avatar part is added only for a non-null file.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_REGISTER, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		url = Util.replace(url, "http:", "https:");
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("name", new StringBody(URLEncoder.encode(name)));
		mpEntity.addPart("username", new StringBody(userName));
		mpEntity.addPart("passwd", new StringBody(passwd));
		mpEntity.addPart("email", new StringBody(email));
		mpEntity.addPart("profile_id", new StringBody(profileId));
		mpEntity.addPart("uid", new StringBody(uid));
		mpEntity.addPart("sysid", new StringBody("6"));
		// As in Login, the token becomes the part name with "1" as its content.
		mpEntity.addPart(token, new StringBody("1"));
		mpEntity.addPart("mobile_phone", new StringBody(mobile_phone));
		if (avatar != null && !avatar.equals("")) {

			ContentBody cbfile = new FileBody(avatar);
			mpEntity.addPart("avatar", cbfile);

		}
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	public String getFollower(String userId, String sessionId,
			String other_userid, String p, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET paging through users related to other_userid through the ACTION_GETATTENTION
		// template.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_GETATTENTION, m, userId,
				sessionId, other_userid, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public String getFollowing(String userId, String sessionId,
			String other_userid, String p, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Same shape as getFollower, using the ACTION_GETAFOLLOWING template.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_GETAFOLLOWING, m,
				userId, sessionId, other_userid, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	// 标记喜欢
	public String likeWallPaper(String userId, String sessionId,
			String wallPaperId, String way) throws ParseException,
			ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Constants.SYSID is formatted into the signed action together with the wallpaper id and
		// way, so all of them are covered by the sign.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_LIKE, m, userId,
				sessionId, wallPaperId, way, Constants.SYSID);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		// getEntityByUrl followed by getStringByEntity does the same work as getStringByUrl.
		return getStringByEntity(getEntityByUrl(url), "utf-8");
	}

	public String searchFriendFromSina(String userId, String sessionId,
			String userids, String p, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// p and num are in the signed URL action, while the uid_list multipart body holding
		// userids is outside the sign.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHFROMSINA, m,
				userId, sessionId, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("uid_list", new StringBody(userids));
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	public String searchFriendFromFacebook(String userId, String sessionId,
			String userids, String p, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Same request shape as searchFriendFromSina, using the ACTION_SEARCHFROMFACEBOOK
		// template.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHFROMFACEBOOK, m,
				userId, sessionId, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("uid_list", new StringBody(userids));
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	public String recommendUsers(String userId, String sessionId, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET asking for num recommended users; only time, ids and num are in the action.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_RECOMMEND, m, userId,
				sessionId, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public String getHots(String userId, String sessionId, String resid,
			String p, String num) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET paging by p and num for the given resid.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_HOTS, m, userId,
				sessionId, resid, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public String searchUserByName(String userId, String sessionId,
			String name) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signs the raw name, then rebuilds the action with the name URL-encoded for the actual
		// URL. A name with & or spaces would otherwise break the query.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_USERINFO, m, userId,
				sessionId, name);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		action = String.format(Constants.ACTION_USERINFO, m, userId,
				sessionId, URLEncoder.encode(name, "UTF-8"));
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public String searchUserById(String userId, String sessionId, String id)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET looking up a user by id; the id is placed into the action without encoding.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHUSERBYID, m,
				userId, sessionId, id);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	public String searchUserWallPaper(String userId, String sessionId,
			String other_userid, String resid, String p, String num,
			String date) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Does not call getHttpClient, but the client is still created if needed inside
		// getEntityByUrl, which both the time fetch and the main GET go through.
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_USERWALLPAPER, m,
				userId, sessionId, other_userid, resid, p, num, date);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		// Only date is encoded for the URL; the other values appear identically in the signed text
		// and in the URL.
		action = String.format(Constants.ACTION_USERWALLPAPER, m, userId,
				sessionId, other_userid, resid, p, num,
				URLEncoder.encode(date, "UTF-8"));
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "utf-8");
	}

	// 关注
	public String attention(String userId, String sessionId, String toUserId,
			String way) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET where way is part of the signed action, along with the target user.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_ATTENTION, m, userId,
				sessionId, toUserId, way);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String getWallpaperById(String userId, String sessionId,
			String resid, String ids, String p, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// This six-argument overload uses ACTION_WALLAPAER with resid and ids; the five-argument
		// getWallpaperById further down uses ACTION_SEARCHWALLPAPERBYID instead.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_WALLAPAER, m, userId,
				sessionId, resid, ids, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String search(String userId, String sessionId, String key, String p,
			String num) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET through ACTION_SEARCHUSER. key is signed raw and encoded only in the rebuilt
		// action that goes into the URL.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHUSER, m, userId,
				sessionId, key, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		action = String.format(Constants.ACTION_SEARCHUSER, m, userId,
				sessionId, URLEncoder.encode(key, "UTF-8"), p, num);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String userNews(String userId, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET with only time, user and session; getNews sends the identical request.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_USERNEWS, m, userId,
				sessionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String searchTag(String userId, String sessionId, String key)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Same sign-then-encode pattern as search, applied to key with ACTION_SEARCHTAG.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHTAG, m, userId,
				sessionId, key);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		action = String.format(Constants.ACTION_SEARCHTAG, m, userId,
				sessionId, URLEncoder.encode(key, "UTF-8"));
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	// newest_by_tag
	public String searchWallPaperByTag(String userId, String sessionId,
			String all, String resid, String key, String tag, String p,
			String num, String date) throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		// Signs all values raw, then rebuilds the action with key, tag and date URL-encoded. all,
		// resid, p and num are placed identically in both forms.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_NEWESTBYTAG, m, userId,
				sessionId, all, resid, key, tag, p, num, date);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		action = String.format(Constants.ACTION_NEWESTBYTAG, m, userId,
				sessionId, all, resid, URLEncoder.encode(key, "UTF-8"),
				URLEncoder.encode(tag, "UTF-8"), p, num,
				URLEncoder.encode(date, "UTF-8"));
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String getDynamic(String userid, String sessionid)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET; the URL is printed to standard output with a GETWALLPAPER>> prefix before
		// the request.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_USERDYNAMIC, m, userid,
				sessionid);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		System.out.println("GETWALLPAPER>>" + url);
		return getStringByUrl(url, "UTF-8");
	}

	public String getNews(String userid, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Builds the same signed ACTION_USERNEWS request as userNews, relying on getEntityByUrl to
		// create the client when needed.
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_USERNEWS, m, userid,
				sessionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	// 编辑用户资料
	public String editInfomation(String userId, String sessionId, String name,
			String userName, String webSite, String about, String email,
			String phone, String sex, File avatar)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Multipart POST where each profile field is added only when Util.checkStringEmpty does
		// not report it empty. A field left blank is omitted from the request rather than sent as
		// an empty part; the avatar part depends only on a non-null file.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_EDITINFOMATION, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("userid", new StringBody(userId));
		mpEntity.addPart("session_id", new StringBody(sessionId));
		if (!Util.checkStringEmpty(name)) {
			// name and desc use the one-argument URLEncoder.encode, which encodes with the
			// platform's default charset. userName, website, mobile_phone, sex and email go
			// unencoded.
			mpEntity.addPart("name", new StringBody(URLEncoder.encode(name)));
		}
		if (!Util.checkStringEmpty(userName)) {
			mpEntity.addPart("username", new StringBody(userName));
		}
		if (!Util.checkStringEmpty(webSite)) {
			mpEntity.addPart("website", new StringBody(webSite));
		}
		if (!Util.checkStringEmpty(about)) {
			mpEntity.addPart("desc", new StringBody(URLEncoder.encode(about)));
		}
		if (!Util.checkStringEmpty(phone)) {
			mpEntity.addPart("mobile_phone", new StringBody(phone));
		}
		if (!Util.checkStringEmpty(sex)) {
			mpEntity.addPart("sex", new StringBody(sex));
		}
		if (!Util.checkStringEmpty(email)) {
			mpEntity.addPart("email", new StringBody(email));
		}
		if (avatar != null) {
			ContentBody cbfile = new FileBody(avatar);
			mpEntity.addPart("avatar", cbfile);
		}
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	public String changePassWord(String userid, String sessionId,
			String oldPassword, String password)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Multipart POST sending the old and the new password as text parts. The action signs only
		// the time.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_CHANGEPASSWORD, m);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("userid", new StringBody(userid));
		mpEntity.addPart("session_id", new StringBody(sessionId));
		mpEntity.addPart("password", new StringBody(password));
		mpEntity.addPart("old_password", new StringBody(oldPassword));
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	public String removeAvatar(String userId, String sessionId)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET carrying only the user and session ids in its action.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_REMOVEAVATAR, m, userId,
				sessionId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String getWallpaperById(String userId, String sessionId, String id,
			String p, String num) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET paging by p and num for a single wallpaper id.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHWALLPAPERBYID, m,
				userId, sessionId, id, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String searchUserLikes(String userId, String sessionId,
			String to_userId, String resid, String last_id, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET that pages by the cursor last_id together with num instead of a page number.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHUSERLIKS, m,
				userId, sessionId, to_userId, resid, last_id, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	public String searchContacts(String userId, String sessionId,
			String phoneLists, String emailLists, String p, String num)
			throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed POST. p and num are in the signed URL, while the phone and email lists travel as
		// multipart parts outside the sign.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_SEARCHFRIENDBYCONSTACT,
				m, userId, sessionId, p, num);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = new MultipartEntity();
		mpEntity.addPart("phone_list", new StringBody(phoneLists));
		mpEntity.addPart("email_list", new StringBody(emailLists));
		httpPost.setEntity(mpEntity);
		HttpResponse httpResponse = mHttpClient
				.execute(httpPost);
		return getStringByEntity(httpResponse.getEntity(), "utf-8");
	}

	public String removeWallpaper(String userId, String sessionId,
			String wallpaperId) throws ClientProtocolException, IOException,
			ParserConfigurationException, SAXException {
		// Signed GET removing wallpaperId; all ids are inside the signed action.
		mHttpClient = getHttpClient();
		String m = getTimeFromServer();
		String action = String.format(Constants.ACTION_REMOVEWALLPAPER, m,
				userId, sessionId, wallpaperId);
		String formatAction = formatAction(action);
		String sign = MD5.getMD5(formatAction);
		String url = String.format(Constants.FORMAT_URL, action, sign);
		return getStringByUrl(url, "UTF-8");
	}

	// Signing input: the action's "&"-separated parameters, sorted and joined
	private String formatAction(String action) {
		// Example: b=2&a=1 splits to [b=2, a=1], sorts to [a=1, b=2] and joins to a=1b=2. An
		// action with no & returns itself, and an & inside a value turns that value's tail into a
		// separate sorted piece.
		StringBuffer sb = new StringBuffer();
		String[] a = action.split("&");
		// Arrays.sort on strings compares UTF-16 code units. So p=1 sorts before page=1, because =
		// precedes a, and a=10 sorts before a=2.
		Arrays.sort(a);
		for (String str : a) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Returns the entity's content stream directly, without closing or buffering it. A null entity
	 * makes this throw NullPointerException.
	 */
	public InputStream getInputStreamByEntity(HttpEntity entity)
			throws ClientProtocolException, IOException {
		return entity.getContent();
	}

	/**
	 * Returns null when the GET fails with ClientProtocolException or IOException, after printing
	 * the stack trace, so callers must check for null.
	 */
	public InputStream getInputStreamByUrl(String url) {
		try {
			return getInputStreamByEntity(getEntityByUrl(url));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Executes a plain GET on the shared client, creating it first if no other method has. The
	 * returned entity can be null when the response has no body.
	 */
	public HttpEntity getEntityByUrl(String url)
			throws ClientProtocolException, IOException {
		if (mHttpClient == null) {
			mHttpClient = CustomerHttpClient.getHttpClient();
		}
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = mHttpClient
				.execute(httpGet);
		return httpResponse.getEntity();
	}

	/**
	 * Reads the whole body with EntityUtils.toString, which uses the charset declared by the
	 * response and falls back to the unicode argument only when none is declared.
	 */
	public String getStringByUrl(String url, String unicode)
			throws ClientProtocolException, IOException {
		HttpEntity httpEntity = getEntityByUrl(url);
		return EntityUtils.toString(httpEntity, unicode);
	}

	/**
	 * Consumes the entity fully. EntityUtils.toString throws IllegalArgumentException for a null
	 * entity.
	 */
	public String getStringByEntity(HttpEntity httpEntity, String unicode)
			throws ParseException, IOException {
		return EntityUtils.toString(httpEntity, unicode);
	}

	/**
	 * Same as getEntityByUrl but takes a caller-built HttpGet, so the caller can set headers or
	 * parameters before it runs on the shared client.
	 */
	public HttpEntity getEntityByHttpGet(HttpGet httpGet)
			throws ClientProtocolException, IOException {
		if (mHttpClient == null) {
			mHttpClient = CustomerHttpClient.getHttpClient();
		}
		HttpResponse httpResponse = mHttpClient
				.execute(httpGet);
		return httpResponse.getEntity();
	}

	/**
	 * Supplies the m value every signed call embeds. It GETs Constants.URL_GETSYSTEMTIME and hands
	 * the stream to Parer.ParserTime.parser, which is why the signed methods declare
	 * ParserConfigurationException and SAXException.
	 */
	public String getTimeFromServer() throws ClientProtocolException,
			IOException, ParserConfigurationException, SAXException {
		InputStream is = getInputStreamByEntity(getEntityByUrl(Constants.URL_GETSYSTEMTIME));
		return Parer.ParserTime.parser(is);
	}

	/**
	 * Static and network-free. It fills ACTION_REPORT and wraps it in HOST_NO_SIGN, returning a
	 * URL string with no time and no sign for the caller to open.
	 */
	public static String reportUrl(String type, String userName, String id,
			String lang) {
		String action = String.format(Constants.ACTION_REPORT, type, userName,
				id, lang);
		return String.format(Constants.HOST_NO_SIGN, action);
	}
}
