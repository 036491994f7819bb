/*
 * Shows a four-tab explore screen (popular wallpapers, hashtags, users, collections) inside one
 * lazily inflated layout whose child views are looked up once through cached getters. The tab
 * buttons share selectorClickListener, which highlights the pressed button, flips the ViewFlipper
 * to the child whose index equals the tab id, and fetches data only when that tab has no adapter
 * yet. On the hashtag, users and collection tabs a pull-down flips the Tab's way between hotest
 * and newest and reloads in the new mode; the popular grid's pull instead pages more wallpapers.
 * XMLOperation callbacks stop the refresh button animation, end the pull, store the list used by
 * the click handlers, and install a new adapter. Item clicks add a detail fragment to
 * R.id.container, hide this one, and push the transaction on the back stack so Back restores the
 * explore screen.
 */
package com.peltevio.crossfit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.peltevio.crossfit.adapter.CollectionGridAdpter;
import com.peltevio.crossfit.adapter.HotAdapter;
import com.peltevio.crossfit.adapter.HotHastagAdapter;
import com.peltevio.crossfit.adapter.HotUsersGridAdpter;
import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.GridLongClickDialog;
import com.peltevio.crossfit.widget.PullRefershGridView;
import com.peltevio.crossfit.widget.PullRefershListView;
import com.peltevio.crossfit.widget.RefreshButton;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.Recommend;
import com.peltevio.model.Tag;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.HintActivity;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.GetCollectionCallback;
import com.peltevio.pwhttp.XMLOperation.RecommendCallBack;
import com.peltevio.pwhttp.XMLOperation.getNewWallPaperCallBack;

import java.util.List;

/**
 * Implements OnClickListener only for the search icon; every other control gets its own anonymous
 * listener field.
 */
public class PopularFragment extends Fragment implements OnClickListener {
	private View baseView;
	private RefreshButton refresh;
	private ImageView search;
	private Button popular;
	private Button hasTag;
	private Button users;
	private Button collection;
	private PullRefershGridView popularGraidView;
	private HotAdapter popularWallpaperAdapter;
	private PullRefershListView hashTagListView;
	private HotHastagAdapter hashTagAdapter;
	private PullRefershGridView userGridView;// 用户
	private PullRefershGridView collectionGridView;// 合集
	private ViewFlipper mViewSwitcher;
	private List<Recommend> recommends;
	private List<Tag> tags;
	private List<Collection> collections;
	private View lastTab;
	/**
	 * Indexed by the tab id constants below, so tabs[id].getId() == id; initTabs must fill it
	 * before getCurrentTab or updateHead read it.
	 */
	private Tab[] tabs = new Tab[4];
	/**
	 * Index into tabs of the tab now shown; only selectorClickListener changes it.
	 */
	private int curTab = 0;
	private final int popularTab = 0;
	private final int hasTagTab = 1;
	private final int usersTab = 2;
	private final int collectionTab = 3;
	private View titlebar;

	/**
	 * Per-tab state: the id used by the switches, the name appended to the pull header text, and
	 * way, which holds hotest or newest and is flipped by each pull-down on that tab.
	 */
	private class Tab {
		private int id;
		private String name;
		private int way; // 0得最热 1看最新

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getWay() {
			return way;
		}

		public void setWay(int way) {
			this.way = way;
		}
	}

