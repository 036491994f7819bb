/*
 * Shows a news screen with two tabs, Following and You, that share one ListView. A ViewSwitcher
 * swaps between the list and its other child depending on whether the attached adapter has rows.
 * Views come from one lazily inflated layout through getters that look each view up once and keep
 * it. Each tab fetches its data through XMLOperation's singleton callbacks and caches the
 * resulting adapter. The adapter is attached only if curTab still names that tab when the reply
 * arrives. On resume, a flag on the parent activity's intent can switch to You and open a detail
 * fragment described by a JSON payload; otherwise the stored tab is reselected, which refreshes
 * it.
 */
package com.peltevio.crossfit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.peltevio.crossfit.adapter.NewsFollowingAdapter;
import com.peltevio.crossfit.adapter.NewsYouAdapter;
import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.parser.Parer;
import com.peltevio.crossfit.widget.RefreshButton;
import com.peltevio.model.Activities;
import com.peltevio.model.Collection;
import com.peltevio.model.NewsModel;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.peltevio.pwhttp.XMLOperation.DyNamicCallBack;
import com.peltevio.pwhttp.XMLOperation.UserNewsCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class NewsFragment extends Fragment {
	/**
	 * Static, so the last You list outlives this instance and is shared by every NewsFragment;
	 * only a non-null refreshYou reply replaces it, and setYouAdapter reads it.
	 */
	public static List<NewsModel> newLists;
	private View baseView;
	private Button following;
	private Button you;
	/**
	 * 1 means Following and 2 means You; the fetch callbacks check it to decide whether their
	 * adapter may be shown.
	 */
	public int curTab = 1;
	public ListView mListView;
	private ViewSwitcher mViewSwitcher;
	private TextView mEmptyTextView;
	public NewsYouAdapter newsYouAdapter;
	private NewsFollowingAdapter followingadapter;
	private RefreshButton refreshButton;

	/**
	 * Like the getters below, it finds its view in getBaseView once and keeps it, so every getter
	 * refers to the single inflated layout.
	 */
	public RefreshButton getRefreshButton() {
		if (refreshButton == null)
			refreshButton = (RefreshButton) getBaseView().findViewById(R.id.refresh);
		return refreshButton;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getFollowing().setOnClickListener(followOnClickListener);
		getYou().setOnClickListener(followOnClickListener);
		// Builds the Following adapter from the cache file before any network call; it is attached
		// only when the Following tab is selected.
		readFollowing();
		getRefreshButton().setOnClickListener(refreshOnClickListener);
		getBaseView().findViewById(R.id.titlebar).setOnClickListener(titlebarListener);
		// getBaseView returns the same view on every call, so a recreated view reuses the earlier
		// hierarchy.
		return getBaseView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// The flag and the JSON payload are read from the parent activity's intent, not from this
		// fragment's own host.
		Intent intent = getActivity().getParent().getIntent();
		try {
			if (intent != null && intent.getBooleanExtra("INTENT_ENTER_TO_DETAIL", false)) {
				this.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// Clearing the flag and writing the intent back stops later resumes from reopening
				// the same detail page.
				intent.putExtra("INTENT_ENTER_TO_DETAIL", false);
				getActivity().getParent().setIntent(intent);
				if (intent != null && intent.getExtras() != null) {
					Bundle data = intent.getExtras();
					this.getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					// Switches to You first, so the news list is underneath once the detail
					// fragment is popped.
					followOnClickListener.onClick(getYou());
					String json = data.getString("extra_extra_custom_content");
					if (json != null) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							String type = jsonObject.getString("type");
							String userName = jsonObject.getString("username");
							String wid = jsonObject.getString("wid");
							// Types 1 and 2 open a paper by wid, type 3 opens a user by username,
							// and types 5 and 6 open a collection by wid; a wid of "0" or an empty
							// username opens nothing. Example:
							// {"type":"3","username":"x","wid":"0"} opens UserDetailFragment for
							// "x". If any of the three keys is absent, getString throws
							// JSONException and nothing opens.
							if (type.equals("1") && !wid.equals("0")) {
								DetailPaperFragment df = new DetailPaperFragment();
								df.setId(wid);
								// Added on top, with this fragment hidden and the step on the back
								// stack, so Back returns here.
								getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, df).addToBackStack(null)
										.hide(NewsFragment.this).commit();
							} else if (type.equals("2") && !wid.equals("0")) {
								DetailPaperFragment df = new DetailPaperFragment();
								df.setId(wid);
								getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, df).addToBackStack(null)
										.hide(NewsFragment.this).commit();
							} else if (type.equals("3") && !TextUtils.isEmpty(userName)) {
								UserDetailFragment udf = new UserDetailFragment();
								udf.setUserName(userName);
								getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, udf).addToBackStack(null)
										.hide(NewsFragment.this).commit();
							} else if (type.equals("4")) {
								// type 4 opens no detail page
							} else if (type.equals("5") && !wid.equals("0")) {
								CollectionDetailFragment cdf = new CollectionDetailFragment();
								Collection collection = new Collection();
								collection.setId(wid);
								cdf.setCollection(collection);
								getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, cdf).addToBackStack(null)
										.hide(NewsFragment.this).commit();
							} else if (type.equals("6") && !wid.equals("0")) {
								CollectionDetailFragment cdf = new CollectionDetailFragment();
								Collection collection = new Collection();
								collection.setId(wid);
								cdf.setCollection(collection);
								getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, cdf).hide(NewsFragment.this)
										.addToBackStack(null).commit();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Reselecting the stored tab re-runs its click handler, which refreshes it from the
			// network on every resume.
			if (curTab == 2) {
				getMainActivity().setNewsIconGone();
				followOnClickListener.onClick(getYou());
			} else if (curTab == 1) {
				followOnClickListener.onClick(getFollowing());
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	public ViewSwitcher getViewSwitcher() {
		if (mViewSwitcher == null) {
			mViewSwitcher = (ViewSwitcher) getBaseView().findViewById(R.id.viewSwitcher);
		}
		return mViewSwitcher;
	}

	private TextView getEmptyView() {
		if (mEmptyTextView == null) {
			mEmptyTextView = (TextView) this.getBaseView().findViewById(R.id.emptytext);
		}
		return mEmptyTextView;
	}

	private OnClickListener titlebarListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the title bar jumps the list back to its first row.
			getmListView().setSelection(0);
		}
	};

	public View getBaseView() {
		if (baseView == null) {
			// Inflated with a null parent, once per fragment instance.
			baseView = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_news, null);
		}
		return baseView;
	}

	public Button getFollowing() {
		if (following == null) {
			following = (Button) this.getBaseView().findViewById(R.id.following);
		}
		return following;
	}

	public Button getYou() {
		if (you == null) {
			you = (Button) this.getBaseView().findViewById(R.id.you);
		}
		return you;
	}

	public ListView getmListView() {
		if (mListView == null) {
			mListView = (ListView) getBaseView().findViewById(R.id.listView);
		}
		return mListView;
	}

	public MainActivity getMainActivity() {
		// Casts the host activity's parent, so the host must be nested inside a MainActivity;
		// otherwise the cast throws ClassCastException.
		return (MainActivity) this.getActivity().getParent();
	}

	public OnClickListener followOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starts on child 0; setAdapter moves to child 1 once an adapter with rows is
			// attached.
			getViewSwitcher().setDisplayedChild(0);
			if (v == getFollowing()) {
				WelcomeActivity.mTracker.sendView("activity_following");
				curTab = 1;
				getFollowing().setBackgroundResource(R.drawable.button_news_toggle_select);
				getYou().setBackgroundResource(R.drawable.button_news_toggle_default);
				// Shows cached Following data at once; refreshFollowing replaces it when the
				// network answers.
				if (followingadapter != null)
					setAdapter(followingadapter);
				refreshFollowing();
			} else if (v == getYou()) {
				refreshYou();
				// Opening You resets MainActivity's count and hides the news icon.
				MainActivity.main.initNum();
				getMainActivity().setNewsIconGone();
				WelcomeActivity.mTracker.sendView("activity_news");
				curTab = 2;
				getFollowing().setBackgroundResource(R.drawable.button_news_toggle_default);
				getYou().setBackgroundResource(R.drawable.button_news_toggle_select);
				// Shows the cached You list immediately if there is one.
				setYouAdapter();
			}
		}
	};
	private OnClickListener refreshOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (curTab == 1)
				refreshFollowing();
			else if (curTab == 2)
				refreshYou();
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again on the You tab, reselecting You refreshes the list and
		// hides the news icon.
		if (!hidden && this.curTab == 2)
			followOnClickListener.onClick(getYou());
		super.onHiddenChanged(hidden);
	}

	public void setYouAdapter() {
		// Example: with newLists null and no adapter yet, it fetches from the network. With
		// newLists null but an adapter already built, it reuses that adapter. With a non-empty
		// list, it builds a fresh adapter from it.
		if (newLists == null || newLists.size() == 0) {
			if (newsYouAdapter != null)
				setAdapter(newsYouAdapter);
			else
				refreshYou();
		} else {
			newsYouAdapter = new NewsYouAdapter(NewsFragment.this, newLists);
			setAdapter(newsYouAdapter);
		}
	}

	public void refreshFollowing() {
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().getDynamic(new DyNamicCallBack() {
			@Override
			public void dyNamicCallBack(Activities activities) {
				getRefreshButton().stopAnimation();
				// A null reply keeps the previous adapter. A reply is stored even while You is
				// showing, but attached only while curTab is 1, so a late reply cannot overwrite
				// the You list.
				if (activities != null) {
					followingadapter = new NewsFollowingAdapter(NewsFragment.this, activities);
					if (curTab == 1) {
						setAdapter(followingadapter);
					}
				}
			}
		});
	}

	public void refreshYou() {
		getRefreshButton().showAnimation();
		XMLOperation.getInstance().getUserNews(new UserNewsCallBack() {
			@Override
			public void userNewsCallBack(List<NewsModel> newsLists) {
				getRefreshButton().stopAnimation();
				if (newsLists != null) {
					// Stores the reply in the shared static list so setYouAdapter and other
					// instances can reuse it.
					newLists = newsLists;
					newsYouAdapter = new NewsYouAdapter(NewsFragment.this, newsLists);
					if (curTab == 2) {
						setAdapter(newsYouAdapter);
					}
				}
			}
		});
	}

	private void setAdapter(BaseAdapter adapter) {
		getmListView().setAdapter(adapter);
		// An empty adapter shows child 0 and one with rows shows child 1; for example, 0 items
		// gives child 0 and 3 items gives child 1.
		if (adapter.getCount() == 0) {
			getViewSwitcher().setDisplayedChild(0);
		} else {
			getViewSwitcher().setDisplayedChild(1);
		}
	}

	private void readFollowing() {
		FileInputStream fis;
		try {
			// The file name depends on the user; for example, user id 42 reads "following_42.xml"
			// from the cache directory. A missing file only prints a trace and leaves
			// followingadapter as it was.
			fis = new FileInputStream(new File(Dir.getCacheDir(), "following_" + XMLOperation.getInstance().getUser().getUserId() + ".xml"));
			try {
				Activities activities = Parer.ParserActivity.parser(fis);
				if (activities != null) {
					followingadapter = new NewsFollowingAdapter(NewsFragment.this, activities);
				}
			} finally {
				// Closed in finally, so a parse failure still releases the stream.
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
	public void onDestroy() {
		super.onDestroy();
	}

}
