/*
 * Shows the wallpapers posted under one tag in a single ListView. Its adapter swaps between a grid
 * adapter and a feed-style list adapter, with a header for the tag details and a footer that shows
 * loading state. setTag, and optionally setDescription and hiddenTabs, must be called before
 * onStart, which reads tag directly. Each onStart selects grid mode and reloads the first page;
 * further pages are fetched by onScroll or the footer, keyed by the id of the last item loaded.
 * The camera button offers camera, gallery or online DIY, and a returned image is sent with the
 * tag to CropActivity.
 */
package com.peltevio.crossfit.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.adapter.FeedAdapter;
import com.peltevio.crossfit.adapter.UserDetailGridAdapter;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.FeedstateRefersh;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.crossfit.widget.RefreshButton;
import com.peltevio.crossfit.widget.SimpleProxyView;
import com.peltevio.model.NewWallPaper;
import com.peltevio.postwallpaper.CropActivity;
import com.peltevio.postwallpaper.DIY_OnlineActivity;
import com.peltevio.postwallpaper.FeedActivity;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;

import java.io.File;

public class TagDetailFragment extends Fragment implements  
		AbsListView.OnScrollListener {
	private String tag,tagNums,description;
	private Button gridButton;
	private Button listButton;
	private View baseView, header;
	private RefreshButton refresh;
	private ImageView back;
	private TextView title, tagNum,titleLowcase,tv_description;
	private ListView listView;
	private UserDetailGridAdapter gridAdapter;
	/**
	 * Sent with each request but always reset to 1; paging goes by lastId instead.
	 */
	private int page = 1;
	private NewWallPaper newWallpaper;
	private FeedAdapter listAdapter;
	/**
	 * totalCount is the post count from the last response; onScroll compares it with the loaded
	 * count to decide whether to fetch more.
	 */
	private int curTab = 0, totalCount; // list:1,grid:0
	
	private boolean hiddenBottonBar;
	private FeedstateRefersh feedstateRefresh;
	private SimpleProxyView camera;

	private String[] items;
	/**
	 * True while a request is in flight, so scrolling does not fire overlapping requests.
	 */
	private boolean isLoad;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order must match the positions handled by the camera dialog's switch: 0 camera, 1
		// gallery, 2 DIY, and 3 cancel, which starts nothing.
		items = new String[] { getString(R.string.camera),
				getString(R.string.gallerylibrary),
				getString(R.string.onlinediy), getString(R.string.cancel) };

		// Before KitKat, the header must be added before any setAdapter. The placeholder grid
		// adapter lets the header show before data arrives. A view re-created from the back
		// stack reuses the list, which already has the header.
		if (getListView().getHeaderViewsCount() == 0) {
			getListView().addHeaderView(getHeader());
		}
		getListView().setAdapter(
				new UserDetailGridAdapter(new NewWallPaper().getWallpapers(), this));
		// Without a count from setTag the label stays hidden until a refresh sets it from the
		// server total.
		if (tagNums != null) {
			getTagNum()
					.setText(
							tagNums + getString(R.string.posts));
		} else {
			getTagNum().setVisibility(View.GONE);
		}
		getBaseView().findViewById(R.id.titlebar).setOnClickListener(
				titlebarListener);
		return getBaseView();
	}

	@Override
	public void onStart() {
		// hiddenTabs decides whether this screen replaces the activity's tab bar with its own
		// camera button.
		if(hiddenBottonBar) {
			MainActivity.main.setTabWidgetVisibility(View.GONE);
			getCamera().setVisibility(View.VISIBLE);
		}else {
			MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
			getCamera().setVisibility(View.GONE);
		}
		
		getBack().setOnClickListener(backListener);

		getListButton().setOnClickListener(listener);
		getGridButton().setOnClickListener(listener);
		getTitleLowCase().setText("#"+tag.toLowerCase());
		getTitle().setText("#" + tag.toUpperCase());
		getRefresh().setOnClickListener(refreshListener);
		// Simulating a grid click forces grid mode on every start, whatever tab was shown before.
		listener.onClick(getGridButton());
		getListView().setOnScrollListener(this);
		getCamera().setOnClickListener(cameraClick);
		if(description!=null){
			getDescription().setText(description);
		}
		// Every start reloads the first page, so returning from another screen refreshes the
		// content.
		loadWallPaper(true);
		super.onStart();
	}
	private SimpleProxyView getCamera() {
		if(camera==null){
			camera=(SimpleProxyView) getBaseView().findViewById(R.id.camera);
		}
		return camera;
	}
	
	public void setDescription(String des){
		this.description=des;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	
	
	private View.OnClickListener titlebarListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Position 0 is the header, so this scrolls back to the top.
			getListView().setSelection(0);
		}

	};

	public void setTag(String tag, String num) {
		this.tag = tag;
		tagNums = num;
	}

	public void hiddenTabs(boolean hidden) {
		hiddenBottonBar = hidden;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// While hidden, the tab bar is restored for whatever is shown instead; when shown again,
		// it follows hiddenBottonBar.
		if (hidden) {
			MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
		} else if (hiddenBottonBar) {
			MainActivity.main.setTabWidgetVisibility(View.GONE);
		} else {
			MainActivity.main.setTabWidgetVisibility(View.VISIBLE);
		}
		super.onHiddenChanged(hidden);
	}

	public TextView getTagNum() {
		if (tagNum == null) {
			tagNum = (TextView) getBaseView().findViewById(R.id.tagNum);
		}
		return tagNum;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == getListButton()) {
				curTab = 1;
				getListButton().setBackgroundResource(R.drawable.list_s);
				getGridButton().setBackgroundResource(
						R.drawable.viewmode_grid);
				// Adapters are rebuilt from newWallpaper's list on each switch. Before the first
				// response newWallpaper is null, and the current field, possibly null, is set as
				// it is.
				if (newWallpaper != null)
					listAdapter = new FeedAdapter(getActivity(), getListView(),
							TagDetailFragment.this, newWallpaper.getWallpapers());
				getListView().setAdapter(listAdapter);
			} else if (v == getGridButton()) {
				curTab = 0;
				getListButton()
						.setBackgroundResource(R.drawable.viewmode_list);
				getGridButton().setBackgroundResource(R.drawable.gridselector);
				if (newWallpaper != null) {
					gridAdapter =new UserDetailGridAdapter(newWallpaper.getWallpapers(),
						TagDetailFragment.this);
				}
				getListView().setAdapter(gridAdapter);
			}

		}

	};

	private View.OnClickListener cameraClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Posting is refused while XMLOperation is not on its main host.
			if (!XMLOperation.isMainHost()) {
				Util.showToast(getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
				return;
			}
			// The count of FeedActivity's feedFragment postWallpapers is capped: at 7 or more a
			// drafts-full toast is shown and no dialog opens.
			if (FeedActivity.feedFragment.postWallpapers != null
					&& FeedActivity.feedFragment.postWallpapers.size() >= 7) {
				Toast.makeText(getActivity(), R.string.drafts_is_full,
						Toast.LENGTH_SHORT).show();
				return;
			}
			final ItemDialogBuilder itemDialog = new ItemDialogBuilder(
					getActivity());
			itemDialog.setItems(items, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = null;
					switch (position) {
					case 0:
						WelcomeActivity.mTracker.sendView("newpost_camera");
						intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the photo to a fixed cache file; onActivityResult
						// falls back to that same file when the result carries no data URI.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								android.net.Uri.fromFile(new java.io.File(Dir.getCacheDir(), "zoomFile")));
						break;
					case 1:
						WelcomeActivity.mTracker
								.sendView("newpost_gallery");
						intent = new Intent(
								Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						break;
					case 2:
						intent = new Intent(
								getActivity(),
								DIY_OnlineActivity.class);
						intent.putExtra("tag", tag);
						WelcomeActivity.mTracker
								.sendView("newpost_diy");
						break;
					}
					// Cancel leaves intent null, so only the dialog is dismissed. Request code 1
					// is the one onActivityResult checks.
					if (intent != null) {
						startActivityForResult(intent, 1);
					}
					itemDialog.create().dismiss();

				}

			});
			itemDialog.create().show();

		}

	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();

		}

	};

	private View.OnClickListener refreshListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadWallPaper(true);
		}

	};

	public View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_tagdetail, null);
		}
		return baseView;
	}

	public TextView getTitleLowCase() {
		if(titleLowcase==null){
			titleLowcase=(TextView) getBaseView().findViewById(R.id.titlelowcase);
		}
		return titleLowcase;
	}
	
	private FeedstateRefersh getFeedstateRefresh() {
		if(feedstateRefresh == null) {
			feedstateRefresh = new FeedstateRefersh(getActivity());
			feedstateRefresh.setRefreshListener(mRefreshListener);
		}
		return feedstateRefresh;
	}
	
	public TextView getTitle() {
		if (title == null) {
			title = (TextView) getBaseView().findViewById(R.id.title);
		}
		return title;
	}

	public Button getGridButton() {
		if (gridButton == null) {
			gridButton = (Button) getBaseView().findViewById(R.id.grid);
		}
		return gridButton;
	}
	private TextView getDescription(){
		if(tv_description==null){
			tv_description=(TextView) getBaseView().findViewById(R.id.description);
		}
		return tv_description;
	}
	public Button getListButton() {
		if (listButton == null) {
			listButton = (Button) getBaseView().findViewById(R.id.list);
		}
		return listButton;
	}

	public ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	public RefreshButton getRefresh() {
		if(refresh == null) {
			refresh = (RefreshButton) getBaseView().findViewById(R.id.refresh);
		}
		return refresh;
	}

	public ListView getListView() {
		if (listView == null) {
			listView = (ListView) getBaseView().findViewById(R.id.listView);
			// The footer is added only once, on first lookup, so it is in place before the first
			// setAdapter in onCreateView. It wraps the FeedstateRefersh view, whose showSpinner
			// and showRefresh are toggled around each load.
			FrameLayout mFrameLayout = new FrameLayout(getActivity());
			mFrameLayout.addView(getFeedstateRefresh());
			listView.addFooterView(mFrameLayout);
		}
		return listView;
	}

	private View getHeader() {
		if (header == null) {
			header = LayoutInflater.from(getActivity()).inflate(
					R.layout.tagdetailhead, null);
		}
		return header;
	}

	
	// id of the last loaded wallpaper, taken from whichever adapter holds more items
	private String lastId() {
		if(gridAdapter == null && listAdapter == null) {
			return "";
		}
		
		if(gridAdapter == null) {
			return listAdapter.getWallpapers().size() > 0 ? listAdapter.getWallpapers().get(listAdapter.getWallpapers().size() - 1).getId() : "";
		}
		
		if(listAdapter == null) {
			return gridAdapter.getWallpapers().size() == 0 ? "" : gridAdapter.getWallpapers().get(gridAdapter.getWallpapers().size() - 1).getId();
		}
		
		// Adapters can differ in length after tab switches, so the longer one is used. With 30
		// grid items and 15 list items the grid's last id is returned; equal sizes fall to the
		// list adapter.
		if(gridAdapter.getWallpapers().size() > listAdapter.getWallpapers().size()) {
			return gridAdapter.getWallpapers().get(gridAdapter.getWallpapers().size() - 1).getId();
		}
		
		if(gridAdapter.getWallpapers().size() <= listAdapter.getWallpapers().size()) {
			return listAdapter.getWallpapers().get(listAdapter.getWallpapers().size() - 1).getId();
		}
		
		
		return "";
	}
	
	public void loadWallPaper(final boolean refresh) {
		// The footer spinner and the refresh button's next view mark the load, and the callback
		// reverts both.
		getFeedstateRefresh().showSpinner();
		String lastId;
		if (refresh) {
			page = 1;
			lastId = "";
		} else {
			// paging goes by the last loaded id, not by page number
			page = 1;
			lastId = lastId();
		}
		this.refresh.showNext();
		isLoad = true;

		XMLOperation.getInstance().searchWallPaperByTag("1",tag, "", page + "",
				"15", lastId, new XMLOperation.getNewWallPaperCallBack() {

					@Override
					public void getWallPaper(NewWallPaper newWallpaper) {
						TagDetailFragment.this.refresh.showPrevious();
						getFeedstateRefresh().showRefresh();
						// isLoad is cleared before the early return, so a failed or late response
						// still lets onScroll request again.
						isLoad = false;
						if (newWallpaper == null || !isAdded()
								|| newWallpaper.getNum() == null) {
							return;
						}
						totalCount = Integer.parseInt(newWallpaper.getNum());	
						// A refresh replaces the stored result and drops both adapters, so the
						// branch below builds a fresh adapter for the current tab from this page.
						// Later pages are appended to the existing adapter instead.
						if (refresh) {
							TagDetailFragment.this.newWallpaper = newWallpaper;
							listAdapter = null;
							gridAdapter = null;
							getTagNum().setText(
									Integer.parseInt(newWallpaper.getNum())
											+ getString(R.string.posts));
							getTagNum().setVisibility(View.VISIBLE);
						}
						if (curTab == 1) {
							if (listAdapter == null) {
								listAdapter = new FeedAdapter(getActivity(),
										getListView(),
										TagDetailFragment.this, TagDetailFragment.this.newWallpaper.getWallpapers());
								getListView().setAdapter(listAdapter);
							} else {
								listAdapter.addWallPaper(newWallpaper.getWallpapers());
							}
						} else {
							if (gridAdapter == null) {
								gridAdapter = new UserDetailGridAdapter(
										newWallpaper.getWallpapers(),
										TagDetailFragment.this);
								getListView().setAdapter(gridAdapter);
							} else {
								gridAdapter.addWallPaper(newWallpaper.getWallpapers());
							}
						}
					}
				});
	}
	
	/**
	 * The footer's refresh control asks for the next page, not a full reload.
	 */
	private FeedstateRefersh.RefreshListener mRefreshListener = new FeedstateRefersh.RefreshListener() {

		
		@Override
		public void refresh() {
			loadWallPaper(false);
			
		}
	};
	
	
	/**
	 * The loaded count is the larger adapter's size, matching the rule in lastId, or 0 before any
	 * adapter exists.
	 */
	private int getCurrentCount() {
		if(listAdapter == null && gridAdapter == null) {
			return 0;
		}
		
		if(listAdapter == null) {
			return gridAdapter.getWallpapers().size();
		}
		
		if(gridAdapter == null) {
			return listAdapter.getWallpapers().size();
		}
		
		return gridAdapter.getWallpapers().size() > listAdapter.getWallpapers().size() ? gridAdapter.getWallpapers().size() : listAdapter.getWallpapers().size();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing happens until a first refresh has stored newWallpaper, and never while a request
		// runs.
		if (newWallpaper != null && !isLoad) {
			int count = getCurrentCount();
			// Once the loaded count reaches the server total, the footer is hidden and no more
			// pages are requested.
			if (count >= totalCount) {
				getFeedstateRefresh().setVisibility(View.GONE);
			} else {
				getFeedstateRefresh().setVisibility(View.VISIBLE);
				// Loads the next page when fewer than 2 rows lie below the visible window;
				// totalItemCount counts the header and footer too. Example: totalItemCount 17,
				// firstVisibleItem 10 and visibleItemCount 6 give 17 - 16 = 1, so a load starts.
				if (totalItemCount - (firstVisibleItem + visibleItemCount) < 2) {
					loadWallPaper(false);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
			File file;
			// A result with no data URI is treated as the camera case, which wrote to the cache
			// file named in the capture intent.
			if (data == null || data.getData() == null) {
				file = new File(Dir.getCacheDir(), "zoomFile");
			} else {
				String path = Util.getPathByUri(getActivity(),
						data.getData());
				// A URI that Util cannot turn into a path is dropped without opening the crop
				// screen.
				if (path == null) {
					return;
				} else {
					file = new File(path);
				}
			}
			Intent intent = new Intent(getActivity(),
					CropActivity.class);
			intent.putExtra("tag", tag);
			intent.putExtra("file", file.toString());
			startActivity(intent);
		}
	}

}
