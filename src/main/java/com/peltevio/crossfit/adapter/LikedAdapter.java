/*
 * Shows a list of users as rows with avatar, user name, name and a follow or unfollow button,
 * while entries whose user id is "-1" become plain text rows instead. getView picks the row kind,
 * and for user rows it reuses a ViewHolder kept in the recycled view's tag and binds it to the
 * current user. Each button sends an attention request with "1" to follow or "0" to unfollow. On
 * success the callback updates the shared attentions list and the user's following flag, but
 * changes the row's buttons only if that holder still shows the same user.
 */
package com.peltevio.crossfit.adapter;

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

import com.peltevio.crossfit.util.Util;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LikedAdapter extends BaseAdapter {
	private List<UserInfo> users;
	private Fragment fragment;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public LikedAdapter(Fragment fragment, List<UserInfo> users) {
		this.users = users;
		this.fragment = fragment;
		options = Util.createOption(R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user);
	}

	/**
	 * Rows whose user id is "-1" are never clickable; all other rows use the default rule.
	 */
	@Override
	public boolean isEnabled(int position) {
		UserInfo u = users.get(position);
		return u.getUserid().equals("-1") ? false : super.isEnabled(position);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Entries already held by the adapter (by equals) are removed from the incoming list before
	 * appending, so none is added twice. For example, holding A,B and receiving B,C leaves the
	 * caller's list as C and the adapter with A,B,C.
	 */
	public void addUsers(List<UserInfo> users) {
		users.removeAll(this.users);
		this.users.addAll(users);
		this.notifyDataSetChanged();
	}
	
	public List<UserInfo> getUsers(){
		return this.users;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final UserInfo user = users.get(position);
		// Text rows are inflated fresh on every call and ignore convertView. The last position
		// gets zero height, so it becomes an empty spacer. Any other position shows the following
		// string resource.
		if (user.getUserid().equals("-1")) {
			TextView tv = (TextView) LayoutInflater.from(fragment.getActivity())
					.inflate(R.layout.textview, null);
			tv.getPaint().setFakeBoldText(true);
			if(position == this.getCount()-1){
				tv.setHeight(0);
			}else{
				tv.setText(R.string.following);
			}
			return tv;
		} else {
			// A recycled text row carries no tag, so it is never reused for a user row; a new
			// holder and layout are built instead.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = holder.getBaseView();
				convertView.setTag(holder);
			}
			holder.bindData(user);
			return convertView;
		}

	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Each getter finds its view on the first call and caches it, so later binds skip
	 * findViewById.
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

		public View getBaseView() {
			if (null == baseView) {
				baseView = LayoutInflater.from(fragment.getActivity()).inflate(
						R.layout.followeritem, null);
			}
			return baseView;
		}

		public ImageView getHead() {
			if (null == head) {
				head = (ImageView) getBaseView().findViewById(R.id.head);
			}
			return head;
		}

		public TextView getUserName() {
			if (null == userName) {
				userName = (TextView) getBaseView().findViewById(R.id.userName);
			}
			return userName;
		}

		public TextView getName() {
			if (null == name) {
				name = (TextView) getBaseView().findViewById(R.id.name);
			}
			return name;
		}

		/**
		 * Buttons are made non-focusable so the list row itself can still receive item clicks.
		 */
		public Button getFollowing() {
			if (null == following) {
				following = (Button) getBaseView().findViewById(R.id.following);
				following.setFocusable(false);
			}
			return following;
		}

		public Button getFollower() {
			if (null == follower) {
				follower = (Button) getBaseView().findViewById(R.id.follow);
				follower.setFocusable(false);
			}
			return follower;
		}
		
		public Button getFollowenable(){
			if(null == followenable){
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
			// the current user's own row gets no follow buttons
			if(!user.getUserid().equals(XMLOperation.getInstance().getUser().getUserId())){
				if (user.getFollowing().equals("1")) {
					getFollowing().setVisibility(View.VISIBLE);
					getFollower().setVisibility(View.GONE);
				} else {
					getFollowing().setVisibility(View.GONE);
					getFollower().setVisibility(View.VISIBLE);
				}
			}else{
				getFollowing().setVisibility(View.GONE);
				getFollower().setVisibility(View.GONE);
				getFollowenable().setVisibility(View.GONE);
			}
			// Listeners are set again on every bind so they capture the user now bound rather than
			// one from an earlier bind.
			getFollower().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					User u = XMLOperation.getInstance().getUser();
					// An empty session id means nobody is logged in, so the welcome screen opens
					// and no request is sent.
					if (u.getSessionId().equals("")) {
						Intent intent = new Intent(fragment.getActivity(),
								WelcomeActivity.class);
						fragment.getActivity().startActivity(intent);
						return;
					}
					// Attention requests are allowed only on the main host; otherwise a toast is
					// shown and nothing changes.
					if(!XMLOperation.isMainHost()){
						Util.showToast(fragment.getActivity(), R.string.standby_host_,Toast.LENGTH_SHORT);
						return;
					}
					final Button btn = (Button) v;
					// The button stays unclickable until the callback runs, blocking a second
					// request. Meanwhile followenable shows the pressed button's text.
					v.setClickable(false);
					getFollowenable().setVisibility(View.VISIBLE);
					getFollowenable().setText(btn.getText());
					final String touserId = user.getUserid();
					XMLOperation
							.getInstance()
							.attention(touserId, "1",
									new XMLOperation.SuccessfulCallback() {
										@Override
										public void onSuccess(boolean successful) {
											v.setClickable(true);
											// Identity with shown tells whether this holder was
											// rebound to another user while the request ran. If it
											// was, the buttons are left alone, but setFollowing
											// still updates the user so the next bind shows the
											// new state.
											if (shown == user)
												getFollowenable().setVisibility(View.GONE);
											if (successful) {
												// The contains check keeps the shared attentions
												// list free of duplicates after repeated follows.
												if(!XMLOperation.getInstance().getAttentions().contains(user)){
													XMLOperation.getInstance().getAttentions().add(user);
												}
												if (shown == user) {
													getFollowing().setVisibility(View.VISIBLE);
													v.setVisibility(View.GONE);
												}
												user.setFollowing("1");
											}
										}
									});
				}
			});
			getFollowing().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if(!XMLOperation.isMainHost()){
						Util.showToast(fragment.getActivity(), R.string.standby_host_,Toast.LENGTH_SHORT);
						return;
					}
					final Button btn = (Button) v;
					v.setClickable(false);
					final String touserId = user.getUserid();
					getFollowenable().setVisibility(View.VISIBLE);
					getFollowenable().setText(btn.getText());
					XMLOperation.getInstance().attention(touserId, "0",
							new XMLOperation.SuccessfulCallback() {
								@Override
								public void onSuccess(boolean successful) {
									v.setClickable(true);
									if (shown == user)
										getFollowenable().setVisibility(View.GONE);
									if (successful) {
										// On a failed request neither the attentions list nor the
										// following flag changes; only clickability is restored.
										XMLOperation.getInstance().getAttentions().remove(user);
										if (shown == user) {
											getFollower().setVisibility(View.VISIBLE);
											v.setVisibility(View.GONE);
										}
										user.setFollowing("0");
									}
								}
							});
				}
			});
		}
	}
}
