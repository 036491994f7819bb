/*
 * Shows up to 12 recommended users in a grid, each cell with the first of their recommended
 * wallpapers, an avatar, the user name and a post count formatted by Util.convertNum. The picture
 * height is derived from the screen width in Config to match the column width, and the avatar is
 * sized through Util.dip2px. Wallpaper images load with blank options and avatars with the
 * anonymous-profile placeholder, both through the shared ImageLoader.
 */
package com.peltevio.crossfit.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.Recommend;
import com.peltevio.model.RecommendWallPaper;
import com.peltevio.postwallpaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotUsersGridAdpter extends BaseAdapter {
	
	private Fragment mFragment;
	
	private List<Recommend> mRecommends;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private DisplayImageOptions headOptions; 
	
	private DisplayImageOptions imageOptions;
	
	public HotUsersGridAdpter(List<Recommend> mRecommends,Fragment mFragment){
		this.mRecommends = mRecommends;
		this.mFragment = mFragment;
		headOptions = Util.createOption(R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user, R.drawable.profile_anonymous_user);
		imageOptions = Util.createOption(0, 0, 0);
	}

	@Override
	public int getCount() {
		// Caps the grid at 12: a list of 20 shows 12 cells, a list of 5 shows 5.
		return mRecommends.size() <= 12 ? mRecommends.size() : 12;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindData(mRecommends.get(position));
		return convertView;
	}
	
	private class ViewHolder{
		
		private View baseView;
		
		private ImageView pic;
		
		private ImageView head;
		
		private TextView name;
		
		private TextView posts;
		
		@SuppressLint("InflateParams") 
		public View getBaseView(){
			if (baseView == null) {
				baseView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_hot_users, null);
			}
			return baseView;
		}
		
		public ImageView getPic(){
			if (pic == null) {
				pic = (ImageView) getBaseView().findViewById(R.id.pic);
			}
			// three columns on wide screens, two otherwise
			int column = Config.getInstance().getScreen_w() >= 1080 ? 3 : 2;
			final int gap = 20;
			// Columns plus one gaps of 20 px: at 1080 wide, (1080 - 4*20) / 3 = 333; at 720, (720
			// - 3*20) / 2 = 330.
			int imageWidth = (int) ((Config.getInstance().getScreen_w() - (column + 1)*gap)/column);
			ViewGroup.LayoutParams layoutParams = pic.getLayoutParams();
			// Only the height is set here; the width stays as the row layout gives it.
			layoutParams.height = imageWidth;
			pic.setLayoutParams(layoutParams);
			return pic;
		}
		
		public ImageView getHead(){
			if (head == null) {
				head = (ImageView) getBaseView().findViewById(R.id.head);
			}
			final int headWidth = 50;
			ViewGroup.LayoutParams layoutParams = head.getLayoutParams();
			
			// Width and height both take Util.dip2px of 25 (headWidth / 2), so the avatar stays
			// square.
			int px = Util.dip2px(mFragment.getActivity(), headWidth/2);
			
			layoutParams.height = px;
			layoutParams.width = px;
			
			head.setLayoutParams(layoutParams);
			
			Util.px2dip(mFragment.getActivity(), headWidth);
			
			return head;
		}
		
		public TextView getName(){
			if (name == null) {
				name = (TextView) getBaseView().findViewById(R.id.name);
			}
			return name;
		}
		
		public TextView getPosts(){
			if (posts == null) {
				posts = (TextView) getBaseView().findViewById(R.id.posts);
			}
			return posts;
		}
		
		public void bindData(Recommend recommend){
			// Needs at least one recommended wallpaper: get(0) throws on an empty list.
			RecommendWallPaper w = recommend.getRecommendWallpapers().get(0);
			// The raw count is formatted by Util.convertNum and followed directly by the posts
			// label.
			getPosts().setText(Util.convertNum(recommend.getWallpaperCount()) + mFragment.getString(R.string.posts));
			getName().setText(recommend.getUserName());
			// getPic and getHead run here, so the picture and avatar sizes are applied again on
			// every bind.
			imageLoader.displayImage(w.getImage(), getPic(), imageOptions);
			imageLoader.displayImage(recommend.getAvatar(), getHead(), headOptions);
		}
		
	}

}
