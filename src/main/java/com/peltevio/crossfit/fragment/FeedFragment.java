/*
 * Shows a wallpaper feed in a staggered grid with four selectable groups: all wallpapers,
 * wallpapers fitting the screen size, the user's own uploads, and followed users. Each group has
 * its own lazily created PinterestAdapter, kept across group switches. The branding view opens a
 * popup whose choice reaches onItemClick, which sets curGroup and either reattaches the cached
 * adapter or calls refresh. refresh and loadMore dispatch on curGroup to one of four loaders,
 * which ask XMLOperation for a page after the last shown id and fill the adapter in the callback,
 * with isLoad and hasMore gating the paging that scrolling triggers. Uploads stored by Config as
 * pending appear as header rows with retry and discard buttons.
 */
package com.peltevio.crossfit.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.etsy.android.grid.StaggeredGridView;
import com.peltevio.crossfit.adapter.FeedAdapter;
import com.peltevio.crossfit.adapter.PinterestAdapter;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.crossfit.widget.FeedstateRefersh;
import com.peltevio.crossfit.widget.RefreshButton;
import com.peltevio.crossfit.widget.spinner.ActionItem;
import com.peltevio.crossfit.widget.spinner.QuickAction;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.PostWallpaper;
import com.peltevio.model.Recommend;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.MoreActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.share.Share;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the grid's scroll listener, the popup's item listener and the adapters' removal
 * callback; the gesture callbacks toggle the tab bar by drag direction.
 */
