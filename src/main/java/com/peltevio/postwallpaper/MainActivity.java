/*
 * Hosts the app's five-tab home screen and the start-up work around it. On a first launch it hands
 * over to a help screen and stops; otherwise onCreate resets download timing, loads mask settings,
 * puts the saved user into the shared XMLOperation singleton and starts push. When a session id
 * exists, it also loads cached news, sends pending statistics and fetches the following list and
 * post count, then builds the tabs and checks for an upgrade. Static fields here and in the tab
 * activities are shared both ways, so this class reads and drives their state. Notification clicks
 * open the news tab and show a popup of new-item counts, while the share tab's dialog sends picked
 * pictures through onActivityResult to the crop screen.
 */
package com.peltevio.postwallpaper;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.peltevio.crossfit.adapter.NewsYouAdapter;
import com.peltevio.crossfit.baidupush.Utils;
import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.fragment.FullScreenImageFragment;
import com.peltevio.crossfit.fragment.NewsFragment;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.crossfit.widget.SimpleProxyView;
import com.peltevio.listener.UpgradeListener;
import com.peltevio.model.NewsModel;
import com.peltevio.model.ServerMask;
import com.peltevio.model.ServerMask.Mask;
import com.peltevio.model.Upgrade;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.service.LockScreenService;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.GetMaskCallback;
import com.peltevio.pwhttp.XMLOperation.GetUpgrade;
import com.peltevio.pwhttp.XMLOperation.getAttentionCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Tab indices come from the order addTabs adds them: 0 feed, 1 explore, 2 share, 3 news, 4 more.
 * onStart, initPop, popWindow and dispatchKeyEvent all depend on these numbers.
 */
public class MainActivity extends CFTabActivity {

	/**
	 * Set in onCreate only after the layout is set, so it stays unset on a first launch that goes
	 * straight to the help screen.
	 */
	public static MainActivity main;
	/**
	 * Picture paths gathered for a new post. The share tab click clears it once the host check
	 * passes, and onActivityResult then adds the gallery path and the cache file it crops.
	 */
	public static List<String> urls = new ArrayList<String>();
	/**
	 * Labels of the share dialog in click-position order: camera 0, gallery 1, online DIY 2,
	 * cancel 3. It stays empty until onCreate fills it from string resources.
	 */
	private String[] items = new String[] {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Recorded before the branch, so it happens on both paths, including the one that finishes
		// at once.
		AppContext.setCurActivity(this);
		// On a first start the help screen replaces this one and none of the setup below runs.
		if (Config.getInstance().getFirstStart(this)) {
			startActivity(new Intent(this, HelpActivity.class));
			finish();
		} else {

			Config.clearDownloadTime(getApplicationContext());

			loadMask();

			// The saved user must be in the XMLOperation singleton before the requests below,
			// because readNews, the fetch helpers and the tab listeners all read it from there.
			User user = Config.getUserInfo(getApplicationContext());
			XMLOperation.getInstance().setUser(user);

			startBaiduPush();

			PushManager.activityStarted(this);

			items = new String[] { getString(R.string.camera),
					getString(R.string.gallerylibrary),
					getString(R.string.onlinediy), getString(R.string.cancel) };

			setContentView(R.layout.main);

			main = this;

			// An empty session id skips the per-user loads; the news and more tabs then send taps
			// to the welcome screen.
			if (!user.getSessionId().equals("")) {
				readNews();
				commitIds();
				getAttention();
				getUserInfo();
			}

			addTabs();

			upgradeAPP();

			Util.checkAndDelAPK(this);

			// The flag is cleared right after, so the lock screen service start and the home hint
			// happen once, on the first launch that gets past the help screen.
			if (Config.getHomeFirst(this)) {
				startService(new Intent(this, LockScreenService.class));
				Intent intent = new Intent(this, HintActivity.class);
				intent.putExtra(HintActivity.HINT_INTENT_EXTRA,
						R.drawable.hint_home);
				startActivity(intent);
				Config.setHomeFirst(this, false);
			}
		}
	}

