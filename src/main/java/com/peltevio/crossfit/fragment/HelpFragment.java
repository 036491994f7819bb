/*
 * Shows a swipeable help tutorial: a ViewPager of full-screen images with a row of dot indicators,
 * plus a start button on the last page. setPages chooses how many pages appear, up to the 13 image
 * ids. The same count drives the dots, the adapter and what the start button does. Images are
 * decoded at a sample size suited to the pager and kept in soft references, so they are decoded
 * again only after being reclaimed. While this fragment lives, the host's tab widget is hidden
 * when the parent activity is a MainActivity.
 */
package com.peltevio.crossfit.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;
import com.peltevio.postwallpaper.MainActivity;
import com.peltevio.postwallpaper.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class HelpFragment extends Fragment {

	private ViewPager mViewPager;

	private LinearLayout point;

	private View baseView;

	/**
	 * Defaults to 13, the length of ids; setPages must keep it within that, or instantiateItem
	 * indexes past the end of the array.
	 */
	private int pages = 13;

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		// Resets every dot, highlights the selected one and hides the row on the last page, where
		// the start button appears; with 13 pages, position 12 hides it.
		public void onPageSelected(int position) {
			for (int i = 0; i < getPoint().getChildCount(); i++) {
				ImageView iv = (ImageView) getPoint().getChildAt(i);
				iv.setImageResource(R.drawable.elipse_rest);
			}
			ImageView iv = (ImageView) getPoint().getChildAt(position);
			iv.setImageResource(R.drawable.elipse_focus);
			if (position == pages - 1) {
				getPoint().setVisibility(View.GONE);
			} else {
				getPoint().setVisibility(View.VISIBLE);
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageScrollStateChanged(int state) {
		}
	};

	private View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clears the first-start flag. With 4 pages it replaces the screen with
			// WelcomeFragment; otherwise it pops back to the previous screen.
			Config.getInstance().setFirstStart(getActivity(), false);
			if (pages == 4) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.replace(R.id.container, new WelcomeFragment())
						.commit();
			} else {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getViewPager().setAdapter(new viewPagerAdapter());
		// The dots must exist before onPageSelected(0) is called by hand, because it reads child
		// 0; setting a listener does not report the initial page.
		initPoint();
		getViewPager().setOnPageChangeListener(pageChangeListener);
		pageChangeListener.onPageSelected(0);
		return getBaseView();
	}

	@Override
	public void onStart() {
		// Hides the tab bar only when hosted inside a MainActivity parent; onDestroy shows it
		// again.
		if (getActivity().getParent() instanceof MainActivity) {
			((MainActivity) getActivity().getParent())
					.setTabWidgetVisibility(View.GONE);
		}
		super.onStart();
	}

	private void initPoint() {
		for (int i = 0; i < pages; i++) {
			ImageView iv = new ImageView(getActivity());
			// The right padding of 10 spaces the dots apart.
			iv.setPadding(0, 0, 10, 0);
			iv.setImageResource(R.drawable.elipse_rest);
			getPoint().addView(iv);
		}
	}

	private ViewPager getViewPager() {
		if (mViewPager == null) {
			mViewPager = (ViewPager) getBaseView()
					.findViewById(R.id.viewPager);
		}
		return mViewPager;
	}

	@Override
	public void onDestroy() {
		if (getActivity().getParent() instanceof MainActivity) {
			((MainActivity) getActivity().getParent())
					.setTabWidgetVisibility(View.VISIBLE);
		}
		super.onDestroy();
	}

	private LinearLayout getPoint() {
		if (point == null) {
			point = (LinearLayout) getBaseView().findViewById(R.id.point);
		}
		return point;
	}

	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_help, null);
		}
		return baseView;
	}

	private class viewPagerAdapter extends PagerAdapter {

		private final int[] ids = { R.drawable.page_9, R.drawable.page_10,
				R.drawable.page_11, R.drawable.page_12, R.drawable.page_13,
				R.drawable.page_1, R.drawable.page_2, R.drawable.page_3,
				R.drawable.page_4, R.drawable.page_5, R.drawable.page_6,
				R.drawable.page_7, R.drawable.page_8 };

		/**
		 * Bitmaps keyed by page position, held softly so the system can reclaim them under memory
		 * pressure.
		 */
		private Map<Integer, SoftReference<Bitmap>> bitmaps = new HashMap<Integer, SoftReference<Bitmap>>();

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(View container, int position, Object object) {
			ViewPager pager = (ViewPager) container;
			pager.removeView((View) object);
		}

		public Object instantiateItem(View container, int position) {
			SoftReference<Bitmap> softBitmap = bitmaps.get(position);
			Bitmap bitmap = null;
			if (softBitmap != null) {
				bitmap = softBitmap.get();
			}
			if (bitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				// The sample size is computed from this drawable and the pager's measured width
				// and height.
				options.inSampleSize = Util.testBitmapSize(getActivity(),
						ids[position], container.getMeasuredWidth(),
						container.getMeasuredHeight());
				bitmap = BitmapFactory.decodeResource(getResources(),
						ids[position], options);
				bitmaps.put(position, new SoftReference<Bitmap>(bitmap));
			}
			// A new holder, and so a freshly inflated row, is made for each instantiation; only
			// the bitmaps are reused.
			ViewHolder holder = new ViewHolder();
			holder.getImageView().setImageBitmap(bitmap);
			((ViewPager) container).addView(holder.getBaseView());
			if (position == pages - 1) {
				holder.getStart().setVisibility(View.VISIBLE);
			} else {
				holder.getStart().setVisibility(View.GONE);
			}
			// Returning the row itself makes isViewFromObject an identity check and lets
			// destroyItem remove the row directly.
			return holder.getBaseView();
		}

		class ViewHolder {

			private Button start;

			private ImageView imageView;

			private View baseView;

			public View getBaseView() {
				if (baseView == null) {
					baseView = LayoutInflater.from(getActivity()).inflate(
							R.layout.row_help, null);
				}
				return baseView;
			}

			public ImageView getImageView() {
				if (imageView == null) {
					imageView = (ImageView) getBaseView()
							.findViewById(R.id.iv);
				}
				return imageView;
			}

			public Button getStart() {
				if (start == null) {
					start = (Button) getBaseView().findViewById(R.id.start);
				}
				// With 8 pages the button label becomes the ok string; the click listener is set
				// again on every call.
				if (pages == 8) {
					start.setText(getString(R.string.ok));
				}
				start.setOnClickListener(startClickListener);
				return start;
			}

		}
	}

	public void setPages(int pages) {
		this.pages = pages;
	}
}
