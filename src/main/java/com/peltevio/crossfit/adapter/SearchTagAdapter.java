/*
 * Lists tags for a SearchFragment, one row per Tag, showing the tag text after a "#" and its count
 * followed by the posts string. Rows are recycled through a ViewHolder kept in the view's tag,
 * which looks up its two text views on first use.
 */
package com.peltevio.crossfit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevio.crossfit.fragment.SearchFragment;
import com.peltevio.model.Tag;
import com.peltevio.postwallpaper.R;

import java.util.List;

public class SearchTagAdapter extends BaseAdapter {

	private SearchFragment searchFragment;
	private List<Tag> tags;

	public SearchTagAdapter(SearchFragment searchFragment, List<Tag> tags) {
		super();
		this.searchFragment = searchFragment;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Returns the same list the adapter reads, so changes made through it show once the list view
	 * rebinds.
	 */
	public List<Tag> getTags() {
		return tags;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=viewHolder.getBaseView();
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		viewHolder.getTag().setText("#"+tags.get(position).getItem());
		// For a Tag with item "yoga" and num 12, the row reads "#yoga" and "12 " followed by the
		// posts string.
		viewHolder.getPhoto().setText(tags.get(position).getNum()+" "+searchFragment.getString(R.string.posts));
		
		return convertView;
	}

	private class ViewHolder {

		private TextView tag, photo;
		private View baseView;
		

		public View getBaseView() {
			if (baseView==null) {
				baseView=LayoutInflater.from(searchFragment.getActivity()).inflate(R.layout.searchtagitem, null);
			}
			return baseView;
		}

		public TextView getTag() {
			if (tag==null) {
				tag=(TextView)getBaseView().findViewById(R.id.tag);
			}
			return tag;
		}

		public TextView getPhoto() {
			if (photo==null) {
				photo=(TextView)getBaseView().findViewById(R.id.photos);
			}
			return photo;
		}

		
	}

}
