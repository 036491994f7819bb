/*
 * Lists the users who liked a wallpaper, fetched through XMLOperation by the wallpaper's id.
 * setData must supply the wallpaper before onCreateView runs. onCreateView starts the request,
 * wires the title bar, starts the spinner and returns the cached layout. The callback shows the
 * switcher's second child and fills the list with a LikedAdapter, or with a no-user header when
 * the result is null or empty. Tapping a user opens their profile, and update adjusts the
 * following counter on the UserDetailFragment passed to setUserDetailFragment.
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

import com.peltevio.crossfit.adapter.LikedAdapter;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.UserInfo;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;

import java.util.List;

public class LikeFragment extends Fragment {

	private WallPaper wallpaper;

	private UserDetailFragment mUserDetailFragment;

	private View baseView;

	private ImageView spinner;

	private ViewSwitcher viewSwitcher;

	private TextView emptyView;

	private TextView title;

	private ImageView back;

	private LikedAdapter adapter;

	private ListView listView;

	/**
	 * Tapping the title bar scrolls the list back to its first row.
	 */
	private View.OnClickListener titlebarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getListView().setSelection(0);
		}
	};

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
			// Reached only past the headers. In the empty case the only row is the header at
			// position 0, and since 0 is less than 1 the listener returns above, so the null
			// adapter is never read.
			UserInfo user = adapter.getUsers().get(position);
			Util.addUserInfoFragment(user.getUserName(), LikeFragment.this);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// wallpaper comes from setData; if that call was skipped, wallpaper is null and getId
		// throws NullPointerException.
		XMLOperation.getInstance().getLiked(wallpaper.getId(), "1", "120", new XMLOperation.getAttentionCallBack() {

			@Override
			public void getAttention(List<UserInfo> users) {
				getViewSwitcher().setDisplayedChild(1);
				// Null and empty results are handled alike: the no-user text becomes a header and
				// setAdapter receives null, so the list holds only that header.
				if (users == null || users.size() == 0) {
					getListView().addHeaderView(getEmptyView());
					getListView().setAdapter(null);
				} else {
					adapter = new LikedAdapter(LikeFragment.this, users);
					getListView().setAdapter(adapter);
				}
			}
			
		});
		getBaseView().findViewById(R.id.titlebar).setOnClickListener(titlebarListener);
		startSpinner();
		return getBaseView();
	}

	public void setData(WallPaper wallpaper) {
		this.wallpaper = wallpaper;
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
	 * Parses the following counter and writes it back changed by one: "5" becomes "6" for true or
	 * "4" for false. It needs setUserDetailFragment to have been called first.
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

	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_liked, null);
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
	 * Each call reapplies the selector and the item listener; the list itself is looked up only
	 * once.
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

	private void startSpinner() {
		if (spinner == null) {
			spinner = (ImageView) getBaseView().findViewById(
					R.id.feedstatespinner);
		}
		// The spinner drawable must be an AnimationDrawable, or this cast throws.
		AnimationDrawable ad = (AnimationDrawable) spinner.getDrawable();
		ad.start();
	}

	/**
	 * Inflated once; the centred no-user text is reapplied on each call.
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
