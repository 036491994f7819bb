/*
 * Runs a paged introduction: a ViewPager shows one decoded drawable per page, a row of dot views
 * marks the current page, and the last page shows a start button. The views come from one inflated
 * layout_help, reached through lazy getters that cache the base view, the pager and the dot row.
 * onCreate builds the dots before it forces the first page selection, because selection looks up
 * dots by page position. The start button clears the first-start flag in Config, closes this
 * screen and opens MainActivity.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltevio.crossfit.config.Config;
import com.peltevio.crossfit.util.Util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class HelpActivity extends Activity {
	private View baseView;
	/**
	 * Page count shared by the adapter, the dot row and the last-page checks; with 5, only the
	 * first five entries of ids are shown and position 4 is the last page.
	 */
	private int pages = 5;
	private ViewPager mViewPager;
	private LinearLayout point;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first call to getViewPager inflates the base view, so the later getters find their
		// views in that same tree.
		getViewPager().setAdapter(new viewPagerAdapter());
		initPoint();
		getViewPager().setOnPageChangeListener(pageChangeListener);
		// Called directly so that dot 0 is focused and the dot row is visible before any swipe
		// happens.
		pageChangeListener.onPageSelected(0);
		setContentView(getBaseView());

	}

	/**
	 * Adds exactly pages dots, all in the rest state; onPageSelected relies on a dot existing at
	 * every page position.
	 */
	private void initPoint() {
		for (int i = 0; i < pages; i++) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setPadding(0, 0, 10, 0);
			iv.setImageResource(R.drawable.elipse_rest);
			getPoint().addView(iv);
		}
	}

	private ViewPager getViewPager() {
		if (mViewPager == null) {
			mViewPager = (ViewPager) getBaseView().findViewById(R.id.viewPager);
		}
		return mViewPager;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset before the selected one is focused, so only the selected dot
			// shows the focus drawable.
			for (int i = 0; i < getPoint().getChildCount(); i++) {
				((ImageView) getPoint().getChildAt(i))
						.setImageResource(R.drawable.elipse_rest);
			}
			((ImageView) getPoint().getChildAt(position))
					.setImageResource(R.drawable.elipse_focus);

			// On the last page (position 4 with five pages) the dot row is hidden, and that same
			// page is where the start button is shown.
			if (position == pages - 1) {
				getPoint().setVisibility(View.GONE);
			} else {
				getPoint().setVisibility(View.VISIBLE);
			}

		}

	};

	private LinearLayout getPoint() {
		if (point == null) {
			point = (LinearLayout) getBaseView().findViewById(R.id.point);
		}
		return point;
	}

	private View.OnClickListener startClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Config.getInstance().setFirstStart(getApplicationContext(), false);
			finish();
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
		}
	};

	private View getBaseView() {
		if (baseView == null) {
			baseView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.layout_help, null);
		}
		return baseView;
	}

	private class viewPagerAdapter extends PagerAdapter {

		private final int[] ids = new int[] { R.drawable.page_9,
				R.drawable.page_10, R.drawable.page_11, R.drawable.page_12,
				R.drawable.page_13, R.drawable.page_1, R.drawable.page_2,
				R.drawable.page_3, R.drawable.page_4, R.drawable.page_5,
				R.drawable.page_6, R.drawable.page_7, R.drawable.page_8 };

		/**
		 * Decoded bitmaps keyed by page position; soft references let the VM reclaim them under
		 * memory pressure, and after that instantiateItem decodes the page again.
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

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			SoftReference<Bitmap> softBitmap = bitmaps.get(position);
			Bitmap bitmap = null;
			if (softBitmap != null) {
				bitmap = softBitmap.get();
			}
			if (bitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				// The sample size comes from Util.testBitmapSize, given the drawable and the
				// pager's measured size, and the decoder scales the bitmap down by that factor.
				options.inSampleSize = Util.testBitmapSize(
						getApplicationContext(), ids[position],
						container.getMeasuredWidth(),
						container.getMeasuredHeight());
				bitmap = BitmapFactory.decodeResource(getResources(),
						ids[position], options);
				bitmaps.put(position, new SoftReference<Bitmap>(bitmap));
			}

			ViewHolder holder = new ViewHolder();
			holder.getImageView().setImageBitmap(bitmap);
			((ViewPager) container).addView(holder.getBaseView());

			if (position == pages - 1) {
				holder.getStart().setVisibility(View.VISIBLE);
			} else {
				holder.getStart().setVisibility(View.GONE);
			}

			return holder.getBaseView();
		}

		class ViewHolder {
			private View baseView;
			private ImageView imageView;
			private Button start;

			public View getBaseView() {
				if (baseView == null) {
					baseView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.row_help, null);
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
				if(pages==8){
					start.setText(getString(R.string.ok));
				}
				start.setOnClickListener(startClickListener);
				return start;
			}

		}
	}

}
