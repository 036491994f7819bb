/*
 * Lays out two sections in one list: the user's created collections and their subscriptions, each
 * led by a grey header row when it is non-empty. getCount and getView share one position scheme.
 * Position 0 is the first header, created collections fill 1..n, the subscribed header sits at
 * n+1, and subscriptions follow. Header rows are freshly inflated TextViews. Item rows use a
 * Holder around row_collection and pass taps and long presses, with the bound Collection or
 * Subscribe, to an optional OnActionListener. addCollections and removeCollections edit the shared
 * Collections object and refresh the list.
 */
package com.peltevio.crossfit.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.util.Util;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.Subscribe;
import com.peltevio.postwallpaper.R;
import com.peltevio.pwhttp.XMLOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserDetailCollectionAdapter extends BaseAdapter {
	private Fragment fragment;
	private OnActionListener mActionListener;
	private Collections collections;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public int getCount() {
		// each non-empty section gets an extra header row
		int num = 0;
		if (collections.getCollections().size() == 0 && collections.getSubscribes().size() == 0) {
			num = 0;
		} else if (collections.getCollections().size() == 0 && collections.getSubscribes().size() != 0) {
			num = collections.getSubscribes().size() + 1;
		} else if (collections.getCollections().size() != 0 && collections.getSubscribes().size() == 0) {
			num = collections.getCollections().size() + 1;
		} else if (collections.getCollections().size() != 0 && collections.getSubscribes().size() != 0) {
			// With 2 collections and 3 subscriptions this gives 2 + 3 + 2 = 7 rows: two headers
			// and five items.
			num = collections.getCollections().size() + collections.getSubscribes().size() + 2;
		}
		return num;
	}

	public UserDetailCollectionAdapter(Fragment fragment, Collections collections) {
		this.fragment = fragment;
		this.collections = collections;
		options = Util.createOption(R.drawable.collection_default, R.drawable.collection_default,
				R.drawable.collection_default);
	}

	/**
	 * Receives the Collection or Subscribe bound to the touched item row; onLongClick is only
	 * called for items whose creator is the current user.
	 */
	public interface OnActionListener {
		public void onClick(Object obj);

		public void onLongClick(Object obj);
	}

	public void setActionListener(OnActionListener actionListener) {
		this.mActionListener = actionListener;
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
		String title = null, image = null, wallpaperNum = null;
		boolean isOwn = false;
		Object object = null;
		View view = null;
		Holder holder;
		// A recycled header is a bare TextView with no Holder tag, so it cannot be cast back; a
		// fresh Holder row is built instead.
		if (convertView == null || convertView instanceof TextView) {
			holder = new Holder();
			convertView = holder.getBaseView();
			convertView.setTag(holder);
			view = convertView;
		} else {
			holder = (Holder) convertView.getTag();
			view = convertView;
		}
		// Position 0 holds the "created" header when there are created collections, and the
		// "subscribed" header otherwise.
		if (position == 0 && collections.getCollections().size() != 0) {
			TextView textView = (TextView) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.textview, null);
			view = textView;
			textView.setTextColor(Color.GRAY);
			textView.setText(R.string.created);
			textView.setBackgroundColor(Color.TRANSPARENT);
		} else if (position == 0 && collections.getCollections().size() == 0 && collections.getSubscribes().size() != 0) {
			TextView textView = (TextView) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.textview, null);
			view = textView;
			textView.setTextColor(Color.GRAY);
			textView.setText(R.string.subscribed);
			textView.setBackgroundColor(Color.TRANSPARENT);
		} else if (position == collections.getCollections().size() + 1 && collections.getSubscribes().size() != 0
				&& collections.getCollections().size() != 0) {
			TextView textView = (TextView) LayoutInflater.from(fragment.getActivity()).inflate(R.layout.textview, null);
			view = textView;
			textView.setTextColor(Color.GRAY);
			textView.setBackgroundColor(Color.TRANSPARENT);
			textView.setText(R.string.subscribed);
		} else {
			// position - 1 maps rows 1..n onto created collections 0..n-1, skipping the header at
			// 0.
			if (collections.getCollections().size() != 0 && position - 1 < collections.getCollections().size()) {
				// Ownership compares the creator id with the user id held by the XMLOperation
				// singleton, whose getUser() must be non-null here.
				if (collections.getCollections().get(position - 1).getCreatorId()
						.equals(XMLOperation.getInstance().getUser().getUserId())) {
					isOwn = true;
				}
				object = collections.getCollections().get(position - 1);
				title = collections.getCollections().get(position - 1).getTitle();
				image = collections.getCollections().get(position - 1).getImage();
				wallpaperNum = collections.getCollections().get(position - 1).getWallpaperNum();
			} else if (collections.getCollections().size() == 0) {
				if (collections.getSubscribes().get(position - 1).getCreatorId()
						.equals(XMLOperation.getInstance().getUser().getUserId())) {
					isOwn = true;
				}
				object = collections.getSubscribes().get(position - 1);
				title = collections.getSubscribes().get(position - 1).getTitle();
				image = collections.getSubscribes().get(position - 1).getImage();
				wallpaperNum = collections.getSubscribes().get(position - 1).getWallpaperNum();
			} else if (position > collections.getCollections().size() + 1 && collections.getSubscribes().size() != 0) {
				if (collections.getSubscribes().get(position - 2 - collections.getCollections().size()).getCreatorId()
						.equals(XMLOperation.getInstance().getUser().getUserId())) {
					isOwn = true;
				}
				object = collections.getSubscribes().get(position - 2 - collections.getCollections().size());
				title = collections.getSubscribes().get(position - 2 - collections.getCollections().size()).getTitle();
				image = collections.getSubscribes().get(position - 2 - collections.getCollections().size()).getImage();
				wallpaperNum = collections.getSubscribes().get(position - 2 - collections.getCollections().size())
						.getWallpaperNum();
			}
			// Colours and the count's visibility are set on every bind because the row view may be
			// recycled from another item.
			holder.getTv().setTextColor(Color.BLACK);
			holder.getTv().setText(title);
			imageLoader.displayImage(image, holder.getPic(), options);
			// Shows the count, two spaces, then the wallpapers string resource, e.g. 12 followed
			// by that label.
			holder.getNum().setText(wallpaperNum + "  " + fragment.getString(R.string.wallpapers));
			holder.getNum().setVisibility(View.VISIBLE);
			holder.getNum().setTextColor(Color.GRAY);
			// Final copies let the anonymous listeners capture this row's values; the new
			// listeners replace those from the row's previous binding.
			final boolean own = isOwn;
			final Object o = object;
			holder.getBaseView().setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (mActionListener != null && own) {
						mActionListener.onLongClick(o);
					}
					// Returns true even when nothing is forwarded, consuming the long press so no
					// click follows it.
					return true;
				}
			});
			holder.getBaseView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActionListener != null) {
						mActionListener.onClick(o);
					}
				}
			});
		}
		return view;
	}

	/**
	 * Inflates its row eagerly in the constructor; the getters cache the child views on first use.
	 */
	private class Holder {
		private TextView tv, num;
		private ImageView pic;
		private View baseView;

		public Holder() {
			baseView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.row_collection, null);
		}

		public View getBaseView() {
			return baseView;
		}

		public ImageView getPic() {
			if (pic == null) {
				pic = (ImageView) getBaseView().findViewById(R.id.pic);
			}
			return pic;
		}

		public TextView getTv() {
			if (tv == null) {
				tv = (TextView) getBaseView().findViewById(R.id.tv);
			}
			return tv;
		}

		public TextView getNum() {
			if (num == null) {
				num = (TextView) getBaseView().findViewById(R.id.num);
			}
			return num;
		}

	}

	/**
	 * Appends by runtime type; an object of any other type changes neither list but still triggers
	 * a refresh.
	 */
	public void addCollections(Object object) {
		if (object instanceof Collection) {
			collections.getCollections().add((Collection) object);
		} else if (object instanceof Subscribe) {
			collections.getSubscribes().add((Subscribe) object);
		}
		this.notifyDataSetChanged();
	}

	public void removeCollections(Object object) {
		if (object instanceof Collection) {
			// Removal finds the entry through the model class's equals.
			collections.getCollections().remove(object);
		} else if (object instanceof Subscribe) {
			collections.getSubscribes().remove(object);
		}
		this.notifyDataSetChanged();
	}
}
