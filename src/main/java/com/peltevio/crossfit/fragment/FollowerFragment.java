/*
 * Shows either the users a given user follows or the users who follow them, in a list fetched
 * through XMLOperation. setData supplies the user and the direction, and it must run before
 * onCreateView. onCreateView picks the title and request from that flag, starts the spinner and
 * returns the cached layout. When the callback delivers users, the ViewSwitcher moves to its
 * second child and a FollowerAdapter fills the list; an empty result also gets a no-user header.
 * Tapping a row opens that user's profile through Util, and update adjusts the following count on
 * the UserDetailFragment passed to setUserDetailFragment.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.peltevio.crossfit.adapter.FollowerAdapter;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.ArrayList;
import java.util.List;

public class FollowerFragment extends Fragment {
	
	/**
	 * Profile screen whose following counter update rewrites; null until setUserDetailFragment is
	 * called.
	 */
	private UserDetailFragment mUserDetailFragment;

	private View baseView;

	private ImageView spinner;

	private ViewSwitcher viewSwitcher;

	private TextView emptyView;

	private TextView title;

	private ImageView back;

	private FollowerAdapter adapter;

	private ListView listView;

	private UserInfo user;

	/**
	 * Chooses the request and title in onCreateView: true loads whom the user follows, false loads
	 * the user's followers.
	 */
	private boolean following;

	private int totalNum;

	/**
	 * Tapping the title bar scrolls the list back to its first row.
	 */
	private View.OnClickListener titlebarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getListView().setSelection(0);
		}
	};

	/**
	 * The back arrow pops this fragment off the activity's back stack.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
		}

	};

	private AdapterView.OnItemClickListener itemOnClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the profile of the tapped user by user name. The no-user header is no user.
			if (position < getListView().getHeaderViewsCount()) {
				return;
			}
			UserInfo user = adapter.getUsers().get(position);
			Util.addUserInfoFragment(user.getUserName(), FollowerFragment.this);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (following) {
			getTitle().setText(R.string.following);
			// user comes from setData; if that call was skipped, user is null and getUserid throws
			// NullPointerException.
			XMLOperation.getInstance().getFollowing(user.getUserid(), "1",
					"100", new XMLOperation.getAttentionCallBack() {

						@Override
						public void getAttention(List<UserInfo> users) {
							// Index 1 is the switcher's second child, shown as soon as any result
							// arrives, even a null one.
							getViewSwitcher().setDisplayedChild(1);
							if (users == null) {
								// A null result is treated like an empty one, so the adapter
								// always receives a list.
								users = new ArrayList<UserInfo>();
							}
							if (users.size() == 0) {
								// On a null or empty result, the message view is added as a header
								// before setAdapter, once: older ListView versions only accept
								// headers added before an adapter is set.
								if (getListView().getHeaderViewsCount() == 0)
									getListView().addHeaderView(getEmptyView());
								adapter = new FollowerAdapter(FollowerFragment.this, users, false);
								getListView().setAdapter(adapter);
							} else {
								adapter = new FollowerAdapter(FollowerFragment.this, users, false);
								getListView().setAdapter(adapter);
							}
						}
					});
		} else {
			getTitle().setText(R.string.followers);
			XMLOperation.getInstance().getFollowers(user.getUserid(), "1",
					"100", new XMLOperation.getAttentionCallBack() {

						@Override
						public void getAttention(List<UserInfo> users) {
							getViewSwitcher().setDisplayedChild(1);
							if (users == null) {
								users = new ArrayList<UserInfo>();
							}
							if (users.size() == 0) {
								if (getListView().getHeaderViewsCount() == 0)
									getListView().addHeaderView(getEmptyView());
								adapter = new FollowerAdapter(FollowerFragment.this, users, false);
								getListView().setAdapter(adapter);
							} else {
								adapter = new FollowerAdapter(FollowerFragment.this, users, false);
								getListView().setAdapter(adapter);
							}
						}
					});
		}
		// The title, list and switcher touched above all belong to the cached layout from
		// getBaseView, which is the view returned below.
		startSpinner();
		getBaseView().findViewById(R.id.titlebar).setOnClickListener(
				titlebarListener);
		return getBaseView();
	}

	/**
	 * Must be called before the view is created, since onCreateView reads user and following.
	 */
	public void setData(UserInfo user, boolean following, int totalNum) {
		this.user = user;
		this.following = following;
		this.totalNum = totalNum;
	}

	@Override
	public void onStart() {
		getBack().setOnClickListener(backListener);
		super.onStart();
	}

	public void setUserDetailFragment(UserDetailFragment userDetailFragment) {
		this.mUserDetailFragment = userDetailFragment;
	}

	public UserDetailFragment getUserDetailFragment() {
		return mUserDetailFragment;
	}

	/**
	 * Parses the profile's following counter and writes it back one higher or lower: "12" becomes
	 * "13" for true and "11" for false. Text that is not an integer makes Integer.valueOf throw
	 * NumberFormatException, and setUserDetailFragment must have been called first.
	 */
	public void update(boolean increase) {
		int followingNum = Integer.valueOf(mUserDetailFragment
				.getFollowing().getText().toString());
		String result = null;
		if (increase) {
			result = followingNum + 1 + "";
		} else {
			result = followingNum - 1 + "";
		}
		mUserDetailFragment.getFollowing().setText(
				result);
	}

	/**
	 * Inflated once without a parent and cached; every other getter looks up its view inside this
	 * layout.
	 */
	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_following, null);
		}
		return baseView;
	}

	private ViewSwitcher getViewSwitcher() {
		if (viewSwitcher == null) {
			viewSwitcher = (ViewSwitcher) getBaseView().findViewById(
					R.id.switcher);
		}
		return viewSwitcher;
	}

	/**
	 * Each call reapplies the selector and the item listener, so the first access from any path
	 * already wires the list.
	 */
	private ListView getListView() {
		if (listView == null) {
			listView = (ListView) getBaseView().findViewById(R.id.listView);
		}
		listView.setSelector(R.drawable.searchitemselector);
		listView.setOnItemClickListener(itemOnClickListener);
		return listView;
	}

	private ImageView getBack() {
		if (back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}

	private TextView getTitle() {
		if (title == null) {
			title = (TextView) getBaseView().findViewById(R.id.title);
		}
		return title;
	}

	/**
	 * Expects the spinner's drawable to be an AnimationDrawable; the cast throws
	 * ClassCastException otherwise.
	 */
	private void startSpinner() {
		if (spinner == null) {
			spinner = (ImageView) getBaseView().findViewById(
					R.id.feedstatespinner);
		}
		AnimationDrawable ad = (AnimationDrawable) spinner.getDrawable();
		ad.start();
	}

	/**
	 * Inflated once; the gravity and the no-user text are set again on each call.
	 */
	private TextView getEmptyView() {
		if (emptyView == null) {
			emptyView = (TextView) LayoutInflater.from(getActivity()).inflate(
					R.layout.textview, null);
		}
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.no_user);
		return emptyView;
	}

}
