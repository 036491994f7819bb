/*
 * Backs a list of users where each row shows an avatar, a user name, a name and a follow or
 * following button, while rows whose user id is "-1" render as bold header text that can't be
 * selected. The list is held by reference and grows through addUsers; when built with isOption
 * true, each notifyDataSetChanged first sorts it by UserInfo's own ordering. Button taps go
 * through the XMLOperation singleton: attention is called with "1" or "0", and its callback
 * updates the shared attentions list and the user's following flag, and calls update on the host
 * fragment when it is a FollowerFragment.
 */
package com.peltevio.crossfit.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.fragment.FollowerFragment;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;

public class FollowerAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so sorting and appends here also change the list the caller
	 * passed in.
	 */
	private List<UserInfo> users;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private Fragment fragment;

	private boolean isOption = false;

	public FollowerAdapter(Fragment fragment, List<UserInfo> users, boolean isOption) {
		this.users = users;
		this.fragment = fragment;
		this.isOption = isOption;
		// The same anonymous-profile drawable fills all three image options.
		options = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user);
	}

	@Override
	public boolean isEnabled(int position) {
		UserInfo user = users.get(position);
		// Header rows (id "-1") report disabled, so the list won't select or click them.
		if (user.getUserid().equals("-1")) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		return users.size();
	}
	
	public boolean isFollowingFragment(){
		return fragment instanceof FollowerFragment;
	}
	
	public void addUsers(List<UserInfo> users){
		// Drops from the incoming list every user already held, as judged by UserInfo.equals, so
		// repeats are not appended; the argument list itself is changed by this.
		users.removeAll(this.users);
		this.users.addAll(users);
		// Goes through the override below, so with isOption set the merged list is sorted before
		// the view refreshes.
		notifyDataSetChanged();
	}
	
	public List<UserInfo> getUsers(){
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		UserInfo user = users.get(position);
		if (user.getUserid().equals("-1")) {
			// a user id of "-1" marks a section header row
			ret = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.textview, null);
			TextView text = (TextView) ret;
			text.getPaint().setFakeBoldText(true);
			// A header at the last position becomes a zero-height row with no text; a header
			// anywhere else shows the following label.
			if (position == getCount() - 1) {
				text.setHeight(0);
			}else{
				text.setText(R.string.following);
			}
		} else {
			ViewHolder holder = null;
			// A header TextView carries no tag, so a recycled header is never reused as a user row
			// and a new holder is built instead.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = holder.getBaseView();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bindData(user);
			ret = convertView;
		}
		return ret;
	}
	
	@Override
	public void notifyDataSetChanged() {
		if (isOption) {
			// Sorting before super's call makes the refreshed list appear in sorted order.
			Collections.sort(users);
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Caches the views of one followeritem row; each getter inflates or looks its view up on first
	 * call and returns the cached one afterwards.
	 */
	private class ViewHolder {
		
		private View baseView;
		// The user this row shows now; a reply for another user leaves the buttons alone.
		private UserInfo shown;
		
		private ImageView head;
		
		private TextView userName;
		
		private TextView name;
		
		private Button following;
		
		private Button follower;
		
		private Button followenable;
		
		@SuppressLint("InflateParams")
		public View getBaseView(){
			if(baseView == null){
				baseView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.followeritem, null);
			}
			return baseView;
		}
		
		public ImageView getHead(){
			if(head == null){
				head = (ImageView) getBaseView().findViewById(R.id.head);
			}
			return head;
		}
		
		public TextView getUserName(){
			if(userName == null){
				userName = (TextView) getBaseView().findViewById(R.id.userName);
			}
			return userName;
		}
		
		public TextView getName(){
			if(name == null){
				name = (TextView) getBaseView().findViewById(R.id.name);
			}
			return name;
		}
		
		public Button getFollowing(){
			if(following == null){
				following = (Button) getBaseView().findViewById(R.id.following);
				// Buttons inside a list row are made non-focusable so the row itself can still
				// receive item clicks.
				following.setFocusable(false);
			}
			return following;
		}
		
		public Button getFollower(){
			if(follower == null){
				follower = (Button) getBaseView().findViewById(R.id.follow);
				follower.setFocusable(false);
			}
			return follower;
		}
		
		public Button getFollowenable(){
			if(followenable == null){
				followenable = (Button) getBaseView().findViewById(R.id.followenable);
				followenable.setFocusable(false);
			}
			return followenable;
		}
		
		public void bindData(final UserInfo user) {
			shown = user;
			// A recycled row may still show the in-progress button of an earlier request.
			getFollowenable().setVisibility(View.GONE);
			getUserName().setText(user.getUserName());
			getName().setText(user.getName());
			getHead().setImageResource(R.drawable.profile_anonymous_user);
			imageLoader.displayImage(user.getAvatar(), getHead(), options);
			// The signed-in user's own row gets no follow controls; for others, a following value
			// of "1" shows the following button and any other value the follow button.
			if (!user.getUserid().equals(XMLOperation.getInstance().getUser().getUserId())) {
				if (user.getFollowing().equals("1")) {
					getFollowing().setVisibility(View.VISIBLE);
					getFollower().setVisibility(View.GONE);
				} else {
					getFollowing().setVisibility(View.GONE);
					getFollower().setVisibility(View.VISIBLE);
				}
			}else {
				getFollowing().setVisibility(View.GONE);
				getFollower().setVisibility(View.GONE);
				getFollowenable().setVisibility(View.GONE);
			}
			// Listeners are replaced on every bind so they capture the user this row shows now.
			getFollower().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					User currentUser = XMLOperation.getInstance().getUser();
					// An empty session id opens the welcome screen instead of sending a request.
					if (currentUser.getSessionId().equals("")) {
						fragment.getActivity().startActivity(new Intent(fragment.getActivity(), WelcomeActivity.class));
					}else{
						if (!XMLOperation.isMainHost()) {
							Util.showToast(fragment.getActivity(), R.string.standby_host_,
									Toast.LENGTH_SHORT);
						}else{
							Button button = ((Button)v);
							// Clicks stay blocked and the in-progress button shows the tapped
							// button's text until the reply arrives.
							v.setClickable(false);
							getFollowenable().setVisibility(View.VISIBLE);
							getFollowenable().setText(button.getText());
							String touserId = user.getUserid();
							XMLOperation.getInstance().attention(touserId, "1", new XMLOperation.SuccessfulCallback() {
								
								@Override
								public void onSuccess(boolean isSuccess) {
									v.setClickable(true);
									// If the row was rebound to another user meanwhile, its
									// buttons are left as they are, while the user object and
									// attentions list are still updated.
									if (shown == user)
										getFollowenable().setVisibility(View.GONE);
									if (isSuccess) {
										// The contains check keeps the shared attentions list from
										// holding the same user twice.
										if (!XMLOperation.getInstance().getAttentions().contains(user)) {
											XMLOperation.getInstance().getAttentions().add(user);
										}
										if (shown == user) {
											getFollowing().setVisibility(View.VISIBLE);
											v.setVisibility(View.GONE);
										}
										user.setFollowing("1");
										if (isFollowingFragment()) {
											FollowerFragment fl = (FollowerFragment) fragment;
											fl.update(true);
										}
									}
								}
							});
						}
					}
				}
			});

			getFollowing().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Unlike the follow button, this path does not check the session before
					// sending.
					if (!XMLOperation.isMainHost()) {
						Util.showToast(fragment.getActivity(), R.string.standby_host_,
								Toast.LENGTH_SHORT);
					}else{
						Button button = ((Button)v);
						v.setClickable(false);
						String touserId = user.getUserid();
						getFollowenable().setVisibility(View.VISIBLE);
						getFollowenable().setText(button.getText());
						XMLOperation.getInstance().attention(touserId, "0", new XMLOperation.SuccessfulCallback() {
							
							@Override
							public void onSuccess(boolean isSuccess) {
								v.setClickable(true);
								if (shown == user)
									getFollowenable().setVisibility(View.GONE);
								if (isSuccess) {
									// Removes by UserInfo.equals; nothing changes when the user
									// isn't in the list.
									XMLOperation.getInstance().getAttentions().remove(user);
									if (shown == user) {
										getFollower().setVisibility(View.VISIBLE);
										v.setVisibility(View.GONE);
									}
									user.setFollowing("0");
									if (isFollowingFragment()) {
										FollowerFragment fl = (FollowerFragment) fragment;
										fl.update(false);
									}
								}
							}
						});
					}
				}
			});
		}

	}

}