	/**
	 * Run by a title bar tap; jumps the current tab's view back to position 0.
	 */
	private void scrollToFirst() {
		Tab tab = getCurrentTab();
		switch (tab.getId()) {
		case popularTab:
			getGridView().getRefreshableView().setSelection(0);
			break;
		case hasTagTab:
			getHashTagListView().getRefreshableView().setSelection(0);
			break;
		case usersTab:
			getUsersGridView().getRefreshableView().setSelection(0);
			break;
		case collectionTab:
			getCollectionGridView().getRefreshableView().setSelection(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Every tab starts in hotest mode. The names come from string resources, so this needs the
	 * fragment attached, which holds in onCreateView.
	 */
	private void initTabs() {
		Tab tab = new Tab();
		tab.setId(popularTab);
		tab.setName(getString(R.string.popular));
		tab.setWay(hotest);
		tabs[popularTab] = tab;

		Tab tab1 = new Tab();
		tab1.setId(hasTagTab);
		tab1.setName(getString(R.string.hastag));
		tab1.setWay(hotest);
		tabs[hasTagTab] = tab1;

		Tab tab2 = new Tab();
		tab2.setId(usersTab);
		tab2.setName(getString(R.string.users));
		tab2.setWay(hotest);
		tabs[usersTab] = tab2;

		Tab tab3 = new Tab();
		tab3.setId(collectionTab);
		tab3.setName(getString(R.string.collection));
		tab3.setWay(hotest);
		tabs[collectionTab] = tab3;
	}

	private Tab getCurrentTab() {
		return tabs[curTab];
	}

	/**
	 * Compile-time constants, so they can serve as case labels in updateHead's switch; newest is
	 * 1.
	 */
	public static final int hotest = 0;
	public static final int newest = hotest + 1;

	/**
	 * Removes the item from the list the collection click handler indexes, then redraws the
	 * collection grid. Expects the collection tab to have loaded already, since collections is set
	 * only by its loaders.
	 */
	public void removeCollection(Collection collection) {
		collections.remove(collection);
		BaseAdapter adapter = (BaseAdapter) getCollectionGridView()
				.getRefreshableView().getAdapter();
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initTabs must run before the simulated popular click at the end, because loading and
		// updateHead read tabs.
		initTabs();
		// Configures columns and spacing for both the users grid and the collection grid.
		initUsersGridView();
		getRefreshButton().setOnClickListener(refreshOnClickListener);
		getPopular().setOnClickListener(selectorClickListener);
		getHasTag().setOnClickListener(selectorClickListener);
		getUsers().setOnClickListener(selectorClickListener);
		getSearch().setOnClickListener(this);
		getGridView().setOnRefreshListener(refreshListener);
		getGridView().getRefreshableView().setOnItemLongClickListener(
				gridViewOnItemLongClick);
		getHashTagListView().setOnRefreshListener(hasTagRefreshListener);
		getHashTagListView().setOnItemClickListener(hasTagItemListener);
		getUsersGridView().setOnRefreshListener(usersRefreshListener);
		getUsersGridView().setOnItemClickListener(userItemOnClickListener);
		getCollectionGridView().setOnRefreshListener(collectionRefreshListener);
		getCollectionGridView().setOnItemClickListener(
				collectionItemClickListener);
		getCollectionButton().setOnClickListener(selectorClickListener);
		getBaseView().findViewById(R.id.titlebar).setOnClickListener(
				titlebarListener);
		// Fakes a tap on the popular button: it highlights it, sets curTab, and loads page 1
		// because the grid has no adapter yet.
		selectorClickListener.onClick(getPopular());
		// The explore hint is shown once; the flag is cleared right after the hint activity
		// starts.
		if (Config.getExploreFirst(getActivity())) {
			Intent intent = new Intent(MainActivity.main, HintActivity.class);
			intent.putExtra("HINT_INTENT_EXTRA", R.drawable.hint_explore);
			MainActivity.main.startActivity(intent);
			Config.setExploreFirst(getActivity(), false);
		}
		// On the popular grid a pull appends the next page (see loadPopularHotest(false)), so both
		// pull-up labels read "load more".
		getGridView().setPullUpText(getString(R.string.load_more));
		getGridView().setPullUpReleaseText(getString(R.string.load_more));
		return getBaseView();
	}

	private void initUsersGridView() {
		int columns;
		// Screens at least 1080 px wide get 3 columns, narrower ones 2.
		if (Config.getInstance().getScreen_w() >= 1080) {
			columns = 3;
		} else {
			columns = 2;
		}
		GridView gridView = getUsersGridView().getRefreshableView();
		int columnWidth = 20;
		// Items are sized so that n columns plus n + 1 gaps of 20 px fill the screen. At 1080 px
		// with 3 columns, w = (1080 - 80) / 3 = 333 and space = (1080 - 999) / 4 = 20. At 720 px
		// with 2 columns, w = 330 and space = 20.
		int w = (int) ((Config.getInstance().getScreen_w() - ((columns + 1) * columnWidth)) / columns);
		gridView.setNumColumns(columns);
		gridView.setColumnWidth(columnWidth);
		int space = (int) ((Config.getInstance().getScreen_w() - (w * columns))
				/ (columns + 1));
		gridView.setVerticalSpacing(space);
		gridView.setHorizontalSpacing(space);
		// The collection grid reuses the users grid's column count and spacing.
		GridView collectionGrid = getCollectionGridView().getRefreshableView();
		collectionGrid.setNumColumns(columns);
		collectionGrid.setColumnWidth(columnWidth);
		collectionGrid.setVerticalSpacing(space);
		collectionGrid.setHorizontalSpacing(space);
	}

	/**
	 * Inflated once and kept; every getter below finds its child in this single view, so later
	 * onCreateView calls return the same tree and the same cached widgets. With a null parent, the
	 * root's XML layout params are not applied against any parent.
	 */
	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_hot, null);
		}
		return baseView;
	}

