/*
 * Binds a list of UserInfo to list rows, one row per user, showing the user name, the display name
 * and an avatar that the shared ImageLoader fetches asynchronously. getView either builds a
 * ViewHolder, which inflates the row layout and caches its child views, or reuses the holder
 * stored on a recycled row, then writes the user at that position into it. The adapter keeps the
 * caller's list by reference and reads its size and elements on every call.
 */
package com.peltevio.crossfit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.fragment.SearchFragment;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchUsersAdapter extends BaseAdapter{
	private List<UserInfo> users;
	private SearchFragment searchFragment;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public SearchUsersAdapter(SearchFragment searchFragment,List<UserInfo> users){
		this.searchFragment = searchFragment;
		this.users = users;
		// The same anonymous-profile drawable is passed in all three option slots, so that image
		// fills any avatar slot without a loaded picture.
		options = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user);
	}
	@Override
	public int getCount() {
		return users.size();
	}
	
	/**
	 * Returns the live backing list, not a copy; rows only reflect changes to it after
	 * notifyDataSetChanged.
	 */
	public List<UserInfo> getUsers() {
		return users;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = holder.getBaseView();
			// Keeping the holder as the tag lets a recycled row skip inflation and the
			// findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo userInfo = users.get(position);
		holder.getUserName().setText(userInfo.getUserName());
		holder.getName().setText(userInfo.getName());
		// Each bind starts a new load into the reused ImageView, so the loader replaces whatever
		// avatar the recycled row showed.
		imageLoader.displayImage(userInfo.getAvatar(), holder.getHead(), options);
		
		return convertView;
	}
	
	class ViewHolder {
		private View baseView ;
		private ImageView head ;
        private TextView userName ;
        private TextView name ;
        
        public ViewHolder(){
        }
        
        /**
         * Inflates at most once per holder; each getter below looks up its child inside this view
         * and caches it.
         */
        public View getBaseView() {
        	if (baseView == null) {
        		baseView = LayoutInflater.from(searchFragment.getActivity()).inflate(R.layout.searchusersitem, null);
        	}
        	return baseView;
        }

		public ImageView getHead() {
			if (head == null) {
				head = (ImageView) getBaseView().findViewById(R.id.head);
            }
			return head;
		}
		public void setHead(ImageView head) {
			this.head = head;
		}
		public TextView getUserName() {
			if (userName == null) {
				userName = (TextView) getBaseView().findViewById(R.id.userName);
            }
			return userName;
		}
		public void setUserName(TextView userName) {
			this.userName = userName;
		}
		public TextView getName() {
			if (name == null) {
				name = (TextView) getBaseView().findViewById(R.id.name);
            }
			return name;
		}
		public void setName(TextView name) {
			this.name = name;
		}
        
	
	}
	
}