public class FeedFragment extends Fragment implements AbsListView.OnScrollListener,
		QuickAction.OnActionItemClickListener, FeedAdapter.RemoveWallpaper, GestureDetector.OnGestureListener {

	/**
	 * Set in onCreateView; every lazy getter searches this view, so none of them may run before
	 * onCreateView.
	 */
	private View baseView;
	/**
	 * The first getListView call also builds the footer and creates feedstateRefresh.
	 */
	private StaggeredGridView listView;
	private RelativeLayout feedHead;
	private RefreshButton refreshButton;
	private ImageView bar_branding;
	private ViewSwitcher switcher;
	private RelativeLayout titleBar;
	private TextView title;
	private ViewSwitcher viewSwitcher;

	/**
	 * One adapter per group, null until that group's first non-empty response, then reused when
	 * switching back so already loaded pages reappear without a new request.
	 */
	private PinterestAdapter followingAdapter;
	private PinterestAdapter allWallpaperAdapter;
	private PinterestAdapter perfectAdapter;
	private PinterestAdapter myUploadAdapter;

	/**
	 * Footer control holding the spinner and the tap-to-load state; it exists only after the first
	 * getListView call.
	 */
	private FeedstateRefersh feedstateRefresh;

	/**
	 * Page size sent with every request, and also compared against the server's total to decide
	 * whether more pages remain.
	 */
	private int num = 10;
	/**
	 * True while a page request is outstanding; loadMore tests and sets it under lock, refresh
	 * sets it without testing, and every loader callback clears it.
	 */
	private boolean isLoad;
	private Object lock = new Object();

	/**
	 * Time of the last reload started by initData, used for its ten-minute throttle.
	 */
	public long lastRefreshTime = 0;

	/**
	 * Filled so that the item whose action id is N sits at slot N minus one.
	 */
	private ActionItem actionItems[] = new ActionItem[4];
	private QuickAction action;

	/**
	 * These values serve both as popup action ids and as curGroup values, so the switches on
	 * either can share them.
	 */
	private static final int TAB_ALLWALLPAPER = 1;
	private static final int TAB_PERFECT = 2;
	private static final int TAB_MYUPLOAD = 3;
	private static final int TAB_FOLLOWING = 4;
	// 当前
	private int curGroup = TAB_FOLLOWING;

	/**
	 * Cleared by a loader when the server total is not above num; refresh and every group switch
	 * set it again, and onScroll only pages while it is true.
	 */
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseView = inflater.inflate(R.layout.layout_feed, null);
		// The first getFeedHead call runs getListView, so feedstateRefresh already exists when
		// initActionItems reaches onItemClick, which uses it directly.
		getFeedHead().setVisibility(android.view.View.GONE);
		getRefreshButton().setOnClickListener(refreshClickLitener);
		((View) getBranding().getParent()).setOnClickListener(brandingListener);
		getListView().setOnScrollListener(this);
		// Stored pending uploads become grid header rows before initActionItems attaches any
		// adapter.
		readFailedWallpaper();
		initActionItems();
		getTitleBar().setOnClickListener(titleBarListener);
		return baseView;
	}

	/**
	 * Reattaches the current group's adapter to the grid; if that group has no adapter yet, the
	 * grid gets null and shows nothing.
	 */
	private OnClickListener titleBarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (curGroup) {
			case TAB_ALLWALLPAPER:
				getListView().setAdapter(allWallpaperAdapter);
				break;
			case TAB_FOLLOWING:
				getListView().setAdapter(followingAdapter);
				break;
			case TAB_MYUPLOAD:
				getListView().setAdapter(myUploadAdapter);
				break;
			case TAB_PERFECT:
				getListView().setAdapter(perfectAdapter);
				break;
			}
		}
	};

	/**
	 * position is used directly as the index into the current group's wallpaper list.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			WallPaper wallpaper = null;
			switch (curGroup) {
			case TAB_ALLWALLPAPER:
				wallpaper = allWallpaperAdapter.getWallpapers().get(position);
				break;
			case TAB_PERFECT:
				wallpaper = perfectAdapter.getWallpapers().get(position);
				break;
			case TAB_MYUPLOAD:
				wallpaper = myUploadAdapter.getWallpapers().get(position);
				break;
			case TAB_FOLLOWING:
				wallpaper = followingAdapter.getWallpapers().get(position);
				break;
			default:
				break;
			}
			if (wallpaper != null) {
				// The detail fragment is added over the container and this one hidden, with the
				// step on the back stack, so Back shows the feed again and onHiddenChanged(false)
				// fires.
				DetailPaperFragment dpf = new DetailPaperFragment();
				dpf.setWallPaper(wallpaper);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(R.id.container, dpf);
				transaction.addToBackStack(null).hide(FeedFragment.this);
				transaction.commit();
			}
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 初始化分组菜单
	 */
	private void initActionItems() {
		// The popup lists Following first, then all, fitted and own uploads, so popup positions
		// differ from array slots.
		action = new QuickAction(getActivity());
		actionItems[0] = new ActionItem(TAB_ALLWALLPAPER,
				getString(R.string.all_wallpaper));
		actionItems[1] = new ActionItem(TAB_PERFECT,
				getString(R.string.perfect_fits));
		actionItems[2] = new ActionItem(TAB_MYUPLOAD,
				getString(R.string.my_uploads));
		actionItems[3] = new ActionItem(TAB_FOLLOWING,
				getString(R.string.timeline_following));
		// add action items into popup window
		action.addActionItem(actionItems[3]);
		action.addActionItem(actionItems[0]);
		action.addActionItem(actionItems[1]);
		action.addActionItem(actionItems[2]);
		action.setOnActionItemClickListener(this);
		User user = Config.getUserInfo(getActivity());
		if (!TextUtils.isEmpty(user.getUserName())
				&& !TextUtils.isEmpty(user.getSessionId())) {
			// Following was added to the popup first, so it sits at position 0. Each action id sits
			// at array slot id minus one, so TAB_FOLLOWING - 1 picks actionItems[3].
			onItemClick(action, 0, actionItems[TAB_FOLLOWING - 1].getActionId());
			// Set again because onItemClick leaves curGroup unchanged when XMLOperation's user has
			// no session and it opens WelcomeActivity instead.
			curGroup = TAB_FOLLOWING;
		} else {
			// Without a stored name and session, the all-wallpapers item at popup position 1 is
			// chosen; its id 1 sits at slot 0.
			onItemClick(action, 1, actionItems[TAB_ALLWALLPAPER - 1]
					.getActionId());
		}
	}

	private void initData() {
		// Reloads at most once per 600,000 ms (ten minutes) unless the grid has no adapter or no
		// items; for example an onStart five minutes after a reload, with items showing, does
		// nothing.
		if (System.currentTimeMillis() - lastRefreshTime >= 10 * 60 * 1000
				|| getListView().getAdapter() == null
				|| getListView().getAdapter().getCount() == 0) {
			// Stamped before any request, so repeated onStart calls inside the window do not start
			// another reload.
			lastRefreshTime = System.currentTimeMillis();
			try {
				// Shows the cached top10_<userId>.xml from the cache dir first, in the grid only
				// while the following tab is selected. If the file is missing or unreadable, the
				// exception is only printed and the network request below still runs.
				NewWallPaper wallpaper = Parer.ParserNewWallPaper
						.Parser(new FileInputStream(new File(Dir.getCacheDir(),
								"top10_"
										+ XMLOperation.getInstance().getUser()
												.getUserId() + ".xml")));
				// Replaces any existing following adapter with the cached list, even when the
				// network one was already loaded.
				followingAdapter = new PinterestAdapter(getActivity(), this,
						wallpaper.getWallpapers());
				if (curGroup == TAB_FOLLOWING)
					getListView().setAdapter(followingAdapter);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// With no followed users and a loaded recommendation list, official accounts are
			// followed first and the feed refreshes only after that succeeds; if none qualify, no
			// request is made and no refresh runs here.
			if (XMLOperation.getInstance().getAttentions().size() == 0
					&& RecommendFragment.recommends != null) {
				followOfficial();
			} else
				refresh();
		}
	}

	/**
	 * Each getter looks its view up once and caches it in the field.
	 */
	private ViewSwitcher getSwitcher() {
		if (switcher == null) {
			switcher = (ViewSwitcher) baseView.findViewById(R.id.switcher);
		}
		return switcher;
	}

	private TextView getTitle() {
		if (title == null) {
			title = (TextView) baseView.findViewById(R.id.tv_title);
		}
		return title;
	}

	public RelativeLayout getTitleBar() {
		if (titleBar == null) {
			titleBar = (RelativeLayout) baseView.findViewById(R.id.title);
		}
		return titleBar;
	}

	private ViewSwitcher getViewSwitcher() {
		if (viewSwitcher == null) {
			viewSwitcher = (ViewSwitcher) baseView
					.findViewById(R.id.viewSwitcher);
		}
		return viewSwitcher;
	}

	private ImageView getBranding() {
		if (bar_branding == null) {
			bar_branding = (ImageView) baseView.findViewById(R.id.bar_branding);
		}
		return bar_branding;
	}

	public StaggeredGridView getListView() {
		if (listView == null) {
			listView = (StaggeredGridView) baseView.findViewById(R.id.listView);
			// The footer is built here, once, so feedstateRefresh depends on the grid having been
			// requested.
			feedstateRefresh = new FeedstateRefersh(getActivity());
			feedstateRefresh.setRefreshListener(mRefreshListener);
			FrameLayout fl = new FrameLayout(getActivity());
			fl.addView(feedstateRefresh);
			// The footer control is wrapped in a FrameLayout before being added as the grid
			// footer.
			listView.addFooterView(fl);
		}
		return listView;
	}

	public RelativeLayout getFeedHead() {
		if (feedHead == null) {
			// Inflated against the grid for its layout parameters but not attached; onCreateView
			// only hides it.
			feedHead = (RelativeLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.feed_head, getListView(), false);
		}
		return feedHead;
	}

	public RefreshButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = (RefreshButton) baseView.findViewById(R.id.refresh);
		}
		return refreshButton;
	}

	/**
	 * Reloads the current group from its first page.
	 */
	public View.OnClickListener refreshClickLitener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refresh();
		}
	};

	/**
	 * Tapping the footer loads the next page of the current group.
	 */
	private FeedstateRefersh.RefreshListener mRefreshListener = new FeedstateRefersh.RefreshListener() {

		@Override
		public void refresh() {
			loadMore();
		}
	};

	/**
	 * Returns the id of the last loaded wallpaper; with no adapter, a null list or an empty list
	 * it returns the empty string, the same lastId a refresh sends.
	 */
	private String getLastId(PinterestAdapter adapter) {
		String lastId = "";
		if (adapter != null && adapter.getWallpapers() != null
				&& adapter.getWallpapers().size() > 0) {
			lastId = adapter.getWallpapers().get(adapter.getWallpapers().size() - 1).getId();
		}
		return lastId;
	}

	public void loadMore() {
		// The lock and isLoad let only one loadMore request run at a time; callbacks clear isLoad
		// outside the lock, which then lets the next scroll through.
		synchronized (lock) {
			if (!isLoad) {
				isLoad = true;
				// Child 1 of the refresh button is shown while loading; every loader callback
				// switches it back to child 0.
				getRefreshButton().setDisplayedChild(1);
				feedstateRefresh.showSpinner();
				feedstateRefresh.setVisibility(View.VISIBLE);
				switch (curGroup) {
				case TAB_ALLWALLPAPER:
					loadAllWallpaper(false);
					break;
				case TAB_PERFECT:
					loadPerfectWallpaper(false);
					break;
				case TAB_MYUPLOAD:
					getOwnWallpaper(false);
					break;
				case TAB_FOLLOWING:
					loadEveryWallpaper(false);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * The branding view's parent opens the group popup, anchored under the title bar.
	 */
	private View.OnClickListener brandingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			action.show(getTitleBar());
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Every start goes through initData, so returning to the feed is subject to the ten-minute
		// throttle.
		onRestart();
	}

	public void onRestart() {
		initData();
	}

	@Override
	public void onResume() {
		// The tab bar belongs to the parent of the hosting activity, which must be a MainActivity
		// or the cast fails.
		if (!isHidden()) {
			((MainActivity) getActivity().getParent()).setTabWidgetVisibility(View.VISIBLE);
		}
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// On being shown again, for example after the detail view is popped, three adapters
		// redraw; followingAdapter is not notified here.
		if (!hidden) {
			((MainActivity) getActivity().getParent()).setTabWidgetVisibility(View.VISIBLE);
			if (allWallpaperAdapter != null) {
				allWallpaperAdapter.notifyDataSetChanged();
			}
			if (perfectAdapter != null) {
				perfectAdapter.notifyDataSetChanged();
			}
			if (myUploadAdapter != null) {
				myUploadAdapter.notifyDataSetChanged();
			}
		}
		super.onHiddenChanged(hidden);
	}

	public void refresh() {
		// Unlike loadMore, this neither checks isLoad nor takes the lock; it always requests the
		// first page and marks more pages as possible.
		isLoad = true;
		hasMore = true;
		getRefreshButton().setDisplayedChild(1);
		switch (curGroup) {
		case TAB_ALLWALLPAPER:
			loadAllWallpaper(true);
			break;
		case TAB_PERFECT:
			loadPerfectWallpaper(true);
			break;
		case TAB_MYUPLOAD:
			getOwnWallpaper(true);
			break;
		case TAB_FOLLOWING:
			loadEveryWallpaper(true);
			break;
		}
	}

	/**
	 * If the switcher is not showing the grid, showPrevious moves back one child, which this check
	 * expects to be the grid.
	 */
	private void showListView() {
		if (!(getViewSwitcher().getCurrentView() instanceof StaggeredGridView)) {
			getViewSwitcher().showPrevious();
		}
	}

	private void followOfficial() {
		/**
		 * 关注官方账号
		 */
		StringBuffer sb = new StringBuffer();
		// Collects users marked official with "1" and not yet followed with "0"; for ids 12 and 34
		// the buffer becomes ",12,34" and substring(1) gives "12,34".
		for (Recommend recommend : RecommendFragment.recommends) {
			if (recommend.getOfficial().equals("1")
					&& recommend.getFollowing().equals("0")) {
				sb.append("," + recommend.getUserid());
			}
		}
		if (sb.length() > 0) {
			String ids = sb.substring(1);
			XMLOperation.getInstance().followAll(ids, new XMLOperation.SuccessfulCallback() {

				@Override
				public void onSuccess(boolean isSuccessful) {
					// The feed is refreshed only when the follow request reports success.
					if (isSuccessful) {
						refresh();
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uploads not yet confirmed by the server; saved through Config after each change so
	 * readFailedWallpaper can rebuild their rows.
	 */
	public List<PostWallpaper> postWallpapers;

	/**
	 * Records the post, adds its row and starts uploading at once (isUpload true), then saves the
	 * list.
	 */
	public void addPostWallpaper(PostWallpaper postWallpaper) {
		if (postWallpapers == null) {
			postWallpapers = new ArrayList<PostWallpaper>();
		}
		postWallpapers.add(postWallpaper);
		buildQueue(postWallpaper, true);
		Config.getInstance().savePostWallpapers(getActivity(), postWallpapers);
	}

	/**
	 * Removal goes through List.remove, so it matches by PostWallpaper's equals; with no list
	 * loaded nothing happens.
	 */
	public void removePostWallpaper(PostWallpaper postWallpaper) {
		if (postWallpapers != null) {
			postWallpapers.remove(postWallpaper);
			Config.getInstance().savePostWallpapers(getActivity(),
					postWallpapers);
		}
	}

	/**
	 * Replaces the list with the saved one; restored rows start in the failed state and upload
	 * only when retried.
	 */
	public void readFailedWallpaper() {
		postWallpapers = Config.getInstance().getPostWallpapers(getActivity());
		if (postWallpapers != null) {
			for (PostWallpaper pw : postWallpapers) {
				buildQueue(pw, false);
			}
		}
	}

	/**
	 * Builds one grid header row per pending post, showing its image decoded from the stored path,
	 * a status text and the retry and delete buttons.
	 */
	private void buildQueue(final PostWallpaper postWallpaper, boolean isUpload) {
		final View rowView = LayoutInflater.from(getActivity()).inflate(
				R.layout.row_reload, null);
		final ProgressBar pb = (ProgressBar) rowView
				.findViewById(R.id.progressbar);
		final TextView tv = (TextView) rowView.findViewById(R.id.txt);
		final ImageView iv = (ImageView) rowView.findViewById(R.id.wallpaper);
		final Button reupload = (Button) rowView.findViewById(R.id.reupload);
		final Button del = (Button) rowView.findViewById(R.id.del);
		iv.setImageBitmap(BitmapFactory
				.decodeFile(postWallpaper.getWallpaperPath()));
		// Each call adds another header, so rows stack in call order.
		getListView().addHeaderView(rowView);
		tv.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		tv.setText(R.string.failed);
		// A maximum of 100 matches the progress callback, which treats a rate of 100 or more as
		// done.
		pb.setMax(100);
		del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final DialogBuilder dialogBuilder = new DialogBuilder(
						getActivity());
				dialogBuilder.setMessage(getString(R.string.Discard_this_post_the_draft_will_not_be_saved));
				dialogBuilder.setNegativeButton(
						getString(R.string.tip_cancle_remove), null);
				dialogBuilder.setPositiveButton(
						getString(R.string.tip_remove), new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Confirming removes both the row and the pending entry, and saves
								// the shortened list.
								getListView().removeHeaderView(rowView);
								removePostWallpaper(postWallpaper);
								dialogBuilder.create().dismiss();
							}
						});
				dialogBuilder.create().show();
			}
		});
		OnClickListener reUpLoadListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While uploading, the buttons and the text are hidden and only the progress bar
				// shows.
				reupload.setVisibility(View.GONE);
				del.setVisibility(View.GONE);
				tv.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				// Sends the stored description, the image file and the collection id, with empty
				// strings for the two other arguments.
				XMLOperation.getInstance().postWallpaper(
						postWallpaper.getDescription(),
						new File(postWallpaper.getWallpaperPath()), "", "",
						postWallpaper.getCollectionId(),
						new XMLOperation.getNewWallPaperWithProgressCallBack() {

							@Override
							public void getWallPaper(NewWallPaper newWallpaper) {
								pb.setVisibility(View.GONE);
								tv.setVisibility(View.VISIBLE);
								// Success needs a non-null result with at least one wallpaper; the
								// row and pending entry go, and the new wallpapers are put first
								// in every existing adapter.
								if (newWallpaper != null
										&& newWallpaper.getWallpapers().size() > 0) {
									tv.setText(R.string.finish_up);
									getListView().removeHeaderView(rowView);
									removePostWallpaper(postWallpaper);
									addWallpaper(newWallpaper.getWallpapers());
									// With one-key share on, the image is shared with its
									// description and the new wallpaper's id; otherwise the
									// content at the post's stored Uri is deleted.
									if (Config.getInstance().getOneKeyShare()) {
										Share.shareImageAndText(
												postWallpaper
														.getWallpaperPath(),
												postWallpaper.getDescription(),
												newWallpaper.getWallpapers()
														.get(0).getId(), null);
									} else {
										getActivity().getContentResolver()
												.delete(postWallpaper.getUri(),
														null, null);
									}
									// The user detail screen, if it exists, also gets the first
									// new wallpaper, and the stored post count goes up by one.
									if (MoreActivity.userDetailFragment != null) {
										MoreActivity.userDetailFragment
												.addWallpaper(newWallpaper
														.getWallpapers().get(0));
									}
									Config.getInstance().addUserPostNum(
											getActivity());
								} else {
									// On failure the row shows the failed text and both buttons
									// again, so the user can retry or discard.
									tv.setText(R.string.failed);
									reupload.setVisibility(View.VISIBLE);
									del.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void progress(int rate) {
								// When the rate reaches 100 the finished text shows while the
								// final result is still pending.
								pb.setProgress(rate);
								if (rate >= 100) {
									pb.setVisibility(View.GONE);
									tv.setText(R.string.finish_up);
									tv.setVisibility(View.VISIBLE);
								}
							}
						});
			}
		};
		reupload.setOnClickListener(reUpLoadListener);
		// New posts upload at once; restored ones wait for a tap on retry.
		if (isUpload) {
			reUpLoadListener.onClick(reupload);
		}
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		// Reset on every selection so scrolling can page the chosen group, even when the login
		// screen opens instead.
		hasMore = true;
		switch (actionId) {
		case TAB_ALLWALLPAPER:
			// Each branch hides the footer, detaches the old adapter, sets curGroup, makes sure
			// the grid is showing, then reattaches the cached adapter or loads the first page.
			feedstateRefresh.setVisibility(View.GONE);
			getListView().setAdapter(null);
			curGroup = TAB_ALLWALLPAPER;
			showListView();
			if (allWallpaperAdapter != null) {
				getListView().setAdapter(allWallpaperAdapter);
			} else {
				refresh();
			}
			// Exactly one popup item is marked selected, the one at slot action id minus one.
			actionItems[0].setSelected(true);
			actionItems[1].setSelected(false);
			actionItems[2].setSelected(false);
			actionItems[3].setSelected(false);
			getTitle().setText(R.string.all_wallpaper);
			// The three non-following groups show switcher child 1 with a title; following shows
			// child 0.
			getSwitcher().setDisplayedChild(1);
			break;
		case TAB_PERFECT:
			feedstateRefresh.setVisibility(View.GONE);
			getListView().setAdapter(null);
			curGroup = TAB_PERFECT;
			showListView();
			if (perfectAdapter != null) {
				getListView().setAdapter(perfectAdapter);
			} else {
				refresh();
			}
			getTitle().setText(R.string.perfect_fits);
			getSwitcher().setDisplayedChild(1);
			actionItems[0].setSelected(false);
			actionItems[1].setSelected(true);
			actionItems[2].setSelected(false);
			actionItems[3].setSelected(false);
			break;
		case TAB_MYUPLOAD:
			User user = XMLOperation.getInstance().getUser();
			// Own uploads need a session; without one WelcomeActivity opens and the current group
			// stays as it was.
			if (TextUtils.isEmpty(user.getSessionId())) {
				Intent intent = new Intent(getActivity(),
						WelcomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				feedstateRefresh.setVisibility(View.GONE);
				getListView().setAdapter(null);
				getSwitcher().setDisplayedChild(1);
				getTitle().setText(R.string.my_uploads);
				curGroup = TAB_MYUPLOAD;
				showListView();
				if (myUploadAdapter != null) {
					getListView().setAdapter(myUploadAdapter);
				} else {
					refresh();
				}
				actionItems[0].setSelected(false);
				actionItems[1].setSelected(false);
				actionItems[2].setSelected(true);
				actionItems[3].setSelected(false);
			}
			break;
		case TAB_FOLLOWING:
			User user1 = XMLOperation.getInstance().getUser();
			// Following also needs a session, handled the same way as own uploads.
			if (TextUtils.isEmpty(user1.getSessionId())) {
				Intent intent = new Intent(getActivity(),
						WelcomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				feedstateRefresh.setVisibility(View.GONE);
				getListView().setAdapter(null);
				curGroup = TAB_FOLLOWING;
				showListView();
				if (followingAdapter != null) {
					getListView().setAdapter(followingAdapter);
				} else {
					refresh();
				}
				actionItems[0].setSelected(false);
				actionItems[1].setSelected(false);
				actionItems[2].setSelected(false);
				actionItems[3].setSelected(true);
				getSwitcher().setDisplayedChild(0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A new upload is put first in every adapter created so far, whatever group each one shows.
	 */
	private void addWallpaper(List<WallPaper> wallpapers) {
		if (allWallpaperAdapter != null) {
			allWallpaperAdapter.addFirstWallpaper(wallpapers);
		}
		if (perfectAdapter != null) {
			perfectAdapter.addFirstWallpaper(wallpapers);
		}
		if (myUploadAdapter != null) {
			myUploadAdapter.addFirstWallpaper(wallpapers);
		}
		if (followingAdapter != null) {
			followingAdapter.addFirstWallpaper(wallpapers);
		}
	}

	/**
	 * ===================== 删除图片 =====================
	 */

	@Override
	public void removeWallpaper(WallPaper wallpaper) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops the tab bar is shown again; the other states only print a message.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
			System.out.println("停止...");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			System.out.println("正在滑动...");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			System.out.println("开始滚动...");
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pages when fewer than two items remain below the visible ones; for 22 items with 14
		// first and 7 visible, 22 - 21 = 1 triggers loadMore, and isLoad stops repeat requests
		// while one is running.
		if (totalItemCount - (firstVisibleItem + visibleItemCount) < 2
				&& hasMore) {
			feedstateRefresh.showSpinner();
			loadMore();
			feedstateRefresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Android gives distanceY as the previous y minus the current y, so a finger moving up
		// gives a positive value and hides the tab bar, and moving down shows it.
		if (distanceY < 0) {
			MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
		} else if (distanceY > 0) {
			MainActivity.main.setTabWidgetVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	private void getOwnWallpaper(final boolean refresh) {
		// A refresh sends an empty lastId to start from the first page; loadMore sends the last
		// loaded id.
		String lastId = "";
		if (!refresh) {
			lastId = getLastId(myUploadAdapter);
		}
		XMLOperation
				.getInstance()
				.searchUserWallPaper(
						XMLOperation.getInstance().getUser().getUserId(),
						"",
						num + "",
						lastId,
						new XMLOperation.getNewWallPaperCallBack() {

							@Override
							public void getWallPaper(
									NewWallPaper newWallpaper) {
								getRefreshButton().setDisplayedChild(0);
								// Unlike the other three loaders, this callback also switches the
								// footer back to its refresh state.
								feedstateRefresh.showRefresh();
								isLoad = false;
								// Results are applied only while this group is still selected and
								// the fragment is attached; a null or empty result leaves the
								// adapter unchanged.
								if (curGroup == TAB_MYUPLOAD
										&& isAdded()
										&& newWallpaper != null
										&& newWallpaper.getWallpapers().size() > 0) {
									// A refresh replaces the list and a later page is appended; a
									// newly created adapter is attached to the grid, an existing
									// one is not reattached.
									if (refresh) {
										if (myUploadAdapter == null) {
											myUploadAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													myUploadAdapter);
										} else
											myUploadAdapter.setWallpapers(newWallpaper
													.getWallpapers());
									} else {
										if (myUploadAdapter == null) {
											myUploadAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													myUploadAdapter);
										} else
											myUploadAdapter
													.addWallPaper(newWallpaper
															.getWallpapers());
									}
									// getNum must parse as an integer; with num 10, a total of 8
									// stops paging and a total of 25 keeps it, and the footer is
									// hidden either way.
									int total = Integer.parseInt(newWallpaper
											.getNum());
									if (num >= total) {
										feedstateRefresh
												.setVisibility(View.GONE);
										hasMore = false;
									} else
										feedstateRefresh
												.setVisibility(View.GONE);
								}
							}
						});
	}

	/**
	 * 所有壁纸
	 */
	private void loadAllWallpaper(final boolean refresh) {
		String lastId = "";
		if (!refresh) {
			lastId = getLastId(allWallpaperAdapter);
		}
		// Passes false as the fourth argument, an empty size and "1" as the sixth, unlike the
		// following feed, which passes an empty sixth argument.
		XMLOperation
				.getInstance()
				.getNewWallPaper(num + "", "1", lastId,
						false, "", "1", "",
						new XMLOperation.getNewWallPaperCallBack() {

							@Override
							public void getWallPaper(
									NewWallPaper newWallpaper) {
								getRefreshButton().setDisplayedChild(0);
								isLoad = false;
								if (curGroup == TAB_ALLWALLPAPER
										&& isAdded()
										&& newWallpaper != null
										&& newWallpaper.getWallpapers().size() > 0) {
									if (refresh) {
										if (allWallpaperAdapter != null) {
											allWallpaperAdapter
													.setWallpapers(newWallpaper
															.getWallpapers());
										} else {
											allWallpaperAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													allWallpaperAdapter);
										}
									} else {
										if (allWallpaperAdapter == null) {
											allWallpaperAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													allWallpaperAdapter);
										} else
											allWallpaperAdapter
													.addWallPaper(newWallpaper
															.getWallpapers());
									}
									int total = Integer.parseInt(newWallpaper
											.getNum());
									if (num >= total) {
										feedstateRefresh
												.setVisibility(View.GONE);
										hasMore = false;
									} else
										feedstateRefresh
												.setVisibility(View.GONE);
								}
							}
						});
	}

	/**
	 * 关注的人的所有壁纸
	 */
	private void loadEveryWallpaper(final boolean refresh) {
		String lastId = "";
		if (!refresh) {
			lastId = getLastId(followingAdapter);
		}
		// Passes the refresh flag itself as the fourth argument, unlike the other two
		// getNewWallPaper callers, which pass false.
		XMLOperation
				.getInstance()
				.getNewWallPaper(num + "", "1", lastId,
						refresh, "", "",
						"", new XMLOperation.getNewWallPaperCallBack() {

							@Override
							public void getWallPaper(
									NewWallPaper newWallpaper) {
								getRefreshButton().setDisplayedChild(0);
								isLoad = false;
								if (curGroup == TAB_FOLLOWING
										&& isAdded()
										&& newWallpaper != null
										&& newWallpaper.getWallpapers().size() > 0) {
									if (refresh) {
										if (followingAdapter != null) {
											followingAdapter
													.setWallpapers(newWallpaper
															.getWallpapers());
										} else {
											followingAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													followingAdapter);
										}
									} else {
										if (followingAdapter == null) {
											followingAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													followingAdapter);
										} else
											followingAdapter
													.addWallPaper(newWallpaper
															.getWallpapers());
									}
									int total = Integer.parseInt(newWallpaper
											.getNum());
									// Same page end test as the other loaders: paging stops when
									// num is not below the reported total.
									if (num >= total) {
										feedstateRefresh
												.setVisibility(View.GONE);
										hasMore = false;
									} else
										feedstateRefresh
												.setVisibility(View.GONE);
								}
							}
						});
	}

	/**
	 * 适配屏幕尺寸的壁纸
	 */
	private void loadPerfectWallpaper(final boolean refresh) {
		String lastId = "";
		if (!refresh) {
			lastId = getLastId(perfectAdapter);
		}
		// Screen size sent as whole numbers joined by "*"; 1080.0 by 1920.0 gives "1080*1920".
		String size = (int) Config.getInstance().getScreen_w() + "*"
				+ (int) Config.getInstance().getScreen_h();
		XMLOperation
				.getInstance()
				.getNewWallPaper(num + "", "1", lastId,
						false, size, "1",
						"", new XMLOperation.getNewWallPaperCallBack() {

							@Override
							public void getWallPaper(
									NewWallPaper newWallpaper) {
								getRefreshButton().setDisplayedChild(0);
								isLoad = false;
								if (curGroup == TAB_PERFECT
										&& isAdded()
										&& newWallpaper != null
										&& newWallpaper.getWallpapers().size() > 0) {
									// Same replace or append rule as the other loaders, applied to
									// perfectAdapter.
									if (refresh) {
										if (perfectAdapter != null) {
											perfectAdapter
													.setWallpapers(newWallpaper
															.getWallpapers());
										} else {
											perfectAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													perfectAdapter);
										}
									} else {
										if (perfectAdapter == null) {
											perfectAdapter = new PinterestAdapter(
													getActivity(),
													FeedFragment.this,
													newWallpaper.getWallpapers());
											getListView().setAdapter(
													perfectAdapter);
										} else
											perfectAdapter
													.addWallPaper(newWallpaper
															.getWallpapers());
									}
									int total = Integer.parseInt(newWallpaper
											.getNum());
									if (num >= total) {
										feedstateRefresh
												.setVisibility(View.GONE);
										hasMore = false;
									} else
										feedstateRefresh
												.setVisibility(View.GONE);
								}
							}
						});
	}
}
