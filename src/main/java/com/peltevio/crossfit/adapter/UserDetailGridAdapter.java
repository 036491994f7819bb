/*
 * Shows wallpapers as a grid made of list rows, with three square thumbnails per row. getCount
 * turns the wallpaper count into a row count. getView maps each row's three cells to wallpaper
 * indices, loads a "small_" variant of each image URL, and wires taps to onItemClick and long
 * presses to onItemLongClick with the wallpaper index. Both handlers forward to listeners set from
 * outside when present; with no click listener, a tap opens DetailPaperFragment for that wallpaper
 * on top of the hosting fragment.
 */
package com.peltevio.crossfit.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.fragment.DetailPaperFragment;
import com.peltevio.crossfit.util.Util;
import com.peltevio.model.WallPaper;
import com.peltevio.postwallpaper.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserDetailGridAdapter extends BaseAdapter implements OnItemClickListener, OnItemLongClickListener {
	private List<WallPaper> wallPapers;
	private Fragment hotFragment;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemlongListener;

	public UserDetailGridAdapter(List<WallPaper> wallPapers, Fragment hotFragment) {
		this.wallPapers = wallPapers;
		this.hotFragment = hotFragment;
		options = Util.createOption(0, 0, 0);
	}

	/**
	 * Inserts "small_" before the last path segment, so "a/b/pic.jpg" becomes "a/b/small_pic.jpg".
	 * The url needs at least one '/', since lastIndexOf returns -1 otherwise and substring(0, -1)
	 * throws.
	 */
	private String buildSmallUrl(String url) {
		int lastIndex = url.lastIndexOf("/");
		return url.substring(0, lastIndex) + "/small_" + url.substring(lastIndex + 1, url.length());
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener itemlongListener) {
		this.itemlongListener = itemlongListener;
	}

	// one row per three wallpapers
	@Override
	public int getCount() {
		// Rounds up: 7 wallpapers give 2 full rows plus 1 for the remainder, so 3 rows; an empty
		// list gives 0.
		return wallPapers.size() % 3 == 0 ? wallPapers.size() / 3 : wallPapers.size() / 3 + 1;
	}

	public void addWallPaper(List<WallPaper> wallPapers) {
		// First removes from the incoming list, in place, every wallpaper already held (compared
		// with equals), so a repeated page adds no duplicates; the rest is appended in order.
		wallPapers.removeAll(this.wallPapers);
		this.wallPapers.addAll(wallPapers);
		this.notifyDataSetChanged();
	}

	public List<WallPaper> getWallpapers() {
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
		View view = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
			view = convertView;
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}

		for (int i = 0; i < 3; i++) {
			// Each cell is hidden and cleared first because a recycled row still shows its
			// previous thumbnails; only cells that have a wallpaper are made visible again.
			holder.getImageView(i).setBackgroundColor(Color.LTGRAY);
			holder.getImageView(i).setVisibility(View.GONE);
			holder.getImageView(i).setImageBitmap(null);

			// Flat index of the cell: row 2 covers wallpapers 6, 7 and 8, and with 7 wallpapers
			// only cell 6 is shown.
			final int num = position * 3 + i;
			if (num < getWallpapers().size()) {
				imageLoader.displayImage(buildSmallUrl(getWallpapers().get(num).getImage()), holder.getImageView(i),
						options);
				holder.getImageView(i).setVisibility(View.VISIBLE);
				holder.getImageView(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Calls the adapter's own onItemClick with null parent and view, so an
						// outside listener receives only the index.
						onItemClick(null, null, num, 0);
					}
				});

				holder.getImageView(i).setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						onItemLongClick(null, null, num, 0);
						// Returns true so the press is consumed, whatever onItemLongClick reports.
						return true;
					}
				});
			}
		}
		return view;
	}

	private class ViewHolder {
		private View baseView;
		private ImageView iv1, iv2, iv3;

		public View getBaseView() {
			if (baseView == null) {
				baseView = LayoutInflater.from(hotFragment.getActivity()).inflate(R.layout.row_userdetail_grid, null);
			}
			return baseView;
		}

		/**
		 * Only indices 0 to 2 map to a cell; any other index returns null.
		 */
		public ImageView getImageView(int i) {
			ImageView image = null;
			switch (i) {
			case 0:
				image = getIv1();
				break;
			case 1:
				image = getIv2();
				break;
			case 2:
				image = getIv3();
				break;
			}
			return image;
		}

		public ImageView getIv1() {
			if (iv1 == null) {
				iv1 = (ImageView) getBaseView().findViewById(R.id.iv1);
				// Makes the cell square: the screen width minus four padding widths, split in
				// three. For example, a 1080-pixel screen with 12-pixel padding gives (1080 - 48)
				// / 3 = 344. The cast requires the cell's parent in the layout to be a
				// LinearLayout.
				float f = hotFragment.getActivity().getResources().getDimension(R.dimen.gridview_padding_loose);
				int w = (int) ((Config.getInstance().getScreen_w() - 4 * f) / 3);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv1.getLayoutParams();
				layoutParams.width = w;
				layoutParams.height = w;
				iv1.setLayoutParams(layoutParams);
				iv1.setScaleType(ScaleType.FIT_CENTER);
				iv1.setBackgroundColor(hotFragment.getActivity().getResources().getColor(R.color.white));
			}
			return iv1;
		}

		public ImageView getIv2() {
			if (iv2 == null) {
				iv2 = (ImageView) getBaseView().findViewById(R.id.iv2);
				// Same square sizing as the first cell.
				float f = hotFragment.getActivity().getResources().getDimension(R.dimen.gridview_padding_loose);
				int w = (int) ((Config.getInstance().getScreen_w() - 4 * f) / 3);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv2.getLayoutParams();
				layoutParams.width = w;
				layoutParams.height = w;
				iv2.setLayoutParams(layoutParams);
				iv2.setScaleType(ScaleType.FIT_CENTER);
				iv2.setBackgroundColor(hotFragment.getActivity().getResources().getColor(R.color.white));
			}
			return iv2;
		}

		public ImageView getIv3() {
			if (iv3 == null) {
				iv3 = (ImageView) getBaseView().findViewById(R.id.iv3);
				// Same square sizing as the first cell.
				float f = hotFragment.getActivity().getResources().getDimension(R.dimen.gridview_padding_loose);
				int w = (int) ((Config.getInstance().getScreen_w() - 4 * f) / 3);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv3.getLayoutParams();
				layoutParams.width = w;
				layoutParams.height = w;
				iv3.setLayoutParams(layoutParams);
				iv3.setScaleType(ScaleType.FIT_CENTER);
				iv3.setBackgroundColor(hotFragment.getActivity().getResources().getColor(R.color.white));
			}
			return iv3;
		}
	}

	public static interface UserDetailGridAdapterOnImageViewOnClickListener {
		public void onClick(View view, int position);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		} else {
			// With no outside listener, a tap adds DetailPaperFragment to the container, hides
			// this fragment and puts the transaction on the back stack, so back returns to the
			// grid.
			WallPaper wallPaper = getWallpapers().get(position);
			FragmentManager fm = hotFragment.getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			DetailPaperFragment cf = new DetailPaperFragment();
			transaction.add(R.id.container, cf, "detailWallPaper");
			cf.setWallPaper(wallPaper);
			transaction.hide(hotFragment).addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (itemlongListener!=null) {
			itemlongListener.onItemLongClick(parent, view, position, id);
		}
		
		// Always reports the press as not handled; the view-level long-click listener ignores this
		// value.
		return false;
	}

}
