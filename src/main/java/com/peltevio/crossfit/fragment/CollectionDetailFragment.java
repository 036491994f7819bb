/*
 * Shows one wallpaper collection as a header (cover, creator, counts and a subscribe or edit
 * control) above a list view that pages the collection's wallpapers through either a grid or a
 * list adapter. onCreateView wires the lazily found views to their listeners and selects grid
 * mode. It then calls refreshCollectionInfo, which asks XMLOperation for the collection details
 * and the first page, and both answers arrive in callbacks. Later pages come from the scroll
 * listener or the footer refresh control; isLoad, totalCount and getLastId decide when to fetch
 * and from where. setCollection must run before the view is created, because onCreateView
 * dereferences the collection at once.
 */
package com.peltevio.crossfit.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.adapter.FeedAdapter;
import com.peltevio.crossfit.adapter.UserDetailCollectionAdapter;
import com.peltevio.crossfit.adapter.UserDetailGridAdapter;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.CFListView;
import com.peltevio.crossfit.widget.DialogBuilder;
import com.peltevio.crossfit.widget.FeedstateRefersh;
import com.peltevio.crossfit.widget.GridLongClickDialog;
import com.peltevio.crossfit.widget.ItemDialogBuilder;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.ResponseCode;
import com.peltevio.model.Subscribe;
import com.peltevio.model.User;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.GetCollectionCallback;
import com.peltevio.pwhttp.XMLOperation.SuccessfulCallback;
import com.peltevio.pwhttp.XMLOperation.getNewWallPaperCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CollectionDetailFragment extends Fragment {

	/**
	 * Creator avatar options, built in onCreateView from the anonymous-user drawable.
	 */
	private DisplayImageOptions options;
	/**
	 * Cover image options, built in onCreateView from the collection_default drawable and also
	 * used by the full-screen cover dialog.
	 */
	private DisplayImageOptions corverOptions;
	private ImageView back;
	private ImageView head;
	private ImageView more;

	/**
	 * Inflated lazily with no parent and added to the list as its header view in onCreateView.
	 */
	private View header;

	private ImageView pic;
	private TextView title;
	private TextView name;
	private TextView userName;
	private TextView likedNum;
	private TextView commentNum;
	private TextView wallpaperNum;
	private TextView editprofile;
	private Button listButton;
	private Button gridButton;
	private Button subscribe;
	private Button edit;
	private Button enable;
	private View baseView;
	private CFListView listView;
	/**
	 * The latest full wallpaper list. refreshWallpaper and setAdapter replace it, addWallpaper and
	 * removeWallpaper edit it in place, and each mode switch builds a new adapter around it.
	 */
	private List<WallPaper> wallpaper = new ArrayList<WallPaper>();;
	private FeedAdapter listAdapter;
	/**
	 * Server-reported number of wallpapers in the collection, parsed from each non-empty page and
	 * adjusted by addWallpaper and removeWallpaper. The scroll listener stops paging once the
	 * adapters hold this many.
	 */
	private int totalCount = 0;
	/**
	 * True from the moment a page request is sent until its callback runs.
	 */
	private boolean isLoad = false;
	/**
	 * Page size sent to listCollectionWallpaper as a string.
	 */
	private String num = "15";
	private FeedstateRefersh feedstateRefresh;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts at 0; onCreateView's simulated grid tap keeps it there until the list button is
	 * pressed.
	 */
	private int curTab = 0;
	private UserDetailGridAdapter gridAdapter;
	private Collection collection;
	/**
	 * The raw object first given to setCollection, which may be a Subscribe rather than a
	 * Collection. It is what mCollectionAdapter receives in addCollections and removeCollections.
	 */
	private Object object;
	private PopularFragment mPopularFragment;
	/**
	 * Monitor for loadWallPaper's request setup; the response callback runs later, outside the
	 * block.
	 */
	private Object lock = new Object();
	private boolean hideBack;
	private boolean showSearch, showMenu;
	private View btn_wallpapers, btn_liked, btn_comment;
	private View checkUser;

	private ImageView search;
	/**
	 * Optional adapter of a collection list. It is notified by refreshData and updated on
	 * subscribe, unsubscribe and delete.
	 */
	private UserDetailCollectionAdapter mCollectionAdapter;

	public void setCollectionAdapter(UserDetailCollectionAdapter adapter) {
		this.mCollectionAdapter = adapter;
	}

	/**
	 * Each view getter below finds its view in the base layout on first call and caches it;
	 * through getBaseView, the first of them also inflates that layout.
	 */
	public ImageView getSearch() {
		if (search == null) {
			search = (ImageView) getBaseView().findViewById(R.id.search);
		}
		return search;
	}

	public View getCheckUser() {
		if (checkUser == null) {
			checkUser = getBaseView().findViewById(R.id.checkUser);
		}
		return checkUser;
	}

	/**
	 * A Collection is used as is and a Subscribe is converted with createCollection. The first
	 * call stores the result and the raw object. Later calls copy the fields into the instance
	 * already held, so references to it handed to child fragments see the new values, and object
	 * keeps its first value. On copy, comment and like counts pass through Util.convertNum while
	 * the wallpaper count is copied unchanged.
	 */
	public void setCollection(Object object) {
		if (object != null) {
			Collection collection = null;
			if (object instanceof Collection) {
				collection = (Collection) object;
			} else if (object instanceof Subscribe) {
				collection = ((Subscribe) object).createCollection();
			}
			if (this.collection == null) {
				this.collection = collection;
				this.object = object;
			} else {
				this.collection
						.setCommentNum(Util.convertNum(collection.getCommentNum()));
				this.collection.setCreatorAvatar(collection.getCreatorAvatar());
				this.collection.setCreatorId(collection.getCreatorId());
				this.collection.setCreatorName(collection.getCreatorName());
				this.collection.setCreatorUserName(collection
						.getCreatorUserName());
				this.collection.setDecription(collection.getDecription());
				this.collection.setHasLike(collection.getHasLike());
				this.collection.setId(collection.getId());
				this.collection.setImage(collection.getImage());
				this.collection.setLikeNum(Util.convertNum(collection
						.getLikeNum()));
				this.collection.setTitle(collection.getTitle());
				this.collection.setUpdate(collection.getUpdate());
				this.collection.setWallpaperNum(collection.getWallpaperNum());

			}
		}
	}

	/**
	 * Footer control, created on first use; its refresh listener requests the next page.
	 */
	public FeedstateRefersh getFeedstateRefresh() {
		if (feedstateRefresh == null) {
			feedstateRefresh = new FeedstateRefersh(getActivity());
			feedstateRefresh.setRefreshListener(mRefreshListener);
		}
		return feedstateRefresh;
	}

	public void setFragment(PopularFragment fragment) {
		this.mPopularFragment = fragment;
	}

	public ImageView getMore() {
		if (more == null) {
			more = (ImageView) getBaseView().findViewById(R.id.more);

		}
		return more;
	}

	public View getHeader() {
		if (header == null) {
			header = LayoutInflater.from(getActivity()).inflate(
					R.layout.collectionsheader, null);
		}
		return header;
	}

	/**
	 * Null until grid mode has built an adapter.
	 */
	public UserDetailGridAdapter getGridadapter() {

		return gridAdapter;
	}

	private Button getEdit() {
		if (edit == null) {
			edit = (Button) getBaseView().findViewById(R.id.edit);
		}
		return edit;
	}

	private Button getEnable() {
		if (enable == null) {
			enable = (Button) getBaseView().findViewById(R.id.enable);
		}
		return enable;
	}

	public View getWallpaperBtn() {
		if (btn_wallpapers == null) {
			btn_wallpapers = getBaseView().findViewById(R.id.wallpapers);
		}
		return btn_wallpapers;
	}

	public View getLikeBtn() {
		if (btn_liked == null) {
			btn_liked = getBaseView().findViewById(R.id.liked);
		}
		return btn_liked;
	}

	public TextView getCommentNum() {
		if (commentNum == null) {
			commentNum = (TextView) getBaseView()
					.findViewById(R.id.commentcount);
		}
		return commentNum;
	}

	public TextView getEditprofile() {
		return editprofile;
	}

	public boolean isHideBack() {
		return hideBack;
	}

	public Button getSubscribe() {
		if (subscribe == null) {
			subscribe = (Button) getBaseView().findViewById(R.id.subscribe);
		}
		return subscribe;
	}

	public boolean isShowSearch() {
		return showSearch;
	}

	public boolean isShowMenu() {
		return showMenu;
	}

	public void setHideBack(boolean hideBack) {
		this.hideBack = hideBack;
	}

	public void setShowSearch(boolean showSearch) {
		this.showSearch = showSearch;
	}

	public void setShowMenu(boolean showMenu) {
		this.showMenu = showMenu;
	}

	public android.view.View.OnClickListener getBackListener() {
		return backListener;
	}

	public android.view.View.OnClickListener getEditOnClickListener() {
		return editOnClickListener;
	}

	/**
	 * Opens the subscriber list for this collection. Like the other child screens, it is added
	 * over the container and this fragment is hidden and put on the back stack, so Back shows this
	 * fragment again and onHiddenChanged refreshes the header.
	 */
	private OnClickListener likedListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SubscribeUserFragment suf = new SubscribeUserFragment();
			suf.setCollectionId(collection.getId());
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.container, suf).hide(CollectionDetailFragment.this)
					.addToBackStack(null).commit();

		}
	};

	/**
	 * Opens the comment screen and hands it the same collection instance held here.
	 */
	private OnClickListener commentListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CollectionCommentFragment cf = new CollectionCommentFragment();
			cf.setCollection(collection);
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.container, cf).hide(CollectionDetailFragment.this)
					.addToBackStack(null).commit();
		}
	};
	/**
	 * Shows the cover, title, description and update time in a full-screen dialog. A tap on the
	 * dialog's root layout, or outside it, dismisses it.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Dialog dialog = new Dialog(getActivity(),
					R.style.Dialog_Fullscreen);
			View layout = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_translucence, null);
			dialog.setContentView(layout);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			final TextView title = (TextView) dialog.findViewById(R.id.title);
			final TextView description = (TextView) dialog
					.findViewById(R.id.description);
			final TextView updateTime = (TextView) dialog
					.findViewById(R.id.lastestupdate);
			ImageView pic = (ImageView) dialog.findViewById(R.id.pic);
			pic.setScaleType(ScaleType.CENTER_CROP);
			title.setText(collection.getTitle());
			description.setText(collection.getDecription());
			updateTime.setText(collection.getUpdate());
			imageLoader.displayImage(collection.getImage(), pic, corverOptions);
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	/**
	 * With an empty session id the user is sent to WelcomeActivity instead. Otherwise a hasLike of
	 * "0" sends a subscribe flag of "1", and any other value sends "0" to unsubscribe.
	 */
	private OnClickListener subscribeListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			User user = XMLOperation.getInstance().getUser();
			if (user.getSessionId().equals("")) {
				Intent intent = new Intent(getActivity(), WelcomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				// The button stays disabled while the request is pending so a second tap cannot
				// send a duplicate; the callbacks enable it again.
				v.setEnabled(false);
				if (collection.getHasLike().equals("0")) {
					XMLOperation.getInstance().subscribeCollection(collection.getId(), "1", new SuccessfulCallback() {

						@Override
						public void onSuccess(boolean successful) {
							// On success the local state is flipped without refetching. The like
							// count string is parsed, bumped by one ("12" becomes "13") and
							// redrawn through refreshData.
							if (successful) {
								v.setEnabled(true);
								collection.setHasLike("1");
								getSubscribe().setText(R.string.subscrbing);
								getSubscribe().setBackgroundResource(R.drawable.button_large_green_bg);
								int likeNum = Integer.parseInt(collection.getLikeNum());
								likeNum++;
								collection.setLikeNum(String.valueOf(likeNum));
								refreshData();
								if (mCollectionAdapter != null) {
									mCollectionAdapter.addCollections(object);
								}
							}
						}

						@Override
						public void responeCode(ResponseCode code) {
							v.setEnabled(true);
							// A server message containing "Beyond the limit" means the
							// subscription cap was reached and gets its own toast before the
							// default response handling.
							if (code != null && code.getMessage().contains("Beyond the limit")) {
								Util.showToast(getActivity(), R.string.subscribed_collection_reached_the_maximum_number, Toast.LENGTH_SHORT);
							}
							super.responeCode(code);
						}
						
					});
				} else {
					XMLOperation.getInstance().subscribeCollection(collection.getId(), "0", new SuccessfulCallback() {

						@Override
						public void onSuccess(boolean successful) {
							// In the unsubscribe path the button is enabled again whatever the
							// outcome.
							v.setEnabled(true);
							if (successful) {
								collection.setHasLike("0");
								getSubscribe().setText(R.string.subscribe);
								getSubscribe().setBackgroundResource(R.drawable.profile_button_follow_large);
								int likeNum = Integer.parseInt(collection.getLikeNum());
								likeNum--;
								// String.valueOf receives the value already lowered by the line
								// above, so "13" is stored as "12".
								collection.setLikeNum(String.valueOf(likeNum--));
								refreshData();
								if (mCollectionAdapter != null) {
									mCollectionAdapter.removeCollections(object);
								}
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Opens the edit screen on the same collection instance; onHiddenChanged redraws the header
	 * when it closes.
	 */
	private OnClickListener editListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			EditCollectionFragment ecf = new EditCollectionFragment();
			ecf.setCollection(collection);
			getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, ecf).hide(CollectionDetailFragment.this)
					.addToBackStack(null).commit();

		}
	};
	/**
	 * Pops the top back-stack entry, returning to whatever this fragment was added over.
	 */
	private OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();

		}
	};

	/**
	 * Opens a GridLongClickDialog for the wallpaper at the pressed position of the grid adapter's
	 * list, and consumes the press.
	 */
	private OnItemLongClickListener gridViewOnItemLongClick = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			WallPaper wallpaper = gridAdapter.getWallpapers().get(
					position );
			new GridLongClickDialog(wallpaper, getActivity(),
					CollectionDetailFragment.this);
			return true;
		}
	};

	/**
	 * Shows the standby-host toast when XMLOperation is not on its main host, then returns; it is
	 * exposed through getEditOnClickListener.
	 */
	private OnClickListener editOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!XMLOperation.isMainHost()) {
				Util.showToast(getActivity(), R.string.standby_host_,
						Toast.LENGTH_SHORT);
				return;
			}
		}
	};

	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// isLoad is set when a request starts and cleared in its callback, so scrolling never
			// stacks a second page request on one in flight. Once the wallpapers held reach
			// totalCount, the footer spinner is hidden and nothing more is fetched.
			if (!isLoad) {
				if (getCurWallpaperCount() >= totalCount) {
					getFeedstateRefresh().setVisibility(View.GONE);
				} else {
					getFeedstateRefresh().setVisibility(View.VISIBLE);
					// Loads when fewer than two items remain past the visible window. For example,
					// a totalItemCount of 20 with item 12 first and 7 visible leaves 1, so the
					// next page is requested.
					if (totalItemCount - (firstVisibleItem + visibleItemCount) < 2) {
						loadWallPaper(collection.getId(), false);
					}
				}
			}
		}
	};

	/**
	 * Offers deletion only when the current user created the collection; refreshCollectionInfo
	 * enables the More button only in that case.
	 */
	private OnClickListener moreOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isOwn()) {
				final ItemDialogBuilder idb = new ItemDialogBuilder(getActivity());
				String[] items = new String[1];
				items[0] = getString(R.string.delete_collection);
				idb.setItems(items, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						idb.create().dismiss();
						XMLOperation.getInstance().removeCollection(collection.getId(),
								new SuccessfulCallback() {

									@Override
									public void onSuccess(boolean successful) {
										// After a successful delete this screen is popped and the
										// collection is dropped from the popular list and the
										// collection adapter, when those are set.
										if (successful) {
											getActivity().getSupportFragmentManager().popBackStack();
											if (mPopularFragment != null) {
												mPopularFragment.removeCollection(collection);
											}
											if (mCollectionAdapter != null) {
												mCollectionAdapter.removeCollections(object);
											}
										}
									}
								});

					}
				});
				idb.create().show();
			}
		}
	};

	/**
	 * A tap on the footer refresh control appends the next page; it does nothing until a
	 * collection has been set.
	 */
	private FeedstateRefersh.RefreshListener mRefreshListener = new FeedstateRefersh.RefreshListener() {

		@Override
		public void refresh() {
			if (collection != null) {
				loadWallPaper(collection.getId(), false);
			}
		}
	};

	/**
	 * For the collection's creator, a long press opens a one-item menu whose choice leads to the
	 * confirmation in removeCollection. It returns false after showing that menu and true for
	 * other users.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			if (isOwn()) {
				final ItemDialogBuilder itemDialogBuilder = new ItemDialogBuilder(getActivity());
				String[] items = new String[1];
				items[0] = getString(R.string.remove_from_collection);
				itemDialogBuilder.setItems(items, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int itemPosition, long id) {
						itemDialogBuilder.create().dismiss();
						// The captured position indexes the wallpaper field, the list the grid
						// adapter was built around.
						WallPaper w = wallpaper.get(position);
						removeCollection(w);
					}
				});
				itemDialogBuilder.create().show();
				return false;
			}
			return true;
		}
	};

	/**
	 * Opens the creator's profile by user name.
	 */
	private OnClickListener checkUserListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UserDetailFragment udf = new UserDetailFragment();
			udf.setUserName(collection.getCreatorUserName());
			getActivity().getSupportFragmentManager().beginTransaction()
					.add(R.id.container, udf).addToBackStack(null).hide(CollectionDetailFragment.this).commit();
		}
	};

	/**
	 * Each mode switch builds a new adapter around the wallpaper field and sets it on the same
	 * list view. The other mode's adapter field keeps its previous instance, and
	 * getCurWallpaperCount and getLastId still read it.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == getListButton()) {
				// Records a tracker page view named after the selected mode.
				WelcomeActivity.mTracker.sendView("userpage_list");
				curTab = 1;
				getListButton().setBackgroundResource(R.drawable.list_s);
				getGridButton().setBackgroundResource(
						R.drawable.viewmode_grid);
				if (wallpaper != null) {
					listAdapter = new FeedAdapter(getActivity(),
							getListView(), CollectionDetailFragment.this, wallpaper);
					getListView().setAdapter(listAdapter);

				}
			} else if (v == getGridButton()) {
				WelcomeActivity.mTracker.sendView("userpage_grid");
				curTab = 0;
				getListButton().setBackgroundResource(R.drawable.viewmode_list);
				getGridButton().setBackgroundResource(R.drawable.gridselector);
				if (wallpaper != null) {
					gridAdapter = new UserDetailGridAdapter(wallpaper, CollectionDetailFragment.this);
					getListView().setAdapter(gridAdapter);
					gridAdapter.setOnItemLongClickListener(itemLongClickListener);
					gridAdapter.setOnItemClickListener(itemClickListener);
				}
			}
		}
	};

	/**
	 * Opens the tapped wallpaper, tagged "detailWallPaper", and gives it a reference back to this
	 * fragment. The transaction only runs at commit, so setting its data after add still comes
	 * before the new fragment starts.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			WallPaper wallPaper = gridAdapter.getWallpapers().get(
					position);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			DetailPaperFragment cf = new DetailPaperFragment();
			transaction.add(R.id.container, cf, "detailWallPaper");
			cf.setWallPaper(wallPaper);
			cf.setCollectionDetailFragment( CollectionDetailFragment.this);
			transaction.hide(CollectionDetailFragment.this).addToBackStack(null);
			transaction.commit();
		}
	};

	/**
	 * Header and footer are added before any adapter is set, because older ListView versions
	 * reject addHeaderView after setAdapter. Views are wired before the grid tap and the info
	 * request, since the callbacks read them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		corverOptions = Util.createOption(R.drawable.collection_default,
				R.drawable.collection_default, R.drawable.collection_default);
		getListView().addHeaderView(getHeader());
		FrameLayout fl = new FrameLayout(getActivity());
		fl.addView(getFeedstateRefresh());
		getListView().addFooterView(fl);
		options = Util.createOption(R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user);
		getBack().setOnClickListener(backListener);
		getListButton().setOnClickListener(listener);
		getGridButton().setOnClickListener(listener);
		// A simulated grid tap sets curTab to 0, styles both buttons and installs the first grid
		// adapter around the current wallpaper list.
		listener.onClick(getGridButton());
		refreshCollectionInfo();
		getSubscribe().setOnClickListener(subscribeListener);
		getEdit().setOnClickListener(editListener);
		getLikeBtn().setOnClickListener(likedListener);
		getCommentBtn().setOnClickListener(commentListener);
		getPic().setOnClickListener(imageClickListener);
		getMore().setOnClickListener(moreOnClickListener);
		getCheckUser().setOnClickListener(checkUserListener);
		
		// More stays disabled until refreshCollectionInfo finds that the current user owns the
		// collection.
		getMore().setEnabled(false);

		// Returns the cached base view, the same instance the lazy getters search.
		return getBaseView();
	}

	@Override
	public void onResume() {
		// Redraws both adapters so wallpapers added or removed through addWallpaper and
		// removeWallpaper while this was in the background appear.
		notifyWallpapers();
		super.onResume();
	}

	/**
	 * Shows the tab widget of the host. The cast requires the hosting activity's parent to be a
	 * MainActivity.
	 */
	@Override
	public void onStart() {
		((MainActivity) getActivity().getParent()).setTabWidgetVisibility(View.VISIBLE);
		super.onStart();
	}

	/**
	 * Ownership means the creator's user name equals the logged-in user's user name.
	 */
	private boolean isOwn() {
		return collection.getCreatorUserName().equals(
				XMLOperation.getInstance().getUser().getUserName());
	}
	

	private View getCommentBtn() {
		if (btn_comment == null) {
			btn_comment = getBaseView().findViewById(R.id.comment);
		}
		return btn_comment;
	}

	private TextView getWallpaperNum() {
		if (wallpaperNum == null) {
			wallpaperNum = (TextView) getBaseView().findViewById(
					R.id.wallpapercount);
		}
		return wallpaperNum;
	}

	private TextView getLikeNum() {
		if (likedNum == null) {
			likedNum = (TextView) getBaseView().findViewById(R.id.likecount);
		}
		return likedNum;
	}

	/**
	 * Inflated with no parent on first use. Every view getter goes through here, so each needs an
	 * attached activity.
	 */
	private View getBaseView() {

		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_collection, null);
		}
		return baseView;
	}
	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	private CFListView getListView() {
		if (listView == null) {
			listView = (CFListView) getBaseView().findViewById(R.id.listView);
		}
		return listView;
	}

	private ImageView getHead() {
		if (head == null) {
			head = (ImageView) getBaseView().findViewById(R.id.head);
		}
		return head;
	}

	private ImageView getPic() {
		if (pic == null) {
			pic = (ImageView) getBaseView().findViewById(R.id.pic);
		}
		return pic;
	}

	public TextView getTitle() {
		if (title == null) {
			title = (TextView) getBaseView().findViewById(R.id.title);
		}
		return title;
	}

	private Button getGridButton() {
		if (gridButton == null) {
			gridButton = (Button) getBaseView().findViewById(R.id.grid);
		}
		return gridButton;
	}

	private Button getListButton() {
		if (listButton == null) {
			listButton = (Button) getBaseView().findViewById(R.id.list);
		}
		return listButton;
	}

	public TextView getName() {
		if (name == null) {
			name = (TextView) getBaseView().findViewById(R.id.name);
		}
		return name;
	}

	public TextView getUserName() {
		if (userName == null) {
			userName = (TextView) getBaseView().findViewById(R.id.username);
		}
		return userName;
	}

	/**
	 * Used on a refresh load: the fetched page replaces the whole list and the current mode's
	 * adapter.
	 */
	private void refreshWallpaper(NewWallPaper newWallpaper) {
		wallpaper = newWallpaper.getWallpapers();
		setAdapter(newWallpaper.getWallpapers());
	}

	/**
	 * A new adapter is built on every call, so scroll and selection state of the previous adapter
	 * are dropped.
	 */
	private void setAdapter(List<WallPaper> wallpapers) {
		this.wallpaper = wallpapers;
		// curTab 1 is the list view and 0 is the grid. Only the grid adapter gets the long-click
		// and click listeners.
		if (curTab == 1) {
			listAdapter = new FeedAdapter(getActivity(), getListView(), this, wallpapers);
			getListView().setAdapter(listAdapter);
		} else {
			gridAdapter = new UserDetailGridAdapter( wallpapers, this);
			gridAdapter.setOnItemLongClickListener(itemLongClickListener);
			gridAdapter.setOnItemClickListener(itemClickListener);
			getListView().setAdapter(gridAdapter);
		}
	}

	/**
	 * The count of whichever existing adapter holds more, or 0 with neither. For example, a grid
	 * with 30 wallpapers and a list with 15 give 30.
	 */
	private int getCurWallpaperCount() {
		return gridAdapter == null && listAdapter == null ? 0 : gridAdapter == null ? listAdapter
				.getCount()
				: listAdapter == null ? gridAdapter.getWallpapers().size()
						: gridAdapter.getWallpapers().size() > listAdapter
								.getCount() ? gridAdapter.getWallpapers()
								.size() : listAdapter.getCount();
	}

	// Paging cursor: collection id of the last wallpaper held by the fuller adapter.
	private String getLastId() {
		// With equal sizes the list adapter's last item is used. An empty adapter, or none at all,
		// gives the same empty cursor a refresh sends.
		return gridAdapter == null && listAdapter == null ? "" : gridAdapter == null ? listAdapter
				.getWallpapers().size() > 0 ? listAdapter.getWallpapers()
				.get(listAdapter.getWallpapers().size() - 1).getCollectionNumId() : ""
				: listAdapter == null ? gridAdapter.getWallpapers().size() == 0 ? ""
						: gridAdapter.getWallpapers()
								.get(gridAdapter.getWallpapers().size() - 1).getCollectionNumId()
						: gridAdapter.getWallpapers().size() > listAdapter
								.getWallpapers().size() ? gridAdapter
								.getWallpapers()
								.get(gridAdapter.getWallpapers().size() - 1).getCollectionNumId()
								: gridAdapter.getWallpapers().size() < listAdapter
										.getWallpapers().size() ? listAdapter
										.getWallpapers()
										.get(listAdapter.getWallpapers().size() - 1).getCollectionNumId()
										: gridAdapter.getWallpapers().size() == listAdapter
												.getWallpapers().size() ? gridAdapter
												.getWallpapers().size() == 0 ? ""
												: listAdapter
														.getWallpapers()
														.get(listAdapter.getWallpapers().size() - 1).getCollectionNumId()
												: "";
	}

	/**
	 * Only redraws existing adapters; neither is created here.
	 */
	private void notifyWallpapers() {
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends a page to the current mode's adapter, or builds that adapter around the page if none
	 * exists yet. In grid mode the click listener is set again on each page.
	 */
	private void adapterAddWallpapers(List<WallPaper> wallpapers) {
		if (curTab == 1) {
			if (listAdapter == null) {
				listAdapter = new FeedAdapter(getActivity(), getListView(),  this, wallpapers);
				getListView().setAdapter(listAdapter);
			} else {
				listAdapter.addWallPaper(wallpapers);
			}
		} else {
			if (gridAdapter == null) {
				gridAdapter = new UserDetailGridAdapter(wallpapers, this);
				getListView().setAdapter(gridAdapter);
			} else {
				gridAdapter.addWallPaper(wallpapers);
			}
			gridAdapter.setOnItemClickListener(itemClickListener);
		}
	}

	/**
	 * refresh true sends an empty cursor and replaces the list. false sends getLastId() and appends
	 * the new page. The id sent is always collection.getId().
	 */
	public void loadWallPaper(String collectionId, final boolean refresh) {
		// Spinner, flag and request dispatch happen under the lock as one step.
		synchronized (lock) {
			getFeedstateRefresh().showSpinner();
			// Set before sending so the scroll listener skips paging until this request's callback
			// clears it.
			isLoad = true;
			XMLOperation.getInstance().listCollectionWallpaper( collection.getId(),
					"1", num, refresh ? "" : getLastId(),
					new getNewWallPaperCallBack() {

						@Override
						public void getWallPaper(
								final NewWallPaper newWallpaper) {
							// The spinner returns to the refresh control and isLoad is cleared on
							// every response, so after a null result a tap on the footer can try
							// again.
							getFeedstateRefresh().showRefresh();
							isLoad = false;
							if (newWallpaper != null
									&& newWallpaper.getWallpapers() != null) {
								// An empty page hides the footer; it does not attach the scroll
								// listener.
								if (newWallpaper.getWallpapers().size() == 0) {
									getFeedstateRefresh().setVisibility(
											View.GONE);
								} else {
									// Paging by scroll starts only once a non-empty page has
									// arrived.
									getListView().setOnScrollListener(
											scrollListener);
									// getNum must be a decimal integer string; anything else
									// throws NumberFormatException inside the callback.
									totalCount = Integer.parseInt(newWallpaper
											.getNum());
									if (refresh) {
										refreshWallpaper(newWallpaper);
									} else {
										adapterAddWallpapers(newWallpaper
												.getWallpapers());
									}
								}

							}
						}
					});
		}
	}
	
	/**
	 * Pushes the collection's counts, creator name, avatar, cover and title into the header. It
	 * then notifies mCollectionAdapter so a list that shows this collection picks up the new
	 * values.
	 */
	public void refreshData() {
		getWallpaperNum().setText(collection.getWallpaperNum());
		getLikeNum().setText(collection.getLikeNum());
		getCommentNum().setText(collection.getCommentNum());
		getUserName().setText(collection.getCreatorUserName());
		getName().setText(collection.getCreatorName());
		imageLoader.displayImage(collection.getCreatorAvatar(), getHead(),
				options);
		imageLoader.displayImage(collection.getImage(), getPic(), corverOptions);
		System.out.println("refreshData>>>" + collection.getImage());
		getTitle().setText(collection.getTitle());
		if (mCollectionAdapter != null) {
			mCollectionAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		// When shown again after a child screen is popped, it restores the tab widget and redraws
		// the header from the collection instance that child screens were given.
		if (!hidden) {
			((MainActivity) getActivity().getParent()).setTabWidgetVisibility(View.VISIBLE);
			refreshData();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Takes the first collection returned and stamps this fragment's id onto it before merging, so
	 * the id held never changes. The owner then sees Edit and an enabled More button; others see
	 * Subscribe styled by hasLike, where "1" means already subscribed.
	 */
	private void refreshCollectionInfo() {
		XMLOperation.getInstance().getCollectionInfo(collection.getId(), new GetCollectionCallback() {

			@Override
			public void getCollection(Collections collections) {
				if (collections != null) {
					// An empty result leaves the header and buttons as they were.
					if (collections.getCollections().size() != 0) {
						Collection c = collections.getCollections().get(0);
						c.setId(collection.getId());
						setCollection(c);
						refreshData();
						getEnable().setVisibility(View.GONE);
						
						if (isOwn()) {
							getEdit().setVisibility(View.VISIBLE);
							getMore().setEnabled(true);
						} else {
							getSubscribe().setVisibility(View.VISIBLE);
							getMore().setEnabled(false);
							if (collection
									.getHasLike().equals("1")) {
								getSubscribe().setText(R.string.subscrbing);
								getSubscribe().setBackgroundResource(R.drawable.button_large_green_bg);
							} else {
								getSubscribe().setText(R.string.subscribe);
								getSubscribe().setBackgroundResource(R.drawable.profile_button_follow_large);
							}
						}
					}
				}
			}
			
		});
		// The first page is requested at once, without waiting for the info response.
		loadWallPaper(collection.getId(), true);
	}

	/**
	 * A new wallpaper goes to the top and raises totalCount. One already present by equals is
	 * replaced in place, and the count is unchanged. Adapters are not notified here; onResume does
	 * that. With a null list nothing happens.
	 */
	public void addWallpaper(WallPaper wallpaper) {
		if (this.wallpaper != null) {
			if (!this.wallpaper.contains(wallpaper)) {
				this.wallpaper.add(0,wallpaper);
				totalCount++;
			} else {
				int index = this.wallpaper.indexOf(wallpaper);
				this.wallpaper.set(index,wallpaper);
			}
		}
	}

	/**
	 * Removes by equals, lowers totalCount and redraws both adapters. A non-empty header count is
	 * parsed and lowered by one ("8" becomes "7"), then redrawn.
	 */
	public void removeWallpaper(WallPaper wallpaper) {
		this.wallpaper.remove(wallpaper);
		totalCount--;
		if (listAdapter != null)
			listAdapter.notifyDataSetChanged();
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}

		if (!TextUtils.isEmpty(collection.getWallpaperNum())) {
			int wallpaperCount = Integer.parseInt(collection.getWallpaperNum());
			wallpaperCount--;
			collection.setWallpaperNum(String.valueOf(wallpaperCount));
			refreshData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Asks for confirmation, then sends addCollection with a "0" flag for this wallpaper and
	 * collection. Only a successful response removes the wallpaper locally. A null wallpaper shows
	 * nothing.
	 */
	private void removeCollection(final WallPaper wallpaper) {
		if (wallpaper != null) {
			final DialogBuilder dialogBuilder = new DialogBuilder(
					getActivity());
			dialogBuilder.setTitle(getString(R.string.delete_collection));
			dialogBuilder.setMessage(getString(R.string.delete_collection) + "?");
			dialogBuilder.setPositiveButton(getString(R.string.yes_i_am_sure),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogBuilder.create().dismiss();
							XMLOperation.getInstance().addCollection(
									wallpaper.getId(), "0",
									collection.getId(),
									new SuccessfulCallback() {

										@Override
										public void onSuccess(boolean successful) {
											if (successful) {
												removeWallpaper(wallpaper);
												dialogBuilder.create().dismiss();
											}
										}
									});
						}
					});
			dialogBuilder.setNegativeButton(getString(R.string.cancel), null);
			dialogBuilder.create().show();
		}
	}
}