	@Override
	protected void onStart() {

		// An intent with no action is treated as a launch that may carry a wallpaper to show full
		// screen. An intent with an action is checked for a push notification click.
		Intent intent = getIntent();
		if (intent == null || intent.getAction() == null) {
			try {
				Serializable object = intent
						.getSerializableExtra("Wallpaper");

				if (object != null) {
					// The full-screen fragment is added over the hidden feed fragment inside the
					// feed tab's activity and put on its back stack, so back or a feed tab tap
					// returns to the feed.
					FullScreenImageFragment dpf = new FullScreenImageFragment();
					WallPaper wallpaper = (WallPaper) object;
					dpf.setWallpaper(wallpaper);
					getTabHost().setCurrentTab(0);
					((FragmentActivity) getCurrentActivity())
							.getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.container, dpf)
							.hide(FeedActivity.feedFragment)
							.addToBackStack(null).commitAllowingStateLoss();
				}
			} catch (Exception e) {

			}
		} else {
			if (intent.getAction().equals(
					"com.baidu.android.pushservice.action.notification.CLICK")
					&& intent != null && intent.getExtras() != null) {
				// The marked intent is stored with setIntent, so later calls to getIntent see the
				// flag.
				intent.putExtra("INTENT_ENTER_TO_DETAIL", true);
				setIntent(intent);
				Bundle bundle = intent.getExtras();
				String msg_content = bundle.getString("notification_content");
				// Only a notification with content text switches to the news tab and starts the
				// count popup.
				if (msg_content != null) {
					getTabHost().setCurrentTab(3);
					initPop();
				}

			}
		}
		super.onStart();
	}

	@Override
	protected void onPause() {
		// With the stored intent cleared, the next onStart has no wallpaper or notification extras
		// to handle again.
		setIntent(null);
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Builds the five tabs in fixed order, each with a SimpleProxyView indicator that gets an
	 * extra click listener. Tapping a tab that is not current switches to it. Tapping the current
	 * tab pops that tab activity's whole fragment back stack, returning it to its root screen.
	 */
	private void addTabs() {
		SimpleProxyView tv = (SimpleProxyView) LayoutInflater.from(
				getApplicationContext()).inflate(
				R.layout.tab_bar_button_feed, null);
		TabSpec spec = getTabHost().newTabSpec(getString(R.string.feed))
				.setIndicator(tv)
				.setContent(new Intent(this, FeedActivity.class));
		getTabHost().addTab(spec);

		tv.addAdditionalOnClickListeners(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getTabHost().getCurrentTab() != 0) {
					getTabHost().setCurrentTab(0);
				} else {
					((FragmentActivity) getCurrentActivity())
							.getSupportFragmentManager().popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});

		tv = (SimpleProxyView) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.tab_bar_button_popular, null);
		spec = getTabHost().newTabSpec(getString(R.string.explore))
				.setIndicator(tv)
				.setContent(new Intent(this, HotActivity.class));
		getTabHost().addTab(spec);

		tv.addAdditionalOnClickListeners(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getTabHost().getCurrentTab() != 1) {
					getTabHost().setCurrentTab(1);
				} else {
					((FragmentActivity) getCurrentActivity())
							.getSupportFragmentManager().popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});
		tv = (SimpleProxyView) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.tab_bar_button_camera, null);
		// Only the share tab indicator gets explicit wrap-content layout params.
		tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		spec = getTabHost().newTabSpec(getString(R.string.share))
				.setIndicator(tv)
				.setContent(new Intent(this, CameraActivity.class));
		getTabHost().addTab(spec);
		// Share tab taps go to cameraClickListener, which opens the picture-source dialog instead
		// of popping a back stack.
		tv.addAdditionalOnClickListeners(cameraClickListener);

		tv = (SimpleProxyView) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.tab_bar_button_news, null);
		Intent newsIntent = new Intent(this, NewsActivity.class);
		spec = getTabHost().newTabSpec(getString(R.string.news))
				.setIndicator(tv).setContent(newsIntent);
		getTabHost().addTab(spec);

		tv.addAdditionalOnClickListeners(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The news and more tabs need a session; without one, a tap opens the welcome
				// screen instead of switching here.
				User user = XMLOperation.getInstance().getUser();
				if (TextUtils.isEmpty(user.getSessionId())) {
					Intent intent = new Intent(MainActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
				} else {
					if (getTabHost().getCurrentTab() != 3) {
						getTabHost().setCurrentTab(3);
					} else {
						((FragmentActivity) getCurrentActivity())
								.getSupportFragmentManager()
								.popBackStack(
										null,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}
			}
		});

		tv = (SimpleProxyView) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.tab_bar_button_profile, null);
		spec = getTabHost().newTabSpec(getString(R.string.more))
				.setIndicator(tv)
				.setContent(new Intent(this, MoreActivity.class));
		getTabHost().addTab(spec);

		tv.addAdditionalOnClickListeners(new OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = XMLOperation.getInstance().getUser();
				if (TextUtils.isEmpty(user.getSessionId())) {
					Intent intent = new Intent(MainActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
				} else {

					if (getTabHost().getCurrentTab() != 4) {
						getTabHost().setCurrentTab(4);
					} else {
						((FragmentActivity) getCurrentActivity())
								.getSupportFragmentManager()
								.popBackStack(
										null,
										FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}
			}
		});
	}

	/**
	 * Refuses the share action when XMLOperation is not on its main host and sends users without a
	 * session to the welcome screen. It also refuses when the feed holds 7 or more draft
	 * wallpapers: with 6 drafts the dialog opens, with 7 the drafts-full toast shows.
	 */
	private OnClickListener cameraClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!XMLOperation.isMainHost()) {
				Util.showToast(MainActivity.this, R.string.standby_host_,
						Toast.LENGTH_SHORT);
			} else {
				// Cleared before the session and draft checks, so a tap refused by either still
				// discards paths from an earlier pick.
				urls.clear();
				User user = XMLOperation.getInstance().getUser();
				if (TextUtils.isEmpty(user.getSessionId())) {
					Intent intent = new Intent(MainActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
				} else {
					if (FeedActivity.feedFragment.postWallpapers != null
							&& FeedActivity.feedFragment.postWallpapers.size() >= 7) {
						Toast.makeText(getApplicationContext(),
								R.string.drafts_is_full, Toast.LENGTH_SHORT)
								.show();
						return;
					}

					final ItemDialogBuilder itemDialog = new ItemDialogBuilder(
							MainActivity.this);
					itemDialog.setItems(items, new OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							case 0:
								WelcomeActivity.mTracker
										.sendView("newpost_camera");
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes to the fixed cache file zoomFile, which
								// onActivityResult reads back for request code 1.
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Dir.getCacheDir(),
												"zoomFile")));
								startActivityForResult(intent, 1);
								break;
							case 1:
								WelcomeActivity.mTracker
										.sendView("newpost_gallery");
								// Request code 2 lets any app that can return an image serve the
								// pick.
								Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT,
										null);
								intent2.setType("image/*");
								startActivityForResult(intent2, 2);
								break;
							case 2:
								Intent intent3 = new Intent(MainActivity.this,
										DIY_OnlineActivity.class);
								WelcomeActivity.mTracker
										.sendView("newpost_diy");
								startActivity(intent3);
								break;
							}
							// Every choice, including cancel at position 3, which matches no case,
							// ends in the same dismiss call.
							itemDialog.create().dismiss();

						}
					});
					itemDialog.create().show();
				}
			}
		}
	};

	public void setTabWidgetVisibility(int visibility) {
		if (getTabWidget().getVisibility() != visibility) {
			getTabWidget().setVisibility(visibility);
		}
	}

	/**
	 * The notification marker sits in the news tab's indicator layout and is found through the tab
	 * host; setNewsIconVisible and setNewsIconGone toggle the same view.
	 */
	public int getNewsIconVisibility() {
		return getTabHost().findViewById(R.id.tab_bar_news_notification)
				.getVisibility();
	}

	public void setNewsIconVisible() {
		getTabHost().findViewById(R.id.tab_bar_news_notification)
				.setVisibility(View.VISIBLE);
	}

	public void setNewsIconGone() {
		getTabHost().findViewById(R.id.tab_bar_news_notification)
				.setVisibility(View.GONE);
	}

	/**
	 * Results other than RESULT_OK do nothing. For request 1 (camera) the file is the cache
	 * zoomFile, unless the result carries a URI, in which case its resolved path is used. For
	 * request 2 (gallery) the picked file is copied into zoomFile. For request 100 the returned
	 * URI goes to a set-as intent and no crop starts.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		File file = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (data == null) {
					file = new File(Dir.getCacheDir(), "zoomFile");
				} else {
					if (data.getData() != null) {
						String path = Util.getPathByUri(this, data.getData());
						// If the URI cannot be resolved to a path, handling ends without a crop.
						if (path == null)
							return;
						file = new File(path);
					} else {
						file = new File(Dir.getCacheDir(), "zoomFile");
					}
				}
			} else if (requestCode == 2) {
				String path = Util.getPathByUri(this, data.getData());
				if (path == null)
					return;
				// A path containing pw_ is rejected with a toast, and the gallery picker reopens
				// with the same request code so the user can pick again.
				if (path.contains("pw_")) {
					Toast.makeText(
							this,
							getString(R.string.this_wallpaper_had_been_published_on_postwallpaper),
							Toast.LENGTH_SHORT).show();

					Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent2.setType("image/*");
					startActivityForResult(intent2, 2);

					return;
				}
				urls.add(path);
				try {
					file = new File(Dir.getCacheDir(), "zoomFile");
					// A failed copy is printed and not rethrown, and the crop screen still
					// receives the zoomFile path.
					Util.copyFile(path, file.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 100) {
				Intent intent = Util.createSetAsIntent(data.getData(),
						"image/jpeg");
				startActivity(intent);
			}
			// Requests 1 and 2 reach here with file set; its path is added to urls and passed to
			// CropActivity under the extra file.
			if (requestCode != 100) {
				urls.add(file.toString());
				Intent intent = new Intent(getApplicationContext(),
						CropActivity.class);
				intent.putExtra("file", file.toString());
				startActivity(intent);
			}
		}

	}

	/**
	 * Loads the news list cached for the current user from you_ plus the user id plus .xml in the
	 * cache dir. It puts the list into NewsFragment.newLists and NewsYouAdapter.oldNewsModel,
	 * which then refer to the same list. A missing file or bad XML is printed and leaves both
	 * fields unchanged. initPop later compares fresh news against this list.
	 */
	private void readNews() {
		try {
			if (XMLOperation.getInstance().getUser() != null) {
				FileInputStream fis = new FileInputStream(new File(
						Dir.getCacheDir(), "you_"
								+ XMLOperation.getInstance().getUser()
										.getUserId() + ".xml"));
				NewsFragment.newLists = Parer.ParserUserNews.parser(fis);
				NewsYouAdapter.oldNewsModel = NewsFragment.newLists;
				fis.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * For each of the five action types, the id string stored by Config is sent in one statistics
	 * request. The stored ids for a type are cleared only when the server reports success, so ids
	 * from a failed send remain for the next onCreate.
	 */
	private void commitIds() {
		String[] types = new String[] { "download", "browser", "set_up",
				"like", "share" };
		for (final String type : types) {
			final String wids = Config.getInstance().getId(type);
			// A null or empty id string means nothing is pending, so no request is made for that
			// type.
			if (wids != null && wids.length() != 0) {
				XMLOperation.getInstance().statistics(type, wids,
						new XMLOperation.SuccessfulCallback() {

							@Override
							public void onSuccess(boolean successful) {
								if (successful) {
									Config.getInstance().clearId(type);
								}
							}
						});
			}
		}

	}

	/**
	 * Starts Baidu push with the value Utils.getMetaValue returns for api_key, after switching
	 * push debug mode on.
	 */
	private void startBaiduPush() {

		PushSettings.enableDebugMode(this, true);
		PushManager.startWork(getApplicationContext(),
				PushConstants.LOGIN_TYPE_API_KEY,
				Utils.getMetaValue(this, "api_key"));

	}

	/**
	 * Runs when a new intent reaches this existing activity. It marks the intent as onStart does
	 * and, when notification content is present, opens the news tab and starts initPop, without
	 * checking the intent's action.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		intent.putExtra("INTENT_ENTER_TO_DETAIL", true);
		setIntent(intent);
		Bundle bundle = intent.getExtras();
		String msg_content = bundle.getString("notification_content");
		if (msg_content != null) {
			getTabHost().setCurrentTab(3);
			initPop();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	/**
	 * Requests the current user's following list with the arguments 1 and 100 and stores a
	 * non-null reply in XMLOperation; a null reply keeps the previous list.
	 */
	private void getAttention() {
		XMLOperation.getInstance().getFollowing(
				XMLOperation.getInstance().getUser().getUserId(), "1", "100",
				new getAttentionCallBack() {

					@Override
					public void getAttention(List<UserInfo> users) {
						if (users != null) {
							XMLOperation.getInstance().setAttentions(users);
						}
					}
				});
	}

	/**
	 * New-item counters filled by initPop. They add up across calls, and initNum is the only
	 * method that sets them back to zero.
	 */
	private int commentsNum;
	private int likeNum;
	private int relationships;

	/**
	 * Shows a short popup with the three counts over the news tab. Groups whose count is 0 are
	 * hidden, and nothing is shown when all three are 0.
	 */
	private void popWindow(int commentNum, int likeNum, int contactNum) {

		View baseView = LayoutInflater.from(this).inflate(
				R.layout.notifycationtoast, null);

		TextView tvcommentNum = (TextView) baseView
				.findViewById(R.id.commentNum);
		TextView tvlikeNum = (TextView) baseView.findViewById(R.id.likesNum);
		TextView tvcontactNum = (TextView) baseView
				.findViewById(R.id.relationshipsNum);

		View commentGroup = baseView.findViewById(R.id.commentGroup);
		View likeNumGroup = baseView.findViewById(R.id.likesGroup);
		View contactGroup = baseView.findViewById(R.id.relationshipsGroup);

		if (commentNum == 0) {
			commentGroup.setVisibility(View.GONE);
		} else {
			commentGroup.setVisibility(View.VISIBLE);
		}
		if (likeNum == 0) {
			likeNumGroup.setVisibility(View.GONE);
		} else {
			likeNumGroup.setVisibility(View.VISIBLE);
		}
		if (contactNum == 0) {
			contactGroup.setVisibility(View.GONE);
		} else {
			contactGroup.setVisibility(View.VISIBLE);
		}

		if (commentNum != 0 || likeNum != 0 || contactNum != 0) {
			// Measured with unspecified specs so the popup can be sized to the content's natural
			// width and height after the empty groups are hidden.
			baseView.measure(MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED));

			tvcommentNum.setText(commentNum + "");
			tvlikeNum.setText(likeNum + "");
			tvcontactNum.setText(contactNum + "");

			int[] location = new int[2];
			getTabWidget().getChildAt(3).getLocationInWindow(location);

			// show above the news tab, horizontally centred on it
			final PopupWindow pw = new PopupWindow(baseView,
					baseView.getMeasuredWidth(), baseView.getMeasuredHeight());
			// With CENTER_HORIZONTAL the x offset counts from the screen centre. For a tab at
			// window x 432 that is 144 wide on a 720 screen, 432 + 72 - 360 = 144, so the popup
			// shifts 144 px right onto the tab's centre. The y offset of one tab height lifts it
			// from the bottom edge.
			pw.showAtLocation(
					baseView,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
					(int) (location[0] + getTabWidget().getChildAt(3)
							.getWidth() / 2 - Config.getInstance()
							.getScreen_w() / 2), getTabWidget().getChildAt(3)
							.getHeight());
			pw.update();
			// The popup closes itself 1500 ms after showing.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pw.dismiss();

				}
			}, 1500);
		}
	}

	/**
	 * Zeroes the counters so the next popup counts only items found after this call.
	 */
	public void initNum() {
		commentsNum = 0;
		likeNum = 0;
		relationships = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Fetches the user's news and counts only items not already in NewsFragment.newLists. Types 1,
	 * 5 and 6 add to relationships, 2 to likes and 3 to comments; 4 and any other type add
	 * nothing. For example, new items of types 2, 3, 5 and 4 add one like, one comment and one
	 * relationship. The fetched list then replaces newLists, so a later call counts only newer
	 * items.
	 */
	private void initPop() {
		XMLOperation.getInstance().getUserNews(
				new XMLOperation.UserNewsCallBack() {

					@Override
					public void userNewsCallBack(List<NewsModel> newsLists) {
						// When the activity is finishing or the list is null or empty, nothing
						// changes and newLists keeps its old content.
						if (!isFinishing() && newsLists != null
								&& newsLists.size() != 0) {

							for (NewsModel model : newsLists) {
								// List.contains uses NewsModel equality; with no cached list,
								// every item counts as new.
								if (NewsFragment.newLists == null
										|| (NewsFragment.newLists != null && !NewsFragment.newLists
												.contains(model))) {
									String type = model.getType();
									if (type.equals("1")) {
										relationships++;
									} else if (type.equals("2")) {
										likeNum++;
									} else if (type.equals("3")) {
										commentsNum++;
									} else if (type.equals("4")) {
										// type 4 is not counted
									} else if (type.equals("5")) {
										relationships++;
									} else if (type.equals("6")) {
										relationships++;
									}
								}
							}

							// The news marker is shown only when the news tab is not already open.
							if (getTabHost().getCurrentTab() != 3) {
								setNewsIconVisible();
							}
							popWindow(commentsNum, likeNum, relationships);

							NewsFragment.newLists = newsLists;
							// When the news fragment is attached, its curTab is 2 and the news tab
							// is showing, its follow click listener is called with the view from
							// getYou.
							if (NewsActivity.newsFragment != null
									&& NewsActivity.newsFragment.isAdded()) {
								if (NewsActivity.newsFragment.curTab != 1) {
									if (NewsActivity.newsFragment.curTab == 2) {
										if (getTabHost().getCurrentTab() == 3) {
											NewsActivity.newsFragment.followOnClickListener
													.onClick(NewsActivity.newsFragment
															.getYou());
										}
									}
								}
							}
						}

					}
				});

	}

	/**
	 * Time of the last handled back release. It starts at 0, so the first back press always shows
	 * the exit toast.
	 */
	private long lastTime;

	// back on a tab's root screen: press twice within a second to exit
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting on ACTION_UP alone counts each back press once instead of once for down and once
		// for up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			boolean isPop = false;
			// A tab counts as at its root when its activity's fragment back stack is empty, and
			// the share tab always counts as root. Off the root, the event passes on so the tab
			// can pop its own back stack.
			if (getTabHost().getCurrentTab() == 0) {
				if (FeedActivity.feedFragment.getActivity()
						.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					isPop = true;
				}
			} else if (getTabHost().getCurrentTab() == 1) {
				if (HotActivity.popularFragment.getActivity()
						.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					isPop = true;
				}
			} else if (getTabHost().getCurrentTab() == 2) {
				isPop = true;
			} else if (getTabHost().getCurrentTab() == 3) {
				if (NewsActivity.newsFragment.getActivity()
						.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					isPop = true;
				}
			} else if (getTabHost().getCurrentTab() == 4) {
				if (MoreActivity.userDetailFragment.getActivity()
						.getSupportFragmentManager().getBackStackEntryCount() == 0) {
					isPop = true;
				}
			}
			if (isPop) {
				// Presses at 0 ms and 600 ms end the process at the second press. Presses 1200 ms
				// apart show the toast twice, because each press restarts the one-second window.
				if (System.currentTimeMillis() - lastTime < 1000) {
					System.exit(0);
				} else {
					Util.showToast(this, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT);
				}
				lastTime = System.currentTimeMillis();
				return true;
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Looks up the current user by id and saves the first result's wallpaper count as the user's
	 * post number; a null or empty reply saves nothing.
	 */
	private void getUserInfo() {
		XMLOperation.getInstance().searchUserById(
				XMLOperation.getInstance().getUser().getUserId(),
				new XMLOperation.getAttentionCallBack() {

					@Override
					public void getAttention(List<UserInfo> users) {
						if (users != null && users.size() != 0) {
							UserInfo info = users.get(0);
							Config.getInstance().saveUserPostNum(
									getApplicationContext(),
									Integer.parseInt(info.getWallpaperCount()));
						}

					}
				});
	}

	/**
	 * Asks for upgrade info and shows a dialog when the reply's version is greater than this
	 * package's versionCode. The features arrive as one string split on the pipe character:
	 * "Faster load | New masks" becomes the lines "Faster load" and "New masks", joined by CRLF
	 * and trimmed at both ends. The update button hands the reply to UpgradeListener, and cancel
	 * only closes the dialog.
	 */
	private void upgradeAPP() {
		XMLOperation.checkUpgrade(this, new GetUpgrade() {

			@Override
			public void getUpgrade(Upgrade upgrade) {
				if (upgrade == null) {
					return;
				}
				StringBuilder buffer = new StringBuilder();
				PackageInfo pi = null;
				try {
					pi = getPackageManager().getPackageInfo(getPackageName(),
							0);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}

				if (pi.versionCode < upgrade.getVersion()) {
					String[] features = upgrade.getFeatures().split("\\|");
					for (String feature : features) {
						buffer.append(feature.trim()).append("\r\n");
					}
					Builder builder = new AlertDialog.Builder(
							MainActivity.this);
					builder.setTitle(R.string.new_version);
					builder.setMessage(buffer.toString().trim());
					builder.setPositiveButton(R.string.update,
							new UpgradeListener(MainActivity.this, upgrade));
					builder.setNegativeButton(R.string.cancel, null);
					builder.create().show();
				}

			}
		});
	}

	/**
	 * Fetches watermark settings. When the reply's eventOn is "1", Config.waterMask is set to the
	 * reply, every file in the masker directory is deleted and Config.sMask is rebuilt as a map
	 * from mask name to URL. Any other reply, or any exception along the way, sets both fields to
	 * null.
	 */
	private void loadMask() {
		XMLOperation.getInstance().getMask(new GetMaskCallback() {

			@Override
			public void getMask(ServerMask sMask) {
				try {
					if (sMask != null && sMask.getEventOn().equals("1")) {
						Config.sMask = new HashMap<String, String>();
						Config.waterMask = sMask;
						File oldSMask = new File(Dir.getMaskerDir());
						File[] files = oldSMask.listFiles();

						for (File file : files) {
							file.delete();
						}

						for (Mask mask : sMask.getMasks()) {

							// A repeated mask name keeps the URL of its last entry, because
							// HashMap.put replaces the earlier value.
							Config.sMask.put(mask.getName(), mask.getUrl());
						}
					} else {
						Config.sMask = null;
						Config.waterMask = null;
					}
				} catch (Exception e) {
					Config.sMask = null;
					Config.waterMask = null;
				}
			}
		});

	}
}
