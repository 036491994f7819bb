/*
 * Shows the users subscribed to a collection. onCreateView starts the spinner animation, requests
 * the users through XMLOperation and returns the lazily inflated layout, and the callback fills
 * the list. Each view getter inflates or looks up its view once and caches it in a field, so later
 * calls return the same instance. Tapping a user opens that user's fragment through Util, and the
 * back image pops the back stack. setCollectionId must be called before the view is created,
 * because loadData reads collectionId at that point.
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

public class SubscribeUserFragment extends Fragment {

	private String collectionId;
	private FollowerAdapter adapter;
	private View baseView;
	private ListView listView;
	private ViewSwitcher viewSwitcher;
	private ImageView back;
	private TextView title;
	private ImageView spinner;
	private int totalNum;
	private TextView userEmptyView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The animation starts before the request so it runs while waiting; the callback later
		// shows the ViewSwitcher's second child.
		startSpinner();
		loadData();
		getTitle().setText(getString(R.string.subscribed).toUpperCase());
		return getBaseView();
	}
	
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
	
	@Override
	public void onStart() {
		getBack().setOnClickListener(backListener);
		super.onStart();
	}
	
	public void loadData() {
		 XMLOperation.getInstance().subscribeUser(collectionId,"1","100",new XMLOperation.getAttentionCallBack() {
				
				@Override
				public void getAttention(List<UserInfo> users) {
					// The reply can arrive after the fragment is detached, when inflating the
					// empty view would have no activity, so the result is dropped.
					if(!isAdded()) {
						return;
					}
					getViewSwitcher().setDisplayedChild(1);
					// A re-created view reloads into the same list, which may still hold the header.
					getListView().removeHeaderView(getEmptyView());
					if(users == null  || users.size() == 0) {
						// Before KitKat, a header has to be added before setAdapter. An empty
						// adapter is still set so the list is never left without one. The header
						// is not a user, so it takes no clicks.
						getListView().addHeaderView(getEmptyView(), null, false);
						adapter = new FollowerAdapter(SubscribeUserFragment.this, new ArrayList<UserInfo>(), false);
						getListView().setAdapter(adapter);
						return;
					}
				
					adapter = new FollowerAdapter(SubscribeUserFragment.this, users, false);
					getListView().setAdapter(adapter);
				}
			});
	}

	private View getBaseView() {
		if(baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_following, null);
		}
		return baseView;
	}
	
	private ViewSwitcher getViewSwitcher() {
		if(viewSwitcher == null) {
			viewSwitcher = (ViewSwitcher) getBaseView().findViewById(R.id.switcher);
		}
		return viewSwitcher;
	}
	
	private ListView getListView() {
		if(listView == null) {
			listView = (ListView) getBaseView().findViewById(R.id.listView);
		}
		// The selector and click listener are applied again on every call, not only on first
		// lookup; each set replaces the previous one.
		listView.setSelector(R.drawable.searchitemselector);
		listView.setOnItemClickListener(itemOnClickListener);
		return listView;
	}
	
	private AdapterView.OnItemClickListener itemOnClickListener = new AdapterView.OnItemClickListener() {
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the adapter's users directly. The empty-state header is added
			// only when there are no users and is not selectable, so it never shifts a real row.
			UserInfo user = adapter.getUsers().get(position);
			Util.addUserInfoFragment(user.getUserName(), SubscribeUserFragment.this);
			
		}
		
	};
	
	private ImageView getBack() {
		if(back == null) {
			back = (ImageView) getBaseView().findViewById(R.id.back);
		}
		return back;
	}
	
	private TextView getTitle() {
		if(title == null) {
			title = (TextView) getBaseView().findViewById(R.id.title);
		}
		return title;
	}
	
	private ImageView getSpinner() {
		if(spinner == null) {
			spinner = (ImageView) getBaseView().findViewById(R.id.feedstatespinner);
		}
		return spinner;
	}
	
	private void startSpinner() {
		AnimationDrawable animationDrawable = (AnimationDrawable) getSpinner().getDrawable();
		animationDrawable.start();
	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().getSupportFragmentManager().popBackStack();
			
		}
		
	};
	
	private TextView getEmptyView() {
		// Caching matters here: removeHeaderView in loadData only finds the header if it is the
		// same instance that was added.
		if(userEmptyView  == null) {
			userEmptyView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.textview, null);
		}
		userEmptyView.setGravity(Gravity.CENTER);
		userEmptyView.setText(R.string.no_user_subscription);
		return userEmptyView;
	}
}
