/*
 * A ViewSwitcher holding a "more" image at index 0 and an animated spinner at index 1. A tap on
 * "more" runs the loadMore callback; start() flips to the spinner and stop() flips back. Each
 * constructor calls initView once, so every instance has exactly those two children.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.peltevio.postwallpaper.R;

public class CommentHead extends ViewSwitcher {

	public interface loadMore {
		public void callBack();
	}

	private loadMore mloadMore;
	private ImageView moreView;
	private ImageView spinnerView;

	public void initView() {

		moreView = new ImageView(getContext());
		moreView.setImageResource(R.drawable.feedstate_more);
		addView(moreView);

		spinnerView = new ImageView(getContext());
		spinnerView.setImageResource(R.drawable.feedstate_spinner);
		AnimationDrawable ad = (AnimationDrawable) spinnerView.getDrawable();
		ad.start();
		addView(spinnerView);
		moreView.setOnClickListener(listener);
		spinnerView.setOnClickListener(listener);

	}

	/**
	 * This field initializer runs before the constructor body, so the listener is already set when
	 * initView attaches it.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Taps on the spinner are ignored, as is a tap when no callback is set.
			if (v == moreView) {
				if (mloadMore != null) {
					mloadMore.callBack();
				}
			}

		}
	};

	public void setLoadMore(loadMore m) {
		this.mloadMore = m;
	}

	public CommentHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();

	}

	public CommentHead(Context context) {
		super(context);
		initView();
	}

	public void stop() {
		// With two children, showPrevious from the spinner lands on "more"; the guard makes
		// repeated stop() calls harmless.
		if (getCurrentView() != moreView)
			showPrevious();
	}

	public void start() {

		if (getCurrentView() != spinnerView)
			showNext();
	}

}
