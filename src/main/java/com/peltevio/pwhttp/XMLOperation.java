/*
 * Connects the app's screens to its XML web service through one shared instance. Each public
 * request method starts a worker thread and calls the matching UrlOperation request with the
 * stored user's id and session id. It scans the reply text for the session-expired and no-login
 * markers, parses the rest with a Parer parser, and hands the result to a callback on the thread
 * that made the call. Failures go to the shared mHandler as what 11, with the exception in a
 * bundle; mHandler shows a throttled network toast or offers a host switch on timeouts. Expired
 * sessions go through what 15 to logout, which clears the shared user, the followed-users list and
 * the per-user cache files.
 */
package com.peltevio.pwhttp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.twitter.Twitter;

import com.peltevio.Constants.Constants;
import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.NewsFragment;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.model.Activities;
import com.peltevio.model.Collections;
import com.peltevio.model.Comments;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.NewsModel;
import com.peltevio.model.PushConfig;
import com.peltevio.model.Recommend;
import com.peltevio.model.ResponseCode;
import com.peltevio.model.ServerMask;
import com.peltevio.model.Tag;
import com.peltevio.model.Upgrade;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

public class XMLOperation {
	/**
	 * Lazily created single instance handed out by getInstance; every screen shares its user, its
	 * attention list and its mHandler through it.
	 */
	private static XMLOperation mLoginManager;

	public interface CommentCallBack {
		public void comment(String commentid);
	}

	public interface GetTimeCallback {
		public void getTime(String time);
	}

	public interface GetCollectionCallback {
		public void getCollection(Collections collections);
	}

	public interface GetMaskCallback {
		public void getMask(ServerMask mask);
	}

	/**
	 * Used only by postWallpaper: progress receives each count reported by the multipart entity's
	 * listener while the upload runs, and getWallPaper receives the parsed result, or null, once
	 * it ends.
	 */
	public interface getNewWallPaperWithProgressCallBack {
		public void getWallPaper(NewWallPaper newWallPaper);

		public void progress(int num);
	}

	public interface PushConfigCallBack {
		public void pushConfigCallBack(PushConfig pushConfig);
	}

	public interface SearchTagCallBack {
		public void tagCallBack(List<Tag> tags);
	}

	public interface removeAvatarCallBack {
		public void remoeCallBack(boolean success);
	}

	public interface updateInfoCallback {
		public void callBack(boolean success);
	}

	public interface likeWallpaperCallBack {
		public void likeWallpaper(boolean success);
	}

	public interface DyNamicCallBack {
		public void dyNamicCallBack(Activities activities);
	}

	public interface UserNewsCallBack {
		public void userNewsCallBack(List<NewsModel> newsLists);
	}

	public interface RecommendCallBack {
		public void recommend(List<Recommend> recommends);
	}

	public interface LoginCallBack {
		public void login(User user);
	}

	public interface getAttentionCallBack {
		public void getAttention(List<UserInfo> users);
	}

	public interface registerCallBack {
		public void register(User user);
	}

	/**
	 * Set to true by the polling thread of startCheckCurrentHost on every pass of its loop, so a
	 * later call sees it and does not start a second poller; only that thread's interrupt override
	 * sets it back to false.
	 */
	private boolean run;
	/**
	 * onSuccess must be implemented; responeCode has an empty default, so only callers that need
	 * the parsed server code override it. The collection methods call responeCode before
	 * onSuccess, and pass null when the request or the parse failed before a code was read.
	 */
	public abstract static class SuccessfulCallback {
		public abstract void onSuccess(boolean arg);
		public void responeCode(ResponseCode  code){}
	}

	/**
	 * Time in milliseconds of the last what-11 failure seen by mHandler. The toast appears only
	 * when more than two minutes have passed since the previous failure: with failures at 0 s, 90
	 * s and 250 s, the 90 s one is silent (90 s < 120 s), while the 250 s one shows (160 s since
	 * the last).
	 */
	public static long lastTime = 0;

	/**
	 * Kept between calls so changeHost can see whether its dialog is already up and avoid stacking
	 * a second one.
	 */
	DialogBuilder dialogBuilder;

