/*
 * Shows wallpapers as square image cells in a three-column grid, loading each picture's small
 * variant through the shared ImageLoader. The list is held by reference, and addWallPaper appends
 * only entries not already present. Each cell is an AutoBgImageView sized from the screen width
 * kept in Config and the loose grid padding.
 */
package com.peltevio.crossfit.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.crossfit.widget.AutoBgImageView;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotAdapter extends BaseAdapter {

	private List<WallPaper> wallPapers;

	private Fragment hotFragment;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	public HotAdapter(List<WallPaper> wallPapers, Fragment hotFragment) {
		this.wallPapers = wallPapers;
		this.hotFragment = hotFragment;
		options = Util.createOption(0, 0, 0);
	}

	// inserts "small_" before the file name of the image url
	private String buildSmallUrl(String str) {
		// Example: "img/p.jpg" gives "img/small_p.jpg"; a string with no "/" makes lastIndex -1 so
		// substring throws, which getView catches.
		int lastIndex = str.lastIndexOf("/");
		return str.substring(0, lastIndex) + "/small_"
				+ str.substring(lastIndex + 1, str.length());
	}

	@Override
	public int getCount() {
		return wallPapers.size();
	}
	
	public void addWallPaper(List<WallPaper> wallPapers){
		// Removes already-held wallpapers, by WallPaper.equals, from the argument list, which is
		// changed, before appending the rest.
		wallPapers.removeAll(this.wallPapers);
		this.wallPapers.addAll(wallPapers);
		notifyDataSetChanged();
	}
	
	public List<WallPaper> getWallpapers(){
		return wallPapers;
	}

	@Override
	public Object getItem(int position) {
		return wallPapers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getImageView();
			// The holder is stored under a resource-id key, and the lookup below must use that
			// same key.
			convertView.setTag(R.string.action_settings, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.action_settings);
		}
		try {
			imageLoader.displayImage( buildSmallUrl(wallPapers.get(position).getImage()) , holder.getImageView(),
					options);
		} catch (Exception e) {
			// Any failure while building the url or starting the load only prints the wallpaper
			// id, and the cell is still returned.
			System.out.println("WallpaperId>>>" + wallPapers.get(position) .getId());
		}
		 

		return convertView;
	}

	public class ViewHolder {

		private ImageView imagView;

		public ImageView getImageView() {
			if (imagView == null) {
				imagView = new AutoBgImageView(hotFragment.getActivity());
			}
			
			// Layout params are recomputed on every call, including each getView through the
			// holder.
			float padding = hotFragment.getActivity().getResources().getDimension(R.dimen.gridview_padding_loose);
			
			// Three columns with four paddings: on a 1080 px screen with 6 px padding, (1080 - 24)
			// / 3 = 352 px square.
			int imgWidth = (int)((Config.getInstance().getScreen_w() - padding*4)/3);
				imagView.setLayoutParams(new AbsListView.LayoutParams(imgWidth, imgWidth));
			
			imagView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imagView.setBackgroundColor(hotFragment.getActivity().getResources().getColor(R.color.white));

			return imagView;
		}
	}

}