	/**
	 * Same lazy pattern as the other getters: find once in the base view, then return the cached
	 * field.
	 */
	private Button getCollectionButton() {
		if (collection == null) {
			collection = (Button) getBaseView().findViewById(R.id.collection);
		}
		return collection;
	}

	public PullRefershGridView getCollectionGridView() {
		if (collectionGridView == null) {
			collectionGridView = (PullRefershGridView) getBaseView()
					.findViewById(R.id.collectionGridView);
		}
		return collectionGridView;
	}

	/**
	 * Shown again, for example after Back pops a detail fragment, so the activity's bottom tab
	 * widget is made visible again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
		}
		super.onHiddenChanged(hidden);
	}

	public RefreshButton getRefreshButton() {
		if (refresh == null) {
			refresh = (RefreshButton) getBaseView().findViewById(R.id.refresh);
		}
		return refresh;
	}

	public ImageView getSearch() {
		if (search == null) {
			search = (ImageView) getBaseView().findViewById(R.id.search);
		}
		return search;
	}

	private ViewFlipper getViewSwitcher() {
		if (mViewSwitcher == null) {
			mViewSwitcher = (ViewFlipper) getBaseView().findViewById(
					R.id.viewSwitcher);
		}
		return mViewSwitcher;
	}

	public PullRefershGridView getGridView() {
		if (popularGraidView == null) {
			popularGraidView = (PullRefershGridView) getBaseView()
					.findViewById(R.id.gridView);
		}
		return popularGraidView;
	}

	private PullRefershListView getHashTagListView() {
		if (hashTagListView == null) {
			hashTagListView = (PullRefershListView) getBaseView()
					.findViewById(R.id.hasTagListView);
		}
		return hashTagListView;
	}

	private Button getPopular() {
		if (popular == null) {
			popular = (Button) getBaseView().findViewById(R.id.popular);
		}
		return popular;
	}

	private Button getHasTag() {
		if (hasTag == null) {
			hasTag = (Button) getBaseView().findViewById(R.id.hastag);
		}
		return hasTag;
	}

	private Button getUsers() {
		if (users == null) {
			users = (Button) getBaseView().findViewById(R.id.users);
		}
		return users;
	}

	private PullRefershGridView getUsersGridView() {
		if (userGridView == null) {
			userGridView = (PullRefershGridView) getBaseView().findViewById(
					R.id.usersGridView);
		}
		return userGridView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Only the search icon is routed here. It hides the fragment registered under the tag "hot",
	 * not necessarily this instance, and uses the back stack so Back removes the search and
	 * reveals that fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			SearchFragment cf = new SearchFragment();
			transaction.add(R.id.container, cf, "search");
			Fragment f = fm.findFragmentByTag("hot");
			transaction.hide(f);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		default:
			break;
		}
	}

	private OnClickListener titlebarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			scrollToFirst();
		}
	};

	/**
	 * arg2 indexes the popular adapter's wallpaper list directly. Returning true consumes the long
	 * press, so the normal item click does not also fire.
	 */
	private OnItemLongClickListener gridViewOnItemLongClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			WallPaper wallpaper = popularWallpaperAdapter.getWallpapers().get(
					arg2);
			new GridLongClickDialog(wallpaper, getActivity(), PopularFragment.this);
			return true;
		}
	};

	/**
	 * Attached only after a popular load succeeds. setWallPaper runs before commit, and the
	 * transaction executes later, so the detail fragment has its wallpaper before its view is
	 * created.
	 */
	private OnItemClickListener graidViewOnItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			WallPaper wallPaper = popularWallpaperAdapter.getWallpapers().get(
					arg2);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			DetailPaperFragment cf = new DetailPaperFragment();
			transaction.add(R.id.container, cf, "detailWallPaper");
			cf.setWallPaper(wallPaper);
			transaction.hide(PopularFragment.this);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	};

	/**
	 * Handled per tab. Popular reloads page 1. Hashtag ends any pending pull and calls the
	 * pull-down handler directly, so the button also flips hot/new. Users and collection put their
	 * grid into the refreshing state.
	 */
	private OnClickListener refreshOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Tab tab = getCurrentTab();
			if (tab.getId() == tabs[popularTab].getId()) {
				loadPopularHotest(true);
			} else if (tab.getId() == tabs[hasTagTab].getId()) {
				getHashTagListView().onRefreshComplete();
				hasTagRefreshListener.onPullDownToRefresh(null);
			} else if (tab.getId() == tabs[usersTab].getId()) {
				getUsersGridView().setRefreshing();
			} else if (tab.getId() == tabs[collectionTab].getId()) {
				getCollectionGridView().setRefreshing();
			}
		}
	};

	/**
	 * Resets the previously highlighted button and highlights v. lastTab keeps v for the next
	 * reset. A tab that already has an adapter keeps its data; only an empty tab triggers a fetch.
	 */
	private OnClickListener selectorClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (lastTab != null) {
				lastTab.setBackgroundResource(R.drawable.button_news_toggle_default);
			}
			v.setBackgroundResource(R.drawable.button_news_toggle_select);
			switch (v.getId()) {
			case R.id.popular:
				curTab = popularTab;
				getViewSwitcher().setDisplayedChild(0);
				if (getGridView().getRefreshableView().getAdapter() == null) {
					loadPopularHotest(true);
				}
				break;
			case R.id.hastag:
				curTab = hasTagTab;
				getViewSwitcher().setDisplayedChild(1);
				if (getHashTagListView().getRefreshableView()
						.getAdapter() == null) {
					// First hashtag load goes through refreshHotTags, which may first fetch the
					// event tag's count.
					refreshHotTags();
				}
				break;
			case R.id.users:
				curTab = usersTab;
				getViewSwitcher().setDisplayedChild(2);
				if (getUsersGridView().getRefreshableView()
						.getAdapter() == null) {
					refreshHotUsers();
				}
				break;
			case R.id.collection:
				curTab = collectionTab;
				getViewSwitcher().setDisplayedChild(3);
				if (getCollectionGridView().getRefreshableView().getAdapter() == null) {
					refreshHotCollection();
				}
				break;
			default:
				break;
			}
			lastTab = v;
		}
	};

	// 热门
	private OnRefreshListener<GridView> refreshListener = new OnRefreshListener<GridView>() {

		// Pulling the popular grid fetches the next page after what is already loaded rather than
		// replacing it.
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			loadPopularHotest(false);
		}
	};

	// hasTag
	private OnRefreshListener2<ListView> hasTagRefreshListener = new OnRefreshListener2<ListView>() {

		// Flips way first, then loads the new mode, so updateHead in the load callback sees the
		// new value. From hotest a pull switches to newest via refreshNewTags; from newest it
		// returns to hot. refreshView is unused and may be null when the refresh button calls
		// this.
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Tab tab = tabs[hasTagTab];
			if (tab.getWay() == newest) {
				tab.setWay(hotest);
				refreshHotHasTag();
			} else if (tab.getWay() == hotest) {
				tab.setWay(newest);
				refreshNewTags();
			}
		}

		// No request is made. At 50 or more rows the pull simply ends. Below that, after a 2 s
		// pause, the adapter is passed its count plus 10 (30 rows gives 40).
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (hashTagAdapter.getCount() >= 50) {
				getHashTagListView().onRefreshComplete();
			} else {
				new Thread() {
					public void run() {
						try {
							// The sleep runs on the new worker thread, so the UI thread is not
							// blocked.
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// View and adapter calls must happen on the main thread, so the work is
						// posted back through uiHandler.
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								getHashTagListView().onRefreshComplete();
								hashTagAdapter.notifyDataChanged(hashTagAdapter.getCount() + 10);
							}
						});
					}
				}.start();
			}
		}
	};
	/**
	 * Handler() binds to the looper of the thread that constructs this fragment.
	 */
	private Handler uiHandler = new Handler();

	// 用户
	private OnRefreshListener<GridView> usersRefreshListener = new OnRefreshListener<GridView>() {

		// Same toggle as the hashtag pull-down: hotest switches to newest users, newest switches
		// back to hot.
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			Tab tab = tabs[usersTab];
			if (tab.getWay() == newest) {
				tab.setWay(hotest);
				refreshHotUsers();
			} else if (tab.getWay() == hotest) {
				tab.setWay(newest);
				refreshNewestUsers();
			}
		}
	};

	// 合集
	private OnRefreshListener<GridView> collectionRefreshListener = new OnRefreshListener<GridView>() {

		// Same toggle for collections: each pull switches between the hot and new lists.
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			Tab tab = tabs[collectionTab];
			if (tab.getWay() == newest) {
				tab.setWay(hotest);
				refreshHotCollection();
			} else if (tab.getWay() == hotest) {
				tab.setWay(newest);
				refreshNewCollection();
			}
		}
	};

	// 合集
	private OnItemClickListener collectionItemClickListener = new OnItemClickListener() {

		// Grid positions map straight onto collections, with no header offset, unlike the hashtag
		// list.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Collection collection = collections.get(arg2);
			CollectionDetailFragment cdf = new CollectionDetailFragment();
			cdf.setCollection(collection);
			cdf.setFragment(PopularFragment.this);
			getActivity().getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, cdf)
					.addToBackStack(null).hide(PopularFragment.this)
					.commit();
		}
	};

	private OnItemClickListener hasTagItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// the list's pull header takes position 0
			Tag tag = tags.get(arg2 - 1);
			TagDetailFragment td = new TagDetailFragment();
			// Event tags, which addEvent inserts at the top, open the detail with its tabs hidden
			// and the event description shown.
			if (tag.isEvent()) {
				td.hiddenTabs(true);
				td.setDescription(tag.getDescription());
			}
			td.setTag(tag.getItem(), tag.getNum());
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.container, td)
					.hide(PopularFragment.this).addToBackStack(null).commit();
		}
	};
	/**
	 * position indexes recommends, the list saved by whichever users loader ran last.
	 */
	private OnItemClickListener userItemOnClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			Recommend recommend = recommends.get(position);
			Util.addUserInfoFragment(recommend.getUserName(),
					PopularFragment.this);
		}
	};

	/**
	 * refresh true loads page 1 into a new adapter. false appends page count/15 + 1: 30 loaded
	 * gives page 3, and 37 loaded also gives 2 + 1 = 3. The false case relies on an adapter from
	 * an earlier load. The page size "15" matches the divisor.
	 */
	private void loadPopularHotest(final boolean refresh) {
		WelcomeActivity.mTracker.sendView("explore_hotpost");
		getRefreshButton().showAnimation();
		int page = 1;
		if(!refresh){
			page = popularWallpaperAdapter.getCount()/15 + 1;
		}
		XMLOperation.getInstance().getTop("",
				page+"",
				"15", new getNewWallPaperCallBack() {

					@Override
					public void getWallPaper(NewWallPaper newWallpaper) {
						// The spinner and the pull end whether or not data arrived; a null result
						// keeps the current items.
						getRefreshButton().stopAnimation();
						getGridView().onRefreshComplete();
						if (newWallpaper != null) {
							if (refresh) {
								popularWallpaperAdapter = new HotAdapter(newWallpaper
										.getWallpapers(), PopularFragment.this);
								getGridView()
										.setAdapter(
												popularWallpaperAdapter);
							} else {
								popularWallpaperAdapter.addWallPaper(newWallpaper
										.getWallpapers());
							}
							// Reattached after every successful load, so clicks work once the
							// first adapter exists.
							getGridView()
									.setOnItemClickListener(
											graidViewOnItemClick);
						}
					}
				});
	}

	/**
	 * Fills the popular grid with the first 15 newest wallpapers in a fresh HotAdapter.
	 * popularWallpaperAdapter is not updated.
	 */
	private void refreshPopularNewest() {
		WelcomeActivity.mTracker.sendView("explore_newpost");
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().searchWallPaperByTag("1", "", "", "1", "15", "", new getNewWallPaperCallBack() {

					@Override
					public void getWallPaper(NewWallPaper newWallpaper) {
						getRefreshButton().stopAnimation();
						getGridView().onRefreshComplete();
						if (newWallpaper != null) {
							getGridView().setAdapter(
									new HotAdapter(newWallpaper.getWallpapers(), PopularFragment.this));
							getGridView().setOnItemClickListener(
									graidViewOnItemClick);
						}
					}
				});
	}

	/**
	 * Fetches hot tags, prepends the event tag, and keeps the list in tags for hasTagItemListener.
	 * The adapter is built in hotest mode.
	 */
	private void refreshHotHasTag() {
		WelcomeActivity.mTracker.sendView("explore_hothashtag");
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().getHasTag("50", "2", 
				new XMLOperation.SearchTagCallBack() {
					
					@Override
					public void tagCallBack(List<Tag> tags) {
						getRefreshButton().stopAnimation();
						getHashTagListView().onRefreshComplete();
						if (tags != null) {
							// The event tag goes into the list before it is stored, so list
							// lookups and adapter rows stay aligned.
							addEvent(tags);
							PopularFragment.this.tags = tags;
							hashTagAdapter = new HotHastagAdapter(
									PopularFragment.this, hotest, tags);
							getHashTagListView().setAdapter(hashTagAdapter);
							updateHead(hasTagTab);
						}
					}
				});
	}

	/**
	 * If an event is configured but its count is empty, a search on the event name runs first to
	 * fill in the count. The new-tag list then loads either way, even when that search returns
	 * null.
	 */
	private void refreshNewTags() {
		getRefreshButton().showAnimation();
		if (Config.waterMask != null && TextUtils.isEmpty(Config.waterMask.getNum())) {
			XMLOperation.getInstance().searchWallPaperByTag("1", Config.waterMask.getEventName(), "", "1", "1", "",
					new getNewWallPaperCallBack() {
						@Override
						public void getWallPaper(NewWallPaper newWallpaper) {
							if (newWallpaper != null && newWallpaper.getNum() != null) {
								Config.waterMask.setNum(newWallpaper.getNum());
							}
							refreshNewTag();
						}
					});
		} else {
			refreshNewTag();
		}
	}
	
	/**
	 * Same count-filling step as refreshNewTags, followed by the hot tag load.
	 */
	private void refreshHotTags() {
		getRefreshButton().showAnimation();
		if (Config.waterMask != null && TextUtils.isEmpty(Config.waterMask.getNum())) {
			XMLOperation.getInstance().searchWallPaperByTag("1", Config.waterMask.getEventName(), "", "1", "1", "",
					new getNewWallPaperCallBack() {
						@Override
						public void getWallPaper(NewWallPaper newWallpaper) {
							if (newWallpaper != null && newWallpaper.getNum() != null) {
								Config.waterMask.setNum(newWallpaper.getNum());
							}
							refreshHotHasTag();
						}
					});
		} else {
			refreshHotHasTag();
		}
	}

	/**
	 * Same as refreshHotHasTag but passes "0" instead of "2" and builds the adapter in newest
	 * mode.
	 */
	private void refreshNewTag() {
		WelcomeActivity.mTracker.sendView("explore_newhastag");
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().getHasTag("50", "0",
				new XMLOperation.SearchTagCallBack() {
					
					@Override
					public void tagCallBack(List<Tag> tags) {
						getRefreshButton().stopAnimation();
						getHashTagListView().onRefreshComplete();
						if (tags != null) {
							addEvent(tags);
							PopularFragment.this.tags = tags;
							hashTagAdapter = new HotHastagAdapter(PopularFragment.this, newest, tags);
							getHashTagListView().setAdapter(hashTagAdapter);
							updateHead(hasTagTab);
						}
					}
				});
	}

	/**
	 * Loads hot users ("12" is passed to recommend) and saves them in recommends for click lookups
	 * before installing a new adapter.
	 */
	private void refreshHotUsers() {
		WelcomeActivity.mTracker.sendView("explore_hotuser");
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().recommend(new RecommendCallBack() {

			@Override
			public void recommend(List<Recommend> reds) {
				getRefreshButton().stopAnimation();
				getUsersGridView().onRefreshComplete();
				if (reds != null) {
					recommends = reds;
					getUsersGridView().setAdapter(
							new HotUsersGridAdpter(reds, PopularFragment.this));
					updateHead(usersTab);
				}
			}
		}, "12");
	}

	/**
	 * Newest-user counterpart of refreshHotUsers with the same count argument.
	 */
	private void refreshNewestUsers() {
		WelcomeActivity.mTracker.sendView("explore_newuser");
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().getNewestPeople("12",
				new RecommendCallBack() {

					@Override
					public void recommend(List<Recommend> reds) {
						getRefreshButton().stopAnimation();
						getUsersGridView().onRefreshComplete();
						if (reds != null) {
							updateHead(usersTab);
							recommends = reds;
							getUsersGridView().setAdapter(
									new HotUsersGridAdpter(reds, PopularFragment.this));
						}
					}
				});
	}

	/**
	 * Replaces collections with the new list and installs a matching adapter, which
	 * removeCollection later redraws.
	 */
	private void refreshNewCollection() {
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().listNewCollection(
				new GetCollectionCallback() {

					@Override
					public void getCollection(
							Collections collectionsRequest) {
						getRefreshButton().stopAnimation();
						getCollectionGridView().onRefreshComplete();
						if (collectionsRequest != null) {
							collections = collectionsRequest
									.getCollections();
							getCollectionGridView().setAdapter(
									new CollectionGridAdpter(
											collections,
											PopularFragment.this));
							updateHead(collectionTab);
						}
					}
				});
	}

	/**
	 * Hot counterpart of refreshNewCollection; both keep collections and the grid adapter built on
	 * the same list.
	 */
	private void refreshHotCollection() {
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().listHotCollection(
				new GetCollectionCallback() {

					@Override
					public void getCollection(
							Collections collectionsRequest) {
						getRefreshButton().stopAnimation();
						getCollectionGridView().onRefreshComplete();
						if (collectionsRequest != null) {
							collections = collectionsRequest
									.getCollections();
							getCollectionGridView().setAdapter(
									new CollectionGridAdpter(
											collections,
											PopularFragment.this));
							updateHead(collectionTab);
						}
					}
				});
	}

	/**
	 * The header offers the opposite of the current way. Because the pull-down has already flipped
	 * way, a hashtag pull from hot leaves way at newest, and the header then reads "pull to load
	 * hot" plus the tab name. The isAdded check matters because callbacks can arrive after detach,
	 * when getString would throw.
	 */
	private void updateHead(int tabNum) {
		if(isAdded()){
			Tab tab = tabs[tabNum];
			int way = tab.getWay();
			// An unknown way leaves both texts empty.
			SpannableString releaseText = new SpannableString("");
			SpannableString pullText = new SpannableString("");
			switch (way) {
			case hotest:
				releaseText = new SpannableString(
						getString(R.string.release_to_load_new) + tab.getName());
				pullText = new SpannableString(getString(R.string.pull_to_load_new)
						+ tab.getName());
				break;
			case newest:
				releaseText = new SpannableString(
						getString(R.string.release_to_load_hot) + tab.getName());
				pullText = new SpannableString(getString(R.string.pull_to_load_hot)
						+ tab.getName());
				break;
			default:
				break;
			}
			switch (tab.getId()) {
			case popularTab:
				getGridView().setReleaseText(releaseText);
				getGridView().setPullText(pullText);
				break;
			case hasTagTab:
				getHashTagListView().setReleaseText(releaseText);
				getHashTagListView().setPullText(pullText);
				break;
			case usersTab:
				getUsersGridView().setReleaseText(releaseText);
				getUsersGridView().setPullText(pullText);
				break;
			case collectionTab:
				getCollectionGridView().setReleaseText(releaseText);
				getCollectionGridView().setPullText(pullText);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds the event row from Config.waterMask. Its description must have two newline-separated
	 * lines: the first is used when R.string.lang is "CN", the second otherwise. Only the list
	 * passed in is changed.
	 */
	private void addEvent(List<Tag> tags) {
		if (isAdded() && Config.waterMask != null) {
			Tag tag = new Tag();
			String description;
			if (getString(R.string.lang).equals("CN")) {
				description = Config.waterMask.getDescription().split("\\n")[0];
			} else {
				description = Config.waterMask.getDescription().split("\\n")[1];
			}
			tag.setItem(Config.waterMask.getEventName());
			tag.setNum(Config.waterMask.getNum());
			tag.setDescription(description);
			tag.setEvent(true);
			// Prepends only when the list is empty or does not already start with an equal tag by
			// Tag.equals, so one list never gets two copies.
			if (tags.isEmpty() || !tags.get(0).equals(tag)) {
				tags.add(0, tag);
			}
		}
	}

}
