/*
 * Lists hashtag rows, each with an icon, the tag text prefixed by "#" and its post count followed
 * by the posts label. At most count rows show, 10 at first, and notifyDataChanged sets a new cap
 * and refreshes. The way value picks the icon for plain tags, while event tags get their own icon
 * and blue text.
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

import com.peltevio.model.Tag;
import com.peltevio.postwallpaper.R;

import java.util.List;

public class HotHastagAdapter extends BaseAdapter {
	
	private Fragment mFragment;
	
	private List<Tag> tags;
	
	/**
	 * Row cap; getCount returns the smaller of this and the list size, so with 25 tags only 10
	 * show until the cap is raised.
	 */
	private int count = 10;
	
	private int way;
	
	public HotHastagAdapter(Fragment mFragment, int way,List<Tag> tags){
		this.mFragment = mFragment;
		this.tags = tags;
		this.way = way;
	}

	@Override
	public int getCount() {
		return count > tags.size() ? tags.size() : count;
	}
	
	public void notifyDataChanged(int count){
		this.count = count;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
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
			holder = (ViewHolder)convertView.getTag();
		}
		Tag tag = tags.get(position);
		holder.bindData(tag);
		return convertView;
	}

	/**
	 * Caches the views of one row_hot_hastag row, inflating or looking each up on first use.
	 */
	private class ViewHolder{
		
		private View baseView;
		
		private ImageView icon;
		
		private TextView tag;
		
		private TextView posts;
		
		@SuppressLint("InflateParams") 
		private View getBaseView(){
			if (baseView == null) {
				baseView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_hot_hastag, null);
			}
			return baseView;
		}
		
		private ImageView getIcon(){
			if (icon == null) {
				icon = (ImageView) getBaseView().findViewById(R.id.icon);
			}
			return icon;
		}
		
		private TextView getTag(){
			if (tag == null) {
				tag = (TextView) getBaseView().findViewById(R.id.tag);
			}
			return tag;
		}
		
		private TextView getPosts(){
			if (posts == null) {
				posts = (TextView) getBaseView().findViewById(R.id.posts);
			}
			return posts;
		}
		
		private void bindData(Tag tag){
			// Icon order: an event always gets the event icon; otherwise way 0 gives the hot icon
			// and way 1 the new one, and a type of "1" then replaces either with the feature icon.
			if (tag.isEvent()) {
				getIcon().setImageResource(R.drawable.event);
			}else{
				if (way == 0) {
					getIcon().setImageResource(R.drawable.hot);
				}else if (way == 1) {
					getIcon().setImageResource(R.drawable.hot_hasttag_new);
				}
				if (tag.getType().equals("1")) {
					getIcon().setImageResource(R.drawable.feature);
				}
			}
			// Both colours are set on every bind so a recycled row doesn't keep the blue of an
			// earlier event tag.
			if (tag.isEvent()) {
				getTag().setTextColor(mFragment.getResources().getColor(R.color.bulue));
				getPosts().setTextColor(mFragment.getResources().getColor(R.color.bulue));
			}else{
				getTag().setTextColor(mFragment.getResources().getColor(R.color.black));
				getPosts().setTextColor(mFragment.getResources().getColor(R.color.black));
			}
			getTag().setText("#"+tag.getItem());
			// The count is shown as given, directly followed by the posts string with no separator
			// added here.
			getPosts().setText(tag.getNum()+mFragment.getString(R.string.posts));
		}
		
	}

}
