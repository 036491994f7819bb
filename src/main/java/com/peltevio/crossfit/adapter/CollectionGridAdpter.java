/*
 * Shows at most twelve collections in a grid. Each cell gets the creator's name, the cover image,
 * the title and the wallpaper count. Cell views are inflated once per recycled view and cached in
 * a private ViewHolder. The cover height is recomputed from the screen width on each bind, so the
 * cover matches the column width.
 */
package com.peltevio.crossfit.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.Collection;
import com.peltevio.postwallpaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectionGridAdpter extends BaseAdapter {
	private List<Collection> collections;
	private Fragment mFragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions;
	private DisplayImageOptions imageOptions;

	public CollectionGridAdpter(List<Collection> collections, Fragment f) {
		this.collections = collections;
		this.mFragment = f;
		this.headOptions = Util.createOption(R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user,
				R.drawable.profile_anonymous_user);
		this.imageOptions = Util.createOption(R.drawable.collection_default,
				R.drawable.collection_default,
				R.drawable.collection_default);

	}

	@Override
	public int getCount() {
		// Caps the grid at 12 cells, so getView never asks for an index past 11 even when the list
		// is longer.
		return collections.size() <= 12 ? collections.size() : 12;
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
		} else
			holder = (ViewHolder) convertView.getTag();

		holder.bindData(collections.get(position));
		return convertView;
	}

	private class ViewHolder {
		private View baseView;
		private TextView num;
		private ImageView head;
		private TextView name;
		private TextView description;
		private ImageView pic;

		public View getBaseView() {
			if (baseView == null)
				baseView = LayoutInflater.from(mFragment.getActivity()).inflate(R.layout.row_popular_collection, null);
			return baseView;
		}

		public ImageView getPic() {
			if (pic == null)
				pic = (ImageView) getBaseView().findViewById(R.id.pic);
			// Screens at least 1080 pixels wide get three columns, and narrower ones get two. Each
			// column's width is the screen width minus 20 pixels for every gap, including both
			// edges, divided by the column count: 1080 gives (1080-80)/3=333, and 720 gives
			// (720-60)/2=330.
			int column = Config.getInstance().getScreen_w() >= 1080.0f ? 3 : 2;
			int spaceHor = 20;
			int picWidth = (int) ((Config.getInstance().getScreen_w() - spaceHor * (column + 1)) / column);
			android.view.ViewGroup.LayoutParams lp = pic.getLayoutParams();
			// Only the height is set, to the computed column width, so the cover keeps a square
			// height whatever width the layout gives it.
			lp.height = picWidth;
			pic.setLayoutParams(lp);
			return pic;
		}

		public TextView getNum() {
			if (num == null)
				num = (TextView) getBaseView().findViewById(R.id.num);
			return num;
		}

		public ImageView getHead() {
			if (head == null)
				head = (ImageView) getBaseView().findViewById(R.id.head);
			// The avatar is forced to a 25dp square, converted to pixels through Util.dip2px, each
			// time it is fetched.
			android.view.ViewGroup.LayoutParams lp = head.getLayoutParams();
			int h = Util.dip2px(mFragment.getActivity(), 25);
			lp.height = h;
			lp.width = h;
			head.setLayoutParams(lp);
			return head;
		}

		public TextView getName() {
			if (name == null)
				name = (TextView) getBaseView().findViewById(R.id.name);
			return name;
		}

		public TextView getDescription() {
			if (description == null)
				description = (TextView) getBaseView().findViewById(R.id.description);
			return description;
		}

		public void bindData(Collection collection) {
			getName().setText(collection.getCreatorUserName());
			// getPic resizes the cover before the image loader draws into it, using
			// collection_default as the fallback image.
			imageLoader.displayImage(collection.getImage(), getPic(), imageOptions);
			getDescription().setText(collection.getTitle());
			getNum().setText(collection.getWallpaperNum());
		}
	}
}