	/**
	 * Builds a two-button dialog on the current activity showing the given message; the negative
	 * button only closes it. Nothing happens if a dialog from an earlier call is still showing.
	 * Because it creates views, it must run on the UI thread; mHandler and the host poller's
	 * handler call it from there.
	 */
	private void changeHost(String message) {
		if (dialogBuilder == null
				|| !dialogBuilder.create().isShowing()) {
			dialogBuilder = new DialogBuilder(
					AppContext.getCurActivity());
			dialogBuilder.setMessage(message);
			dialogBuilder.setNegativeButton(AppContext
					.getCurActivity().getString(
							R.string.not_switch), null);
			dialogBuilder.setPositiveButton(AppContext
					.getCurActivity().getString(
							R.string.switch_now), new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Toggles between the two hosts: on the backup host it goes back to
					// Constants.M_HOST, on any other host it moves to the backup. Constants.init
					// runs right after HOST changes, and logout then drops the current user and
					// returns to the welcome screen.
					if (Constants.HOST
							.equals("http://www.backup-host.example/index.php?")) {
						Constants.HOST = Constants.M_HOST;
					} else {
						Constants.HOST = "http://www.backup-host.example/index.php?";
					}
					Constants.init();
					dialogBuilder.create().dismiss();
					logout();
				}
			});
			dialogBuilder.create().show();
		}
	}

	public interface GetUpgrade {
		public void getUpgrade(Upgrade u);
	}

	/**
	 * Request layer that builds and sends the HTTP calls; this class only checks and parses the
	 * text it returns.
	 */
	private UrlOperation net;
	/**
	 * The logged-in user, whose id and session id are sent with almost every request. It is
	 * replaced after login, register and socialLogin, and cleared by logout.
	 */
	private User user;
	/**
	 * Users the logged-in user follows. login and register fill it with the first 100,
	 * setAttentions replaces it, and logout clears it in place, so whoever holds the list from
	 * getAttentions sees it empty too.
	 */
	private List<UserInfo> users;

	/**
	 * Stores the credentials that the private login() later sends. It keeps the existing User
	 * object and its other fields if there is one, and creates an empty User the first time.
	 */
	public void setUser(String userName, String pwd) {
		if (user == null)
			user = new User();
		user.setUserPwd(pwd);
		user.setUserName(userName);
	}

	/**
	 * Private so that getInstance is the only way to create the object; the field initializer of
	 * mHandler runs here, on the calling thread.
	 */
	private XMLOperation() {
		net = UrlOperation.getInstance();
		users = new ArrayList<UserInfo>();
	}

	/**
	 * Created on the first call. The shared mHandler is therefore bound to the Looper of whatever
	 * thread calls this first, which is where failure toasts, the host-switch dialog and logout
	 * will run.
	 */
	public static XMLOperation getInstance() {
		if (mLoginManager == null)
			mLoginManager = new XMLOperation();
		return mLoginManager;
	}

	/**
	 * Loads one page of the users who liked item id (page p, num per page). The callback is posted
	 * with null users if the request or parse threw. When the reply carries a session marker, the
	 * thread returns before posting, so the callback never fires and the what-15 logout takes
	 * over.
	 */
	public void getLiked(final String id, final String p, final String num,
			final getAttentionCallBack callback) {
		// Created on the caller's thread before the worker starts, so the posted callback runs on
		// the caller's Looper rather than on the worker.
		final Handler uiHandler = new Handler();
		new Thread() {
			// Shadows the outer attention list, so this page of likers never replaces what
			// getAttentions returns.
			private List<UserInfo> users;

			@Override
			public void run() {
				try {
					String result = net.getLiked(getUser().getUserId(),
							getUser().getSessionId(), id, p, num);
					if (result
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.LikedParser
							.parser(new ByteArrayInputStream(result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					// The key "expection" must match the one mHandler reads; the exception travels
					// in the bundle so mHandler can check its message for "timed out".
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.getAttention(users);
					}
				});

			}
		}.start();
	}

	/**
	 * Creates a collection with a title and description, starting from wallpaperId. Success means
	 * the parsed server code is exactly "1". Any other code, or a failure, still reaches the
	 * callback, with success left false.
	 */
	public void newCollection(final String description, final String title,
			final String wallpaperId, final SuccessfulCallback callBack) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private boolean success;
			private ResponseCode code=null;
			@Override
			public void run() {
				try {
					String text = net.newCollection(getUser().getUserId(),
							getUser().getSessionId(), title, description,
							wallpaperId);
					if (text.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| text.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					code = Parer.CodeParser
							.parse(new ByteArrayInputStream(text.getBytes()));
					// A parser that returns null makes getCode throw; the catch reports it, and
					// code stays null for responeCode.
					if (code.getCode().equals("1")) {
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.responeCode(code);
						callBack.onSuccess(success);
					}
				});

			}
		}.start();

	}

	/**
	 * Uploads file as the cover of collection collectionId, then reports the parsed code and
	 * whether it was "1", in the same way as newCollection.
	 */
	public void changeCorver(final String collectionId, final File file,
			final SuccessfulCallback callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private boolean success;
			ResponseCode code=null;
			@Override
			public void run() {
				try {
					String result = net.changeCollectionCorver(getUser()
							.getUserId(), getUser().getSessionId(),
							collectionId, file);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					code = Parer.CodeParser
							.parse(new ByteArrayInputStream(result.getBytes()));
					if (code.getCode().equals("1"))
						success = true;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.responeCode(code);
						callback.onSuccess(success);
					}
				});

			}
		}.start();

	}

	/**
	 * Renames or re-describes a collection. Only the boolean reaches the callback, because the
	 * parsed code is a local variable here and responeCode is never called.
	 */
	public void editCollection(final String title, final String description,
			final String collectionId, final SuccessfulCallback callBack) {
		new Thread() {
			private boolean success;
			// As a field of the anonymous thread, this Handler is built while the thread object is
			// constructed on the caller's thread, so it posts back there just like the uiHandler
			// locals in the other methods.
			private android.os.Handler handler = new android.os.Handler();

			@Override
			public void run() {
				try {
					String result = net.editCollection(getUser().getUserId(),
							getUser().getSessionId(), title, description,
							collectionId);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					ResponseCode code = Parer.CodeParser
							.parse(new ByteArrayInputStream(result.getBytes()));
					if (code.getCode().equals("1"))
						success = true;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(success);
					}
				});
			}
		}.start();
	}

	/**
	 * Lists the collections of toUserId as seen by the logged-in user. collections stays null on
	 * failure, and the callback then receives null.
	 */
	public void listCollection(final String toUserId,
			final GetCollectionCallback callBack) {
		new Thread() {
			private android.os.Handler handler = new android.os.Handler();
			private Collections collections;

			@Override
			public void run() {
				try {
					String result = net.listCollection(getUser().getUserId(),
							getUser().getSessionId(), toUserId);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					collections = Parer.parserCollection
							.parser(new ByteArrayInputStream(result.getBytes()));

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.getCollection(collections);
					}
				});
			}
		}.start();

	}

	/**
	 * Adds, or with another way value changes, a comment on a collection; commentId names the
	 * comment being answered or changed. The callback receives the parsed code, which stays "0"
	 * when the request fails.
	 */
	public void commentCollection(final String comment, final String way,
			final String collectionId, final String commentId,
			final CommentCallBack callBack) {
		final Handler uiHandler = new Handler();
		new Thread() {
			// Starts at "0" so that callers get a definite value, not null, on every path that
			// reaches the callback.
			private String ids = "0";
			private boolean success;

			@Override
			public void run() {
				try {
					System.out.println("collectionId>>>" + collectionId);
					System.out.println("commentId>>>" + commentId);
					String result = net.commentCollection(getUser().getUserId(),
							getUser().getSessionId(), comment, way,
							collectionId, commentId, Constants.SYSID);
					System.out.println(result);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					ResponseCode code = Parer.CodeParser
							.parse(new ByteArrayInputStream(result.getBytes()));
					ids = code.getCode();
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.comment(ids);
					}
				});

			}
		}.start();
	}

	/**
	 * Pages through a collection's comments by page number p, count num and lastId. The callback
	 * receives null comments on failure.
	 */
	public void getCollectionComment(final String collection_id,
			final String p, final String num, final String lastId,
			final getCommentsCallBack callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private Comments comments;

			public void run() {
				try {
					String result = net.getCollectionComment(getUser()
							.getUserId(), getUser().getSessionId(),
							collection_id, p, num, lastId);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					comments = Parer.ParserComment.Parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.getComments(comments);
					}
				});

			}
		}.start();
	}

	/**
	 * Adds or removes wallpapers ids in collection collectionId, depending on way, and reports
	 * code "1" as success.
	 */
	public void addCollection(final String ids, final String way,
			final String collectionId, final SuccessfulCallback callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private boolean success;
			private ResponseCode code;

			@Override
			public void run() {
				try {
					String text = UrlOperation.getInstance().addCollection(
							getUser().getUserId(), getUser().getSessionId(),
							ids, way, collectionId);
					if (text.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| text.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					code = Parer.CodeParser.parse(new ByteArrayInputStream(text
							.getBytes()));
					if (code.getCode().equals("1"))
						success = true;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.responeCode(code);
						callback.onSuccess(success);
					}
				});
			}
		}.start();
	}

	/**
	 * Subscribes to or unsubscribes from a collection, depending on way.
	 */
	public void subscribeCollection(final String collectionId,
			final String way, final SuccessfulCallback callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private boolean success;
			private ResponseCode code=null;
			@Override
			public void run() {
				try {
					String result = net.subscribeCollection(getUser().getUserId(),
							getUser().getSessionId(), collectionId, way);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					code = Parer.CodeParser
							.parse(new ByteArrayInputStream(result.getBytes()));
					if (code.getCode().equals("1"))
						success = true;
				} catch (Exception e) {
					// No exception bundle is attached here, so a timeout skips the host-switch
					// check in mHandler and is shown as the throttled network toast.
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.responeCode(code);
						callback.onSuccess(success);
					}
				});
			}
		}.start();
	}

	/**
	 * Deletes a collection. Only the boolean is reported, and it is true only for code "1".
	 */
	public void removeCollection(final String collectionId,
			final SuccessfulCallback callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private boolean success;

			@Override
			public void run() {
				try {
					String result = net.removeCollection(getUser().getUserId(),
							getUser().getSessionId(), collectionId);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					ResponseCode code = Parer.CodeParser
							.parse(new ByteArrayInputStream(result.getBytes()));
					if (code.getCode().equals("1"))
						success = true;

				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(success);
					}
				});
			}
		}.start();
	}

	/**
	 * Loads one page of the users subscribed to collection collectionId, parsed with the same
	 * user-info parser as the follower lists.
	 */
	public void subscribeUser(final String collectionId, final String p,
			final String num, final getAttentionCallBack callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private List<UserInfo> users;

			@Override
			public void run() {
				try {
					String result = net.getSubscribeUsers(getUser().getUserId(),
							getUser().getSessionId(), collectionId, p, num);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.getAttention(users);
					}
				});

			}
		}.start();
	}

	/**
	 * Fetches the newest collections. It takes no paging arguments, so one call returns whatever
	 * the server sends in a single batch.
	 */
	public void listNewCollection(final GetCollectionCallback callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private Collections collections;

			@Override
			public void run() {
				try {
					String result = net.listNewCollection(getUser().getUserId(),
							getUser().getSessionId());
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					collections = Parer.parserCollection
							.parser(new ByteArrayInputStream(result.getBytes()));
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.getCollection(collections);
					}
				});
			}
		}.start();
	}

	/**
	 * Fetches one collection's details. It reuses the list parser, so the result arrives as a
	 * Collections object.
	 */
	public void getCollectionInfo(final String collectionId,
			final GetCollectionCallback callback) {

		final Handler uiHandler = new Handler();
		new Thread() {
			private Collections collections;

			@Override
			public void run() {

				try {
					String result = net.getCollectionInfo(getUser().getUserId(),
							getUser().getSessionId(), collectionId);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					collections = Parer.parserCollection
							.parser(new ByteArrayInputStream(result.getBytes()));
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.getCollection(collections);
					}
				});
			}
		}.start();

	}

	/**
	 * Pages through the wallpapers in a collection, using p, num and lastId, and parses them with
	 * the same parser as the wallpaper feeds.
	 */
	public void listCollectionWallpaper(final String collectionId,
			final String p, final String num, final String lastId,
			final getNewWallPaperCallBack callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			private NewWallPaper wallpapers;

			@Override
			public void run() {
				try {
					String result = net.listCollectionWallpapers(getUser()
							.getUserId(), getUser().getSessionId(),
							collectionId, p, num, lastId);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					wallpapers = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));

				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.getWallPaper(wallpapers);
					}
				});
			}
		}.start();
	}

	/**
	 * Fetches the hottest collections in one batch, in the same way as listNewCollection.
	 */
	public void listHotCollection(final GetCollectionCallback callback) {

		final Handler uiHandler = new Handler();
		new Thread() {
			private Collections collections;

			@Override
			public void run() {

				try {
					String result = net.listHotestCollection(getUser().getUserId(),
							getUser().getSessionId());
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					collections = Parer.parserCollection
							.parser(new ByteArrayInputStream(result.getBytes()));

				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.getCollection(collections);
					}
				});
			}
		}.start();

	}

	/**
	 * Fetches the server mask and works with no one logged in: empty id strings are sent when
	 * there is no stored user. There is no session-marker check, so the callback always fires,
	 * with null on failure.
	 */
	public void getMask(final GetMaskCallback callback) {
		new Thread() {
			ServerMask sMask = null;
			// This local handler hides the shared one, so the error path names
			// XMLOperation.this.mHandler to reach the outer failure handler.
			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					callback.getMask(sMask);
				}
			};

			@Override
			public void run() {
				try {
					String userId = "";
					String sessionId = "";
					if (getUser() != null) {
						userId = getUser().getUserId();
						sessionId = getUser().getSessionId();
					}
					String xml = UrlOperation.getInstance().getMask(userId,
							sessionId);
					sMask = Parer.ParserMasker.parser(new ByteArrayInputStream(xml
							.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					msg.sendToTarget();
					sMask = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Registers a push key and language for the device. It runs fire-and-forget: the reply is only
	 * printed, and failures only print their stack trace.
	 */
	public void registerFromServer(final String pushKey, final String lang) {
		new Thread() {
			@Override
			public void run() {
				try {
					String xml = net.registerPushFromServer(getUser()
							.getUserId(), getUser().getSessionId(),
							Constants.SYSID, pushKey, lang);
					System.out.println("pushXML>>" + xml);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Loads the user's push settings. Only the four checked exceptions are caught, and none of
	 * them is reported to mHandler; pushConfig stays null and the callback still fires through the
	 * handler message.
	 */
	public void getPushConfig(final PushConfigCallBack callback) {
		new Thread() {
			private PushConfig pushConfig;

			private Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					callback.pushConfigCallBack(pushConfig);
				}

			};

			@Override
			public void run() {
				try {
					String xml = net.getPushConfig(getUser().getUserId(),
							getUser().getSessionId());
					if (xml.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| xml.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					pushConfig = Parer.ParserPushConfig.parser(new ByteArrayInputStream(
							xml.getBytes()));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Sends a push-settings string and ignores the reply; the caller gets no completion signal.
	 */
	public void pushSetting(final String config) {
		new Thread() {
			public void run() {
				try {
					net.pushSetting(getUser().getUserId(), getUser()
							.getSessionId(), config);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Uploads a wallpaper file with description, location and target collection, and reports
	 * upload progress and the parsed result. It sends the request itself, not through net, so that
	 * it can attach a progress listener to the entity that net prepared.
	 */
	public void postWallpaper(final String description, final File myfile,
			final String latitude, final String longitude,
			final String collectionId,
			final getNewWallPaperWithProgressCallBack callback) {
		new Thread() {
			private NewWallPaper newWallpaper;

			// Dispatches on what: 12 carries a progress count in the "progress" key, and anything
			// else, including the what-0 message sent when the worker ends, delivers newWallpaper.
			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					switch (msg.what) {
					case 12:
						callback.progress(msg.getData().getInt("progress"));
						break;
					default:
						callback.getWallPaper(newWallpaper);
						break;
					}
				};
			};

			// Called on the upload thread as bytes go out; it turns each count into a what-12
			// message so that progress reaches the caller's thread.
			CustomMultipartEntity.ProgressListener progressListener = new CustomMultipartEntity.ProgressListener() {

				@Override
				public void transferred(int num) {
					Message msg = mHandler.obtainMessage();
					msg.what = 12;
					Bundle bundle = new Bundle();
					bundle.putInt("progress", num);
					msg.setData(bundle);
					msg.sendToTarget();
				}
			};
			CustomMultipartEntity progressEntity = null;

			public void run() {
				try {
					HttpContext httpContext = new BasicHttpContext();
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = net.postWallpaper(getUser().getUserId(),
							getUser().getSessionId(), description, myfile,
							latitude, longitude, collectionId);
					// The cast requires net.postWallpaper to build its entity as a
					// CustomMultipartEntity; any other entity type throws here and is reported as
					// a what-11 failure.
					progressEntity = (CustomMultipartEntity) httpPost
							.getEntity();
					progressEntity.setProgressListener(progressListener);
					HttpResponse response = httpClient.execute(httpPost,
							httpContext);
					String xml = EntityUtils.toString(response.getEntity(),
							"utf-8");

					// The raw reply is saved as result.xml in the cache directory before any
					// marker check, so the file holds the last reply even when it was a session
					// error.
					FileOutputStream fos = new FileOutputStream(new File(
							Dir.getCacheDir(), "result.xml"));
					fos.write(xml.getBytes());
					fos.close();
					fos.flush();
					if (xml.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| xml.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					// A code of 0 in the reply means no wallpaper was created, and the callback
					// receives null without parsing.
					if (xml.contains("<Code>0</Code>")) {
						newWallpaper = null;
					} else {
						newWallpaper = Parer.ParserNewWallPaper
								.Parser(new ByteArrayInputStream(xml.getBytes()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					newWallpaper = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Loads the user's news list. Each successful remote reply is written to you_<userId>.xml in
	 * the cache directory before it is parsed, and logout deletes that file.
	 */
	public void getUserNews(final UserNewsCallBack callBack) {
		new Thread() {
			private List<NewsModel> newsLists;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callBack.userNewsCallBack(newsLists);
				}
			};

			public void run() {
				try {
					String xml = UrlOperation.getInstance().getNews(
							user.getUserId(), user.getSessionId());
					if (xml.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| xml.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					// 如果是从远程获取，则缓存一份
					FileOutputStream fos = new FileOutputStream(new File(
							Dir.getCacheDir(), "you_" + getUser().getUserId()
									+ ".xml"));
					fos.write(xml.getBytes());
					fos.flush();
					fos.close();
					newsLists = Parer.ParserUserNews
							.parser(new ByteArrayInputStream(xml.getBytes()));
				} catch (Exception e) {
					newsLists = null;
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();

				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();

	}

	/**
	 * Finds users by a list of Sina Weibo ids, one page at a time, for friend suggestions. The
	 * callback receives null users on failure.
	 */
	public void searchFriendFromSina(final String ids, final String p,
			final String num, final getAttentionCallBack callback) {
		new Thread() {
			private List<UserInfo> users;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callback.getAttention(users);
				};
			};

			public void run() {
				try {
					String recommendsXml = net.searchFriendFromSina(getUser()
							.getUserId(), getUser().getSessionId(), ids, p, num);
					if (recommendsXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| recommendsXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							recommendsXml.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					users = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Tells the server the session is over. success starts true and becomes false only if the call
	 * throws; the reply itself is not read. It does not run the local logout, so callers still
	 * need to clear local state.
	 */
	public void logOut(final SuccessfulCallback callback) {
		new Thread() {
			private boolean success = true;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callback.onSuccess(success);
				};
			};

			public void run() {
				try {
					UrlOperation.getInstance().logOut(getUser().getUserId(),
							getUser().getSessionId());
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Facebook counterpart of searchFriendFromSina, with the same paging and null-on-failure
	 * behaviour.
	 */
	public void searchFriendFromFacebook(final String ids, final String p,
			final String num, final getAttentionCallBack callback) {
		new Thread() {
			private List<UserInfo> users;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callback.getAttention(users);
				};
			};

			public void run() {
				try {
					String recommendsXml = net.searchFriendFromFacebook(
							getUser().getUserId(), getUser().getSessionId(),
							ids, p, num);
					if (recommendsXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| recommendsXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							recommendsXml.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					users = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Loads the activity feed of followed users and caches the raw reply as
	 * following_<userId>.xml, which logout removes.
	 */
	public void getDynamic(final DyNamicCallBack callBack) {
		new Thread() {
			private Activities activities;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callBack.dyNamicCallBack(activities);
				};
			};

			public void run() {
				try {
					String xml = UrlOperation.getInstance().getDynamic(
							user.getUserId(), user.getSessionId());
					if (xml.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| xml.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					FileOutputStream fos = new FileOutputStream(new File(
							Dir.getCacheDir(),
							"following_" + getUser().getUserId() + ".xml"));
					fos.write(xml.getBytes());
					fos.flush();
					fos.close();
					activities = Parer.ParserActivity.parser(new ByteArrayInputStream(
							xml.getBytes()));
				} catch (Exception e) {
					activities = null;
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Follows every user in ids in one request; success needs the reply to contain a MMMOOO
	 * element equal to 1.
	 */
	public void followAll(final String ids, final SuccessfulCallback callback) {
		new Thread() {
			private boolean success;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callback.onSuccess(success);
				};
			};

			public void run() {
				try {
					String xml = net.followAll(getUser().getUserId(),
							getUser().getSessionId(), ids);
					if (xml.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| xml.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					if (xml.contains("<MMMOOO>1</MMMOOO>")) {
						success = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Matches phone and email lists from the device contacts against registered users, one page at
	 * a time.
	 */
	public void searchContacts(final String phonelist,
			final String emailList, final String p, final String num,
			final getAttentionCallBack callBack) {
		new Thread() {
			private List<UserInfo> users;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callBack.getAttention(users);
				};
			};

			public void run() {
				try {
					String recommendsXml = net.searchContacts(getUser()
							.getUserId(), getUser().getSessionId(), phonelist,
							emailList, p, num);
					if (recommendsXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| recommendsXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							recommendsXml.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					users = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Reports a task for the wallpaper ids in the comma-separated wid, together with system id,
	 * channel id, device model and SDK. Empty entries and repeats are dropped first. Success is
	 * any reply that contains the character "1".
	 */
	public void statistics(final String task, final String wid,
			final SuccessfulCallback callBack) {
		new Thread() {
			private boolean success;

			private Handler mHandler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callBack.onSuccess(success);
				};
			};

			public void run() {
				try {
					// Example: wid "3, 5,3,,7" splits into "3", " 5", "3", "" and "7". The empty
					// entry is skipped and the second "3" is already in the list, leaving 3, 5, 7;
					// an empty wid leaves no ids at all.
					String[] ids = wid.split(",");
					List<String> uniqueIds = new ArrayList<String>();
					for (String id : ids) {
						if (id == null || id.equals("")) {
							continue;
						}
						if (!uniqueIds.contains(id)) {
							uniqueIds.add(id.trim());
						}
					}
					// Arrays.toString gives "[3, 5, 7]". The spaces are passed to Util.replace for
					// replacement with an empty string, and substring then drops the first and
					// last characters, the brackets, giving "3,5,7". An empty list gives "[]" and
					// then an empty string.
					String wids = Arrays.toString(uniqueIds.toArray());
					wids = Util.replace(wids, " ", "");
					wids = wids.substring(1, wids.length() - 1);
					String s = net.statistics(task, wids, Constants.SYSID,
							Constants.CHANNELID, Build.MODEL,
							Build.VERSION.SDK, "1.0.0");
					if (s.contains("1"))
						success = true;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Logs in through a linked social account, identified by profileId and uid. A token is fetched
	 * first and sent with the login, and the parsed user always reaches the callback, even when
	 * the server asks for registration, so the caller can start sign-up.
	 */
	public void socialLogin(final String profileId, final String uid,
			final LoginCallBack callback) {
		final Handler uiHandler = new Handler();
		new Thread() {
			User user = null;

			@Override
			public void run() {
				try {
					String token = Parer.ParserToken.parser(new ByteArrayInputStream(
							net.getStringByUrl(Constants.URL_GET_TOKEN, "UTF-8")
									.getBytes()));
					String xml = net.socialLogin(token, profileId, uid);
					user = Parer.ParserUerLogin.parser(new ByteArrayInputStream(xml
							.getBytes()));
					// No local user is set yet when the login screen is the first one shown.
					if (!user.getMessage().contains("Please Register!")) {
						if (getUser() != null)
							user.setUserPwd(getUser().getUserPwd());
						setUser(user);
					}
				} catch (Exception e) {
					user = null;
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.login(user);
					}
				});
			}
		}.start();
	}

	/**
	 * Logs in with the credentials stored by setUser(name, pwd), which must come first; with no
	 * stored user, getUser() is null and the call fails into the catch. The method is
	 * synchronized, so overlapping login calls on this instance run one after the other. It
	 * returns the new user, or null on any failure.
	 */
	private synchronized User login() {
		User user = null;
		try {
			// Every login first needs a fresh token from URL_GET_TOKEN; it is parsed from that
			// reply and passed to the login request.
			String token = Parer.ParserToken.parser(new ByteArrayInputStream(net
					.getStringByUrl(Constants.URL_GET_TOKEN, "UTF-8").getBytes()));
			String xml = net.Login(getUser(), token);
			user = Parer.ParserUerLogin.parser(new ByteArrayInputStream(xml
					.getBytes()));
			// Name and password are copied from the stored user onto the parsed one before it
			// replaces the stored user, so later logins can reuse them.
			user.setUserName(getUser().getUserName());
			user.setUserPwd(getUser().getUserPwd());
			setUser(user);
			// 获取关注用户列表
			if (!user.getCode().equals("0")) {
				// Fetches page "1" with "100" entries of the users the new user follows, and
				// replaces the shared attention list with it.
				String attentionXml = UrlOperation.getInstance().getFollowing(
						user.getUserId(), user.getSessionId(), user.getUserId(),
						"1", "100");
				users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
						attentionXml.getBytes()));
			}
		} catch (Exception e1) {
			user = null;
			Message msg = mHandler.obtainMessage();
			msg.what = 11;
			Bundle data = new Bundle();
			data.putSerializable("expection", e1);
			msg.setData(data);
			msg.sendToTarget();
			e1.printStackTrace();
		}
		return user;
	}

	/**
	 * Replaces the shared list object, so earlier references from getAttentions keep pointing at
	 * the old list.
	 */
	public void setAttentions(List<UserInfo> users) {
		this.users = users;
	}

	/**
	 * Loads page p of userid's followers, num per page. It reads the user field directly, so a
	 * missing login surfaces as an exception and a what-11 failure, and the callback receives
	 * null.
	 */
	public void getFollowers(final String userid, final String p,
			final String num, final getAttentionCallBack callBack) {
		new Thread() {
			private List<UserInfo> users;

			private Handler mHandler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getAttention(users);
				};
			};

			public void run() {
				try {
					String attentionXml = UrlOperation.getInstance()
							.getFollower(user.getUserId(), user.getSessionId(),
									userid, p, num);
					if (attentionXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| attentionXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							attentionXml.getBytes()));
				} catch (Exception e1) {
					users = null;
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e1);
					msg.setData(data);
					msg.sendToTarget();
					e1.printStackTrace();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Same as getFollowers but for the users userid follows. The result goes only to the callback
	 * and never replaces the shared attention list.
	 */
	public void getFollowing(final String userid, final String p,
			final String num, final getAttentionCallBack callBack) {
		new Thread() {
			private List<UserInfo> users;

			private Handler mHandler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getAttention(users);
				};
			};

			public void run() {
				try {
					String attentionXml = UrlOperation.getInstance()
							.getFollowing(user.getUserId(), user.getSessionId(),
									userid, p, num);
					if (attentionXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| attentionXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							attentionXml.getBytes()));
				} catch (Exception e1) {
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e1);
					msg.setData(data);
					msg.sendToTarget();
					e1.printStackTrace();
					users = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Runs the private login() on a worker thread and delivers its result, null on failure,
	 * through a handler built on the caller's thread.
	 */
	public void login(final LoginCallBack callBack) {
		new Thread() {
			private User user;

			private Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.login(user);
					super.handleMessage(msg);
				};
			};

			public void run() {
				user = login();
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Creates an account, with an optional avatar file and social ids, after fetching a fresh
	 * token. It then stores the returned user and loads that user's first 100 followed users into
	 * the shared attention list, the same way login() does.
	 */
	public void register(final String name, final String userName,
			final String passwd, final String email, final String sysId,
			final File avatar, final String mobile_phone, final String uid,
			final String profileId, final registerCallBack callBack) {
		new Thread() {
			private User user;
			private Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.register(user);
				};
			};

			public void run() {
				try {
					String token = Parer.ParserToken.parser(new ByteArrayInputStream(
							net.getStringByUrl(Constants.URL_GET_TOKEN, "UTF-8")
									.getBytes()));
					String registerXml = net.register(name, userName, passwd,
							email, sysId, avatar, mobile_phone, token, uid,
							profileId);
					user = Parer.ParserUerLogin.parser(new ByteArrayInputStream(
							registerXml.getBytes()));
					// 注册完成利用登陆信息获取所有链接的用户
					user.setUserName(userName.toLowerCase());
					user.setUserPwd(passwd);
					setUser(user);
					String attentionXml = UrlOperation.getInstance()
							.getFollowing(user.getUserId(),
									user.getSessionId(), user.getUserId(), "1",
									"100");
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							attentionXml.getBytes()));
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();
					user = null;
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	public interface getNewWallPaperCallBack {
		public void getWallPaper(NewWallPaper newWallPaper);
	}

	/**
	 * Loads one page of the main wallpaper feed. With cache true, the flag is also sent to the
	 * server and the raw reply is saved as top10_<userId>.xml, which logout deletes.
	 */
	public void getNewWallPaper(final String num, final String p,
			final String lastId, final boolean cache, final String size,
			final String isAll, final String key,
			final getNewWallPaperCallBack callBack) {
		new Thread() {
			private NewWallPaper newWallPaper = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getWallPaper(newWallPaper);
				};
			};

			public void run() {
				try {
					String result = net.getNewWallPaper(getUser().getUserId(),
							getUser().getSessionId(), num, p, lastId, size,
							cache, isAll, key);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					// 如果是从远程获取，则缓存一份
					if (cache) {
						String fileName = "top10_" + getUser().getUserId()
								+ ".xml";
						FileOutputStream fos = new FileOutputStream(new File(
								Dir.getCacheDir(), fileName));
						fos.write(result.getBytes());
						fos.flush();
						fos.close();
					}
					newWallPaper = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));
					// An empty page is turned into null, so callers get the same value for "no
					// wallpapers" as for a failed request.
					if (newWallPaper.getWallpapers().size() == 0)
						newWallPaper = null;
				} catch (Exception e) {
					e.printStackTrace();
					newWallPaper = null;
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	public interface getCommentsCallBack {
		public void getComments(Comments comments);
	}

	/**
	 * Pages through the comments of item id using num, p and date, and passes the parsed Comments,
	 * or null, to the callback.
	 */
	public void getComments(final String num, final String p, final String id,
			final String date, final getCommentsCallBack callBack) {
		new Thread() {
			private Comments comments;

			private Handler mHandler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getComments(comments);
				};
			};

			public void run() {
				try {
					String commentsXml = net.getComment(user.getUserId(),
							user.getSessionId(), num, p, id, date);
					System.out.println(commentsXml);
					if (commentsXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| commentsXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					comments = Parer.ParserComment.Parser(new ByteArrayInputStream(
							commentsXml.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					comments = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();

	}

	/**
	 * Posts or changes a comment on item id, answering commentId, with way and sysId sent as
	 * given. The callback receives the comment number parsed from the reply, or "0" on failure.
	 */
	public void comment(final String id, final String way,
			final String commentId, final String sysId, final String comment,
			final CommentCallBack callBack) {
		new Thread() {
			private String ids = "0";
			private Handler mHandler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.comment(ids);
				};
			};

			public void run() {
				try {
					String result = net.comment(user.getUserId(),
							user.getSessionId(), commentId, way, id, sysId,
							comment);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					ids = Parer.ParserCommentNum
							.parser(new ByteArrayInputStream(result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Follows or unfollows toUserId, depending on way. Success needs a MMMOOO element equal to 1
	 * in the reply; failures leave it false.
	 */
	public void attention(final String toUserId, final String way,
			final SuccessfulCallback callBack) {
		new Thread() {
			private boolean success = false;
			private Handler mHandler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.onSuccess(success);
				};
			};

			public void run() {
				try {
					String xml = net.attention(user.getUserId(),
							user.getSessionId(), toUserId, way);
					if (xml.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| xml.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					success = xml.contains("<MMMOOO>1</MMMOOO>");
				} catch (Exception e) {
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Likes or unlikes a wallpaper. The test is the opposite of attention's: any reply without a
	 * MMMOOO element equal to 0 counts as success.
	 */
	public void likeWallPaper(final String wallPaperId, final String way,
			final likeWallpaperCallBack callBack) {
		new Thread() {
			private boolean success = false;
			private Handler handler = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callBack.likeWallpaper(success);
				};
			};

			public void run() {
				try {
					String xml = net.likeWallPaper(user.getUserId(),
							user.getSessionId(), wallPaperId, way);
					System.out.println(xml);
					if (xml.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| xml.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					success = !xml.contains("<MMMOOO>0</MMMOOO>");
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					e.printStackTrace();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Loads num recommended users for the logged-in user and passes them, or null, to the
	 * callback.
	 */
	public void recommend(final RecommendCallBack callBack, final String num) {
		new Thread() {
			private List<Recommend> recommends;
			private Handler mHandler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.recommend(recommends);
				};
			};

			public void run() {
				try {
					String recommendsXml = net.recommendUsers(
							user.getUserId(), user.getSessionId(), num);
					if (recommendsXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| recommendsXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					recommends = Parer.ParserRecommend
							.parser(new ByteArrayInputStream(recommendsXml
									.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
					recommends = null;
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Sends invitations to email_list in language lang. success starts true and becomes false only
	 * when the reply is exactly "0" or the call throws.
	 */
	public void inviteFriend(final String email_list, final String lang,
			final SuccessfulCallback callBack) {

		new Thread() {
			private boolean success = true;
			private Handler hanlder = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callBack.onSuccess(success);
				};
			};

			public void run() {
				try {
					String result = net.inviteFriend(getUser().getUserId(),
							getUser().getSessionId(), email_list, lang);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					if (result.equals("0"))
						success = false;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					success = false;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				hanlder.obtainMessage().sendToTarget();
			};
		}.start();

	}

	/**
	 * Loads the num most recently joined users, using the same parser and callback type as
	 * recommend.
	 */
	public void getNewestPeople(final String num, final RecommendCallBack callBack) {
		new Thread() {
			private List<Recommend> recommends;
			private Handler mHandler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.recommend(recommends);
				};
			};

			public void run() {
				try {
					String recommendsXml = net.getNewestPeople(
							getUser().getUserId(), getUser().getSessionId(),
							num);
					if (recommendsXml
							.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| recommendsXml
									.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					recommends = Parer.ParserRecommend
							.parser(new ByteArrayInputStream(recommendsXml
									.getBytes()));
				} catch (Exception e) {
					recommends = null;
					e.printStackTrace();
					Message msg = XMLOperation.this.mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				mHandler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Loads page p of the top wallpapers for resid and passes the parsed wallpapers, or null, to
	 * the callback.
	 */
	public void getTop(final String resid, final String p, final String num,
			final getNewWallPaperCallBack callBack) {
		new Thread() {
			private NewWallPaper newWallPaper = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getWallPaper(newWallPaper);
				};
			};

			public void run() {
				try {
					String result = net.getHots(user.getUserId(),
							user.getSessionId(), resid, p, num);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					newWallPaper = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					newWallPaper = null;
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();

	}

	/**
	 * Fetches wallpapers by ids, paged by p and num; the literal "10" is sent as the third
	 * argument of getWallpaperById.
	 */
	public void getWallPaper(final String ids, final String resid,
			final String p, final String num,
			final getNewWallPaperCallBack callBack) {
		new Thread() {
			private NewWallPaper newWallPaper = null;

			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getWallPaper(newWallPaper);
				};
			};

			public void run() {
				try {
					String result = net.getWallpaperById(user.getUserId(),
							user.getSessionId(), "10", ids, p, num);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					newWallPaper = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					newWallPaper = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();

	}

	/**
	 * Searches users by key, one page at a time, and passes the parsed list, or null, to the
	 * callback.
	 */
	public void searchUsers(final String key, final String p, final String num,
			final getAttentionCallBack callBack) {
		new Thread() {
			private List<UserInfo> users = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getAttention(users);
				};
			};

			public void run() {
				try {
					String result = net.search(user.getUserId(),
							user.getSessionId(), key, p, num);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					users = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Searches tags by key; the callback receives the parsed list, or null on failure.
	 */
	public void searchTag(final String key, final SearchTagCallBack callBack) {
		new Thread() {

			private List<Tag> tags = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.tagCallBack(tags);
				};
			};

			public void run() {
				try {
					String result = net.searchTag(user.getUserId(),
							user.getSessionId(), key);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					tags = Parer.ParserTag.parser(new ByteArrayInputStream(result
							.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					tags = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Looks up users by id. The result comes as a list because the same user-info parser is used.
	 */
	public void searchUserById(final String id,
			final getAttentionCallBack callBack) {
		new Thread() {
			private List<UserInfo> users = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getAttention(users);
				};
			};

			public void run() {
				try {
					String result = net.searchUserById(user.getUserId(),
							user.getSessionId(), id);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					users = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Looks up users by name, in the same way as searchUserById.
	 */
	public void searchBuserByName(final String name,
			final getAttentionCallBack callBack) {
		new Thread() {
			private List<UserInfo> users = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getAttention(users);
				};
			};

			public void run() {
				try {
					String result = net.searchUserByName(user.getUserId(),
							user.getSessionId(), name);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					users = Parer.ParserUserInfo.parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					users = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Pages through the wallpapers posted by userid, starting from date, sending the literal "10"
	 * before the paging arguments.
	 */
	public void searchUserWallPaper(final String userid, final String p,
			final String num, final String date,
			final getNewWallPaperCallBack callBack) {
		new Thread() {
			private NewWallPaper wallNewWallPapers = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getWallPaper(wallNewWallPapers);
				};
			};

			public void run() {
				try {
					String result = net.searchUserWallPaper(user.getUserId(),
							user.getSessionId(), userid, "10", p, num, date);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					wallNewWallPapers = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					wallNewWallPapers = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Searches wallpapers by tag and key; all is passed through unchanged, and "10" is sent in the
	 * same place as in searchUserWallPaper.
	 */
	public void searchWallPaperByTag(final String all, final String tag,
			final String key, final String p, final String num,
			final String date, final getNewWallPaperCallBack callBack) {
		new Thread() {
			private NewWallPaper wallNewWallPapers = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getWallPaper(wallNewWallPapers);
				};
			};

			public void run() {
				try {
					String result = net.searchWallPaperByTag(user.getUserId(),
							user.getSessionId(), all, "10", key, tag, p, num,
							date);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					wallNewWallPapers = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					wallNewWallPapers = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Changes the password; success needs a MMMOOO element equal to 1 in the reply. The stored
	 * user's password is not updated here, so a later login() still sends the old one unless the
	 * caller stores the new one with setUser.
	 */
	public void changePassword(final String oldPassword,
			final String password, final updateInfoCallback callBack) {
		new Thread() {
			private boolean success;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.callBack(success);
				};
			};

			public void run() {
				try {
					String result = net.changePassWord(getUser().getUserId(),
							getUser().getSessionId(), oldPassword, password);
					System.out.println(result);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					if (result.contains("<MMMOOO>1</MMMOOO>")) {
						success = true;
					} else {
						success = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					success = false;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Loads num hot tags, in the order selected by way, and passes the parsed list to the
	 * callback.
	 */
	public void getHasTag(final String num, final String way,
			final SearchTagCallBack callBack) {
		new Thread() {
			private List<Tag> tags = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.tagCallBack(tags);
				};
			};

			public void run() {
				try {
					String result = net.getHotestTag(user.getUserId(),
							user.getSessionId(), num, way);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					tags = Parer.ParserTag.parser(new ByteArrayInputStream(result
							.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					tags = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Uploads edited profile fields and an optional avatar file. Unlike the MMMOOO checks
	 * elsewhere, success here is a Code element equal to 1.
	 */
	public void updateInfo(final String name, final String userName,
			final String webSite, final String des, final String email,
			final String phone, final String sex, final File avatar,
			final updateInfoCallback callBack) {
		new Thread() {
			private boolean success;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.callBack(success);
				};
			};

			public void run() {
				try {
					String result = net.editInfomation(getUser().getUserId(),
							getUser().getSessionId(), name, userName, webSite,
							des, email, phone, sex, avatar);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					if (result.contains("<Code>1</Code>")) {
						success = true;
					} else {
						success = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					success = false;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Removes the profile picture; success needs a MMMOOO element equal to 1 in the reply.
	 */
	public void removeAvatar(final removeAvatarCallBack callBack) {
		new Thread() {
			private boolean success;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.remoeCallBack(success);
				};
			};

			public void run() {
				try {
					String result = net.removeAvatar(getUser().getUserId(),
							getUser().getSessionId());
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					if (result.contains("<MMMOOO>1</MMMOOO>")) {
						success = true;
					} else {
						success = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					success = false;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Pages through the wallpapers liked by user id, from last_id onward, num at a time.
	 */
	public void searchUserLikes(final String id, final String last_id,
			final String num, final getNewWallPaperCallBack callBack) {
		new Thread() {
			private NewWallPaper wallNewWallPapers = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getWallPaper(wallNewWallPapers);
				};
			};

			public void run() {
				try {
					String result = net.searchUserLikes(getUser().getUserId(),
							getUser().getSessionId(), id, "10", last_id, num);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					wallNewWallPapers = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					wallNewWallPapers = null;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();

	}

	/**
	 * Fetches num hot tags without sending any user id, so it also works before login.
	 */
	public void getHotTag(final String num, final SearchTagCallBack callBack) {
		new Thread() {
			private List<Tag> tags = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.tagCallBack(tags);
				};
			};

			public void run() {
				try {
					String result = net.getHotTag(num);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					tags = Parer.ParserTag.parser(new ByteArrayInputStream(result
							.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					tags = null;
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Fetches wallpapers by id with paging. Unlike getWallPaper, no "10" argument is sent here.
	 */
	public void searchWallpaperById(final String id,
			final getNewWallPaperCallBack callBack, final String p,
			final String num) {
		new Thread() {
			private NewWallPaper wallNewWallPapers = null;
			Handler handler = new Handler() {
				public void handleMessage(final android.os.Message msg) {
					callBack.getWallPaper(wallNewWallPapers);
				};
			};

			public void run() {
				try {
					String result = net.getWallpaperById(user.getUserId(),
							user.getSessionId(), id, p, num);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					wallNewWallPapers = Parer.ParserNewWallPaper.Parser(new ByteArrayInputStream(
							result.getBytes()));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.what = 11;
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					wallNewWallPapers = null;
					msg.sendToTarget();
				}
				handler.obtainMessage().sendToTarget();
			};
		}.start();

	}

	/**
	 * Deletes a wallpaper; success needs the value read by ParserSuccess to be exactly "1".
	 */
	public void removeWallpaper(final String wallpaperId,
			final SuccessfulCallback callBack) {
		new Thread() {
			private boolean success;
			private Handler hanlder = new Handler() {
				public void handleMessage(android.os.Message msg) {
					callBack.onSuccess(success);
				};
			};

			public void run() {
				try {
					String result = net.removeWallpaper(user.getUserId(),
							user.getSessionId(), wallpaperId);
					System.out.println(result);
					if (result.contains("<PELTEVIO>Session Expired!</PELTEVIO>")
							|| result.contains("<PELTEVIO>No Login!</PELTEVIO>")) {
						sendMessageWithSessionPast();
						return;
					}
					String s = Parer.ParserSuccess.parser(new ByteArrayInputStream(
							result.getBytes()));
					if (s.equals("1"))
						success = true;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.what = 11;
					success = false;
					msg.sendToTarget();
				}
				hanlder.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Unlinks a social account. There is no session-marker check, and a null callback is allowed:
	 * the result is then dropped.
	 */
	public void unBind(final String profileId, final String uid,
			final SuccessfulCallback callback) {
		new Thread() {
			private boolean success;
			private Handler hanlder = new Handler() {
				public void handleMessage(android.os.Message msg) {
					if (callback != null) {
						callback.onSuccess(success);
					}
				};
			};

			public void run() {
				try {
					String result = net.unBind(getUser().getUserId(),
							getUser().getSessionId(), profileId, uid);
					String s = Parer.ParserSuccess.parser(new ByteArrayInputStream(
							result.getBytes()));
					if (s.equals("1"))
						success = true;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.what = 11;
					success = false;
					msg.sendToTarget();
				}
				hanlder.obtainMessage().sendToTarget();
			};
		}.start();
	}

	/**
	 * Links a social account using its token and the account password. The result is posted to the
	 * shared mHandler, so the callback runs on the Looper of whichever thread created this
	 * instance, not on the caller's thread.
	 */
	public void bind(final String profileId, final String uid,
			final String token, final String password,
			final SuccessfulCallback callBack) {
		new Thread() {
			private boolean success;

			public void run() {
				try {
					String result = net.bind(getUser().getUserId(),
							getUser().getSessionId(), profileId, uid, token,
							password);
					String s = Parer.ParserSuccess.parser(new ByteArrayInputStream(
							result.getBytes()));
					if (s.equals("1"))
						success = true;
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putSerializable("expection", e);
					msg.setData(data);
					msg.what = 11;
					success = false;
					msg.sendToTarget();
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onSuccess(success);
						}
					}
				});
			};
		}.start();
	}

	/**
	 * Checks for an app upgrade on an UpgradeThread, which delivers the result through callback.
	 */
	public static void checkUpgrade(Context context, GetUpgrade callback) {
		new UpgradeThread(context, callback).start();
	}

	/**
	 * Shared failure and session handler, bound to the Looper of the thread that created the
	 * instance. Workers send it what 11 for request failures and what 15 for an expired session.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			if (data != null)
				if (data.getSerializable("expection") != null) {
					Exception e = (Exception) data.getSerializable("expection");
					// Any exception whose message contains "timed out" is treated as a host
					// outage. If a live activity exists, the host-switch dialog is offered; either
					// way the method returns here, so no toast follows.
					if (e != null && e.getMessage() != null
							&& e.getMessage().contains("timed out")) {
						if (AppContext.getCurActivity() != null &&!AppContext.getCurActivity().isFinishing()) {

							changeHost(AppContext.getCurActivity().getString(
									R.string.if_server_down));
						}
						return;
					}
				}
			switch (msg.what) {
			case 11:
				// Shows the network toast only after two quiet minutes (120000 ms), but lastTime
				// is updated on every failure, so a steady stream of failures keeps the toast
				// silent.
				if (System.currentTimeMillis() - lastTime > 2 * 60 * 1000)
					Util.showToast(AppContext.getCurActivity(),
							R.string.pleasechecknetwork, Toast.LENGTH_SHORT);
				lastTime = System.currentTimeMillis();
				break;
			case 15:
				// The local logout runs first and the expiry toast is shown afterwards, on the
				// activity that is current at that point.
				logout();
				Toast.makeText(
						AppContext.getCurActivity(),
						AppContext
								.getCurActivity()
								.getString(
										R.string.login_status_has_expired_please_login_again),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Returns the shared list object itself; logout clears it in place.
	 */
	public List<UserInfo> getAttentions() {
		return users;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Checks the given user, or the stored one when passed null. A user counts as logged in only
	 * when both session id and user id are non-empty by Util.checkStringEmpty.
	 */
	public boolean checkLogin(User user) {
		if (user == null) {
			user = this.user;
		}
		if (user == null
				|| Util.checkStringEmpty(user.getSessionId())
				|| Util.checkStringEmpty(user.getUserId())) {
			return false;
		}
		return true;
	}

	/**
	 * Callable from any worker thread, since it only queues what 15 to mHandler, which then runs
	 * logout on its own thread.
	 */
	public void sendMessageWithSessionPast() {
		Message msg = mHandler.obtainMessage();
		msg.what = 15;
		msg.sendToTarget();
	}

	/**
	 * Clears everything tied to the current user: the attention list, the config cache, the news
	 * list, ShareSDK accounts for four platforms, open screens and cached files. Because it starts
	 * activities and touches UI state, it must run on the UI thread.
	 */
	public void logout() {
		users.clear();
		Config.getInstance().clearCache();
		if (NewsFragment.newLists != null) {
			NewsFragment.newLists.clear();
			NewsFragment.newLists = null;
		}
		// The SDK is initialised with the current activity before each platform lookup, so
		// removeAccount can run even if nothing else initialised it in this process.
		ShareSDK.initSDK(AppContext.getCurActivity());
		Platform p = ShareSDK.getPlatform(AppContext.getCurActivity(),
				SinaWeibo.NAME);
		p.removeAccount();
		p = ShareSDK.getPlatform(AppContext.getCurActivity(), Facebook.NAME);
		p.removeAccount();
		p = ShareSDK.getPlatform(AppContext.getCurActivity(), QZone.NAME);
		p.removeAccount();
		p = ShareSDK.getPlatform(AppContext.getCurActivity(), Twitter.NAME);
		p.removeAccount();
		// Starts the welcome screen with SHOWBACK set, unless it is already the current activity,
		// so logging out there does not stack a second copy.
		if (!(AppContext.getCurActivity() instanceof WelcomeActivity)) {
			Intent intent = new Intent(AppContext.getCurActivity(),
					WelcomeActivity.class);
			intent.putExtra("SHOWBACK", true);
			AppContext.getCurActivity().startActivity(intent);
		}
		if (MainActivity.main != null) {
			MainActivity.main.finish();
		}
		// wallpaper.xml has no user id in its name, so it is deleted even when no user is stored.
		new File(Dir.getCacheDir(), "wallpaper.xml").delete();
		// No user is set before a login, for example when switching host from the login screen.
		if (user != null) {
			new File(Dir.getCacheDir(), "top10_" + user.getUserId() + ".xml").delete();
			new File(Dir.getCacheDir(), "following_" + user.getUserId() + ".xml").delete();
			new File(Dir.getCacheDir(), "you_" + user.getUserId() + ".xml").delete();
		}
		// Drops queued messages with these what codes so that failures reported before logout do
		// not show toasts afterwards.
		mHandler.removeMessages(12);
		mHandler.removeMessages(14);
		mHandler.removeMessages(11);
		ImageLoader.getInstance().clearMemoryCache();
		// Cleared last, because the cache file names above are built from this user's id.
		if (user != null)
			user.clear();
	}

	/**
	 * Starts a background poller, once per process, that every 10 seconds tries a GET on the main
	 * host while the app is on the backup. Any reply read without an exception prompts the user to
	 * switch back.
	 */
	public void startCheckCurrentHost() {
		if (!run) {
			new Thread() {
				// Built during thread construction on the caller's thread, so changeHost runs on
				// the caller's Looper; callers must use the UI thread because changeHost creates a
				// dialog.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						changeHost("主服务器已修复,是否切换至主服务器");
						};
					};

				@Override
				public void interrupt() {
					run = false;
					super.interrupt();
				}

				@Override
				public void run() {
					while (true) {
						run = true;
						if (!XMLOperation.isMainHost()) {
							HttpClient hc = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(
									Constants.M_HOST);
							HttpResponse hr;
							try {
								hr = hc.execute(httpGet);
								EntityUtils.toString(hr.getEntity());
								// Sent after every successful probe; while a prompt is still open,
								// changeHost ignores further ones, so the dialog reappears every
								// 10 seconds only after the user declines it.
								handler.sendEmptyMessage(0);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try {
							sleep(1000 * 10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();

		}
	}

	/**
	 * True when HOST is exactly M_HOST; the poller and the host toggle both use this comparison.
	 */
	public static boolean isMainHost() {
		return Constants.HOST.equals(Constants.M_HOST);
	}
}
