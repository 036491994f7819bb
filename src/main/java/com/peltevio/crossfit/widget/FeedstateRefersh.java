/*
 * A ViewSwitcher with a refresh image at index 0 and a spinner at index 1, both centered. When a
 * RefreshListener is set, tapping refresh switches to the spinner, starts its frame animation and
 * calls refresh(). The caller returns to the icon with showRefresh, which also stops the
 * animation.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.peltevio.postwallpaper.R;

public class FeedstateRefersh extends ViewSwitcher {
	private RefreshListener refreshListener;
	private ImageView spinnerAnimation;
	private ImageView refresh;
	private FrameLayout frameLayout;
	

	public interface RefreshListener {
		void refresh();
	}

	/**
	 * Without a listener the tap does nothing and the view stays on the refresh icon.
	 */
	private OnClickListener refreshOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (refreshListener != null) {
				// The spinner is shown before refresh(), so a listener that calls showRefresh
				// straight away ends on the refresh icon.
				showSpinner();
				refreshListener.refresh();
			}
		}
	};

	public FeedstateRefersh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public FeedstateRefersh(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// Both children share one centered LayoutParams object.
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, Gravity.CENTER );
		getRefresh().setLayoutParams(lp);
		getSpinnerAnimation().setLayoutParams(lp);
		// The order of adding fixes the indices that showRefresh (0) and showSpinner (1) rely on.
		addView(getRefresh());
		addView(getSpinnerAnimation());
		getRefresh().setOnClickListener(refreshOnClickListener);
	}

	/**
	 * Created on first use so that init can lay it out. feedstate_spinner must be an
	 * AnimationDrawable for the casts in startAnimation and stopAnimation.
	 */
	private ImageView getSpinnerAnimation() {
		if (spinnerAnimation == null) {
			spinnerAnimation = new ImageView(getContext());
			spinnerAnimation
					.setImageResource(R.drawable.feedstate_spinner);
		}
		return spinnerAnimation;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	private ImageView getRefresh() {
		if (refresh == null) {
			refresh = new ImageView(getContext());
			refresh.setImageResource(R.drawable.feedstate_refresh);
		}
		return refresh;
	}

	private void startAnimation() {
		AnimationDrawable ad = ((AnimationDrawable) getSpinnerAnimation()
				.getDrawable());
		// The isRunning checks make repeated start and stop calls harmless.
		if (!ad.isRunning())
			ad.start();
	}

	private void stopAnimation() {
		AnimationDrawable ad = (AnimationDrawable) getSpinnerAnimation()
				.getDrawable();
		if (ad.isRunning()) {
			ad.stop();
		}
	}

	public void showSpinner() {
		setDisplayedChild(1);
		startAnimation();
	}

	public void showRefresh() {
		setDisplayedChild(0);
		stopAnimation();

	}
}
