/*
 * Shows a grid of the wallpapers one user has liked, fetched page by page through
 * XMLOperation.searchUserLikes. setUser must be called before the view is created, because
 * onCreateView calls refresh and refresh reads the user. refresh swaps in a new HotAdapter and
 * records the server's total count, and only then are the scroll and click listeners attached.
 * onScroll then calls loadMore near the end of the list, which appends the next 15 items after the
 * last item's like id. The isLoad flag keeps one request in flight at a time, and the refresh
 * button shows its other state while a request runs.
 */
package com.peltevio.crossfit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.peltevio.crossfit.adapter.HotAdapter;
import com.peltevio.crossfit.widget.GridLongClickDialog;
import com.peltevio.crossfit.widget.RefreshButton;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.List;

/**
 * 
 * 照片墙中的点赞页面
 * 
 */
public class LikesFragment extends Fragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private View baseView;
	private GridView mGridView;
	private RefreshButton refreshButton;
	private HotAdapter adapter;
	/**
	 * True from sending a request until its callback runs; onScroll checks it so that repeated
	 * scroll events do not send overlapping page requests.
	 */
	private boolean isLoad;
	private User user;
	/**
	 * refresh and loadMore both hold this while they set the flag and send the request; the
	 * callbacks clear isLoad without it.
	 */
	private Object lock = new Object();
	/**
	 * Item total from the last successful refresh; paging stops once the adapter holds this many
	 * items.
	 */
	private int totalNum;
	private ImageView back;
	private View.OnClickListener titleBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the title bar scrolls the grid back to its first item.
			getmGridView().setSelection(0);
		}
	};
	private AdapterView.OnItemLongClickListener gridViewOnItemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes the adapter's list directly, so the dialog gets the wallpaper
			// that was pressed.
			WallPaper wallpaper = adapter.getWallpapers().get(position);
			new GridLongClickDialog(wallpaper, getActivity(),
					LikesFragment.this);
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first page is requested before the listeners are wired, so user must already be set.
		refresh();
		getBack().setOnClickListener(backListener);
		getRefreshButton().setOnClickListener(refreshListener);
		getmGridView().setOnItemLongClickListener(gridViewOnItemLongClick);
		getBaseView().findViewById(R.id.titlebar).setOnClickListener(
				titleBarListener);
		return getBaseView();
	}

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	};
	private View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			refresh();
		}
	};

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Views are inflated once and cached; the getters below all look up children of this same
	 * tree.
	 */
	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_like, null);
		}
		return baseView;
	}

	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	public RefreshButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = (RefreshButton) getBaseView().findViewById(
					R.id.refresh);
		}
		return refreshButton;
	}

	public GridView getmGridView() {
		if (mGridView == null) {
			mGridView = (GridView) getBaseView().findViewById(R.id.gridView);
		}
		return mGridView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when fewer than 2 items lie below the visible window, e.g. 30 total, first 24, 5
		// visible gives 30 - 29 = 1.
		if (totalItemCount - (firstVisibleItem + visibleItemCount) < 2) {
			if (adapter.getCount() < totalNum && !isLoad) {
				loadMore();
			}
		}
	}

	/**
	 * Paging cursor: the like id of the last loaded item, or "" when there is no adapter or it is
	 * empty.
	 */
	public String getLastId() {
		String id = "";
		if (adapter != null && adapter.getCount() != 0) {
			List<WallPaper> wallpapers = adapter.getWallpapers();
			int size = wallpapers.size();
			id = size == 0 ? "" : wallpapers.get(size - 1).getLikeId();
		}
		return id;
	}

	public void loadMore() {
		synchronized (lock) {
			isLoad = true;
			getRefreshButton().showNext();
			// Asks for 15 more items after the cursor and appends them to the current adapter.
			XMLOperation.getInstance().searchUserLikes(user.getUserId(),
					getLastId(), "15", new XMLOperation.getNewWallPaperCallBack() {

						@Override
						public void getWallPaper(NewWallPaper newWallpaper) {
							// Cleared even on a null reply, so a later scroll can retry.
							isLoad = false;
							getRefreshButton().showPrevious();
							if (newWallpaper != null) {
								adapter.addWallPaper(newWallpaper
										.getWallpapers());
							}
						}
					});
		}
	}

	public void refresh() {
		synchronized (lock) {
			getRefreshButton().showNext();
			isLoad = true;
			// An empty cursor starts from the first page of 15. The shown adapter stays until the
			// reply replaces it.
			XMLOperation.getInstance().searchUserLikes(user.getUserId(),
					"", "15", new XMLOperation.getNewWallPaperCallBack() {

						@Override
						public void getWallPaper(NewWallPaper newWallpaper) {
							isLoad = false;
							getRefreshButton().showPrevious();
							// A null reply or a missing count leaves the old adapter and totalNum
							// in place, because the count is parsed into totalNum.
							if (newWallpaper != null
									&& newWallpaper.getNum() != null) {
								// A fresh adapter replaces the old list as a whole, so earlier
								// pages are dropped.
								adapter = new HotAdapter(newWallpaper
										.getWallpapers(),
										LikesFragment.this);
								totalNum = Integer.parseInt(newWallpaper
										.getNum());
								getmGridView().setAdapter(adapter);
								getmGridView().setOnScrollListener(
										LikesFragment.this);
								getmGridView().setOnItemClickListener(
										LikesFragment.this);
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WallPaper wallpaper = (WallPaper) adapter.getItem(position);
		DetailPaperFragment dpf = new DetailPaperFragment();
		dpf.setWallPaper(wallpaper);
		// The detail page is added over the container and this fragment is hidden, not replaced,
		// so popping the back stack shows this grid again.
		getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.container, dpf).hide(this).addToBackStack(null)
				.commit();
	}
}
