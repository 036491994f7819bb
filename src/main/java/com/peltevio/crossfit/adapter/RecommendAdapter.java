/*
 * Shows one row per recommended user: avatar, user name, name, up to four wallpaper thumbnails and
 * a follow or following button. getView reuses a Holder stored in the row's tag and calls load,
 * which rebinds every view from the Recommend. load also wires buttons that send a follow or
 * unfollow request through XMLOperation.attention. When a reply arrives, the holder's shown field
 * decides whether the buttons still belong to that user. The model's following flag is updated
 * either way, so later binds match. Thumbnail size is derived from the screen width so that four
 * fit across.
 */
package com.peltevio.crossfit.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.Recommend;
import com.peltevio.postwallpaper.R;
import com.peltevio.postwallpaper.WelcomeActivity;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendAdapter extends BaseAdapter {
	private List<Recommend> recommends;
	private Fragment mRecommendFragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options, headOptions;

	public RecommendAdapter(Fragment recommendFragment, List<Recommend> recommends) {
		this.mRecommendFragment = recommendFragment;
		this.recommends = recommends;
		options = Util.createOption(0, 0, 0);
		headOptions = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user);
	}

	@Override
	public int getCount() {
		return recommends.size();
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
		Holder holder;
		// Every row view carries its Holder in the tag, so any convertView can be cast back.
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.load(recommends.get(position));
		return convertView;
	}

	class Holder {
		private ImageView head;
		private TextView name;
		private Button follow, following, followEnable;
		private ImageView imageView1, imageView2, imageView3, imageView4;
		private View baseView;
		private TextView userName;
		// The user this row shows now; a reply for another user leaves the buttons alone.
		private Recommend shown;
		// 动态计算大小
		private LinearLayout.LayoutParams p;
		private int w;

		/**
		 * Each thumbnail is a w by w square with left margin m, where w = (screen width - 5m) / 4.
		 * For a width of 720 and m of 16, w = (720 - 80) / 4 = 160. One LayoutParams object is
		 * shared by all four thumbnails.
		 */
		public Holder() {
			int m = (int) mRecommendFragment.getActivity().getResources().getDimension(R.dimen.toast_item_padding_right);
			this.w = (int) ((Config.getInstance().getScreen_w()-m*5)/4f);
			p = new LayoutParams(w, w);
			p.leftMargin = m;

		}

		public ImageView getHead() {
			if (head == null) {
				head = (ImageView) getBaseView().findViewById(R.id.head);
			}
			return head;
		}

		public Button getFollowing() {
			if (following == null) {
				following = (Button) getBaseView().findViewById(R.id.following);
			}
			return following;
		}

		public ImageView getImageView1() {
			if (imageView1 == null) {
				imageView1 = (ImageView) getBaseView().findViewById(R.id.imageView1);
			}
			imageView1.setLayoutParams(p);
			return imageView1;
		}

		public ImageView getImageView2() {
			if (imageView2 == null) {
				imageView2 = (ImageView) getBaseView().findViewById(R.id.imageView2);
			}
			imageView2.setLayoutParams(p);
			return imageView2;
		}

		public ImageView getImageView3() {
			if (imageView3 == null) {
				imageView3 = (ImageView) getBaseView().findViewById(R.id.imageView3);
			}
			imageView3.setLayoutParams(p);
			return imageView3;
		}

		public ImageView getImageView4() {
			if (imageView4 == null) {
				imageView4 = (ImageView) getBaseView().findViewById(R.id.imageView4);
			}
			imageView4.setLayoutParams(p);
			return imageView4;
		}

		public Button getFollow() {
			if (follow == null) {
				follow = (Button) getBaseView().findViewById(R.id.follow);
			}
			return follow;
		}
		
		public Button getFollowEnable(){
			if (followEnable==null) {
				followEnable=(Button)getBaseView().findViewById(R.id.followenable);
			}
			return followEnable;
		}

		public TextView getUserName() {
			if (userName == null) {
				userName = (TextView) getBaseView().findViewById(R.id.userName);
			}
			return userName;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) getBaseView().findViewById(R.id.name);
			}
			return name;
		}

		public View getBaseView() {
			if (baseView == null) {
				baseView = LayoutInflater.from(mRecommendFragment.getActivity()).inflate(R.layout.recommenditem, null);
			}
			return baseView;
		}

		/**
		 * Maps 0 to 3 onto the four thumbnails and returns null for any other index.
		 */
		public ImageView getImageView(int i) {
			ImageView imageView = null;
			switch (i) {
			case 0:
				imageView = getImageView1();
				break;
			case 1:
				imageView = getImageView2();
				break;
			case 2:
				imageView = getImageView3();
				break;
			case 3:
				imageView = getImageView4();
				break;
			default:
				imageView = null;
				break;
			}
			return imageView;
		}
		
		
		
		public void load(final Recommend recommend){
			shown = recommend;
			// A recycled row may still show the in-progress button from a request sent for its
			// earlier user.
			getFollowEnable().setVisibility(View.GONE);
			
			OnClickListener followListener = new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// When not on the main host, no request is sent and only a toast shows.
					if(!XMLOperation.isMainHost()){
						Util.showToast(mRecommendFragment.getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
					}else{
						WelcomeActivity.mTracker.sendView("reg_suggested_follow");
						Button button=(Button) v;
						// Blocks repeat taps until the reply. Meanwhile the followEnable button
						// shows the tapped button's label.
						v.setClickable(false);
						getFollowEnable().setVisibility(View.VISIBLE);
						getFollowEnable().setText(button.getText());
						String touserId = recommend.getUserid();
						// "1" asks to follow. The in-progress button then goes; on success the
						// buttons swap, and the model is updated so the row rebinds in the
						// followed state.
						XMLOperation.getInstance().attention(touserId, "1", new XMLOperation.SuccessfulCallback() {
							
							@Override
							public void onSuccess(boolean isSuccess) {
								// Re-enabled even if the row now shows another user, because the
								// button view itself is reused.
								v.setClickable(true);
								if (shown == recommend) {
									getFollowEnable().setVisibility(View.GONE);
								}
								if (isSuccess) {
									if (shown == recommend) {
										getFollowing().setVisibility(View.VISIBLE);
										v.setVisibility(View.GONE);
									}
									recommend.setFollowing("1");
								}
							}
						});
					}
				}
			};
			OnClickListener followingListener = new OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					if (!XMLOperation.isMainHost()) {
						Util.showToast(mRecommendFragment.getActivity(), R.string.standby_host_, Toast.LENGTH_SHORT);
					}else{
						Button button = (Button)v;
						v.setClickable(false);
						String touserId = recommend.getUserid();
						getFollowEnable().setVisibility(View.VISIBLE);
						getFollowEnable().setText(button.getText());
						// "0" asks to unfollow. The reply is handled like the follow case, and the
						// follow button shows again on success.
						XMLOperation.getInstance().attention(touserId, "0", new XMLOperation.SuccessfulCallback() {
							
							@Override
							public void onSuccess(boolean isSuccess) {
								v.setClickable(true);
								if (shown == recommend) {
									getFollowEnable().setVisibility(View.GONE);
								}
								if (isSuccess) {
									if (shown == recommend) {
										getFollow().setVisibility(View.VISIBLE);
										v.setVisibility(View.GONE);
									}
									recommend.setFollowing("0");
								}
							}
						});
					}
				}
			};
			
			imageLoader.displayImage(recommend.getThumb(), getHead(), headOptions);

			// With two wallpapers, thumbnails 0 and 1 load their small_ URLs and 2 and 3 are set
			// to gone. Clearing the bitmap first keeps a recycled thumbnail from holding an
			// earlier picture.
			for (int i = 0; i < 4; i++) {
				ImageView imageView = getImageView(i);
				imageView.setImageBitmap(null);
				if (imageView != null) {
					if (i < recommend.getRecommendWallpapers().size()) {
						String url = recommend.getRecommendWallpapers().get(i).getImage();
						url = buildSmallUrl(url);
						imageLoader.displayImage(url, imageView, options);
						imageView.setVisibility(View.VISIBLE);
						imageView.setEnabled(true);
					} else {
						imageView.setVisibility(View.GONE);
						imageView.setEnabled(false);
					}
				}
			}
			getUserName().setText(recommend.getUserName());
			getName().setText(recommend.getName());
			// The listeners are replaced on every bind so each one captures this row's current
			// Recommend.
			getFollow().setOnClickListener(followListener);
			getFollowing().setOnClickListener(followingListener);
			// Any following value other than "1" shows the follow button.
			if (recommend.getFollowing().equals("1")) {
				getFollowing().setVisibility(View.VISIBLE);
				getFollow().setVisibility(View.GONE);
			}else{
				getFollowing().setVisibility(View.GONE);
				getFollow().setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Inserts "small_" before the last path segment, so "a/b.jpg" becomes "a/small_b.jpg".
	 */
	private String buildSmallUrl(String oldString) {
		int index = oldString.lastIndexOf("/");
		String frontString = oldString.substring(0, index);
		String lastString = oldString.substring(index + 1, oldString.length());
		return frontString + "/small_" + lastString;
	}

}
