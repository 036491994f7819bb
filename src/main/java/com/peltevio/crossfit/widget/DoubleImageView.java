/*
 * A FrameLayout that inflates feedholder and stacks four views into its group frame: an animation
 * image, the main image, a mask image and a heart overlay. Taps on the main image go through
 * DoubleClick, which separates single from double taps with a 200 ms window. A single tap is
 * reported only after a background thread waits out the window; a double tap plays the heart
 * animation at once. Both events are passed to the DoubleClick given to setmDoubleClick.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltevio.postwallpaper.R;

public class DoubleImageView extends FrameLayout {
	/**
	 * One window serves both purposes: how close two taps must be to count as a double, and how
	 * long a single tap waits before it is reported.
	 */
	private static long DOUBLECLICKTIME = 200;
	private ImageView mImageView;
	public void setmDoubleClick(DoubleClick mDoubleClick) {
		this.mDoubleClick = mDoubleClick;
	}

	private DoubleClick mDoubleClick;
	private Animation animation;
	private ImageView maskImageView;

	public ImageView getAnimationImageView() {
		return animationImageView;
	}

	private ImageView heart;
	private ImageView animationImageView;
	private RelativeLayout view;
	private Button button ;
	

	public Button getButton() {
		return button;
	}

	public ImageView getMaskImageView() {
		return maskImageView;
	}

	public FrameLayout getViewGroup() {
		return (FrameLayout) view.findViewById(R.id.group);
	}

	/**
	 * onClick(View) routes a double tap to doubleClick(View) and a confirmed single tap to
	 * onClick(). doubleClick(View) is empty here, so subclasses override it to react.
	 */
	public abstract static class DoubleClick implements OnClickListener {
		/**
		 * False while a single tap is waiting to be reported; a second tap sets it back to true,
		 * which cancels that report.
		 */
		private boolean waitDouble = true;

		public abstract void onClick();

		public abstract void doubleClick();

		public void doubleClick(View v) {

		}

		/**
		 * The no-argument Handler binds to the constructing thread's Looper; built in init, that
		 * is the UI thread, so callBack runs there.
		 */
		private Handler uiHandler = new Handler();

		public abstract class WaitDoubleClickThread extends Thread {

			@Override
			public void run() {

				try {
					sleep(DOUBLECLICKTIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// After the wait, a single click is reported only if no second tap has reset the
				// flag. For example, taps at 0 and 150 ms give a double at 150, and the thread
				// finds the flag true at 200 and stays silent. Taps at 0 and 250 ms give two
				// singles instead.
				if (waitDouble == false) {
					
					// Set back so that this pending tap is reported only once.
					waitDouble = true ;
					uiHandler.post(new Runnable() {

						@Override
						public void run() {
							callBack();
						}
					});
				}

				super.run();
			}

			public abstract void callBack();

		}

		private WaitDoubleClickThread waitThread = null;

		private long lastClickTime;

		@Override
		public void onClick(View v) {

			long cur = System.currentTimeMillis();
			
			// 两次点击间隔小于阈值，视为双击。
			if (cur - lastClickTime < DOUBLECLICKTIME) {
				// The single click the first tap is waiting with is dropped.
				waitDouble = true;
				doubleClick(v);
			} else {
				// A single click, unless a second tap comes within the window.
				waitDouble = false;
				waitThread = new WaitDoubleClickThread() {
					@Override
					public void callBack() {
						DoubleClick.this.onClick();
					}
				};
				waitThread.start();
			}
			// Recorded for both kinds of tap, so a third tap inside the window after a double
			// counts as another double.
			lastClickTime = cur;
		}
	}

	public DoubleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DoubleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DoubleImageView(Context context) {
		super(context);
		init();
	}

	private void init() {

		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.doubletap_heart);
		view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.feedholder, null);
		mImageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.feedimageview, null);
		maskImageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.feedimageview, null);
		button = (Button) view.findViewById(R.id.fullScreen);
		heart = new ImageView(getContext()); // heart的图片
		// Both the heart and animationImageView share this one centered LayoutParams object.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		heart.setLayoutParams(layoutParams);

		animationImageView = new ImageView(getContext());
		animationImageView.setLayoutParams(layoutParams);

		((FrameLayout) view.findViewById(R.id.group))
				.addView(animationImageView);
		((FrameLayout) view.findViewById(R.id.group)).addView(mImageView);
		((FrameLayout) view.findViewById(R.id.group)).addView(maskImageView);
		((FrameLayout) view.findViewById(R.id.group)).addView(heart);
		// Later FrameLayout children draw on top, so the heart covers the mask, and the mask
		// covers the main image.
		addView(view);

		heart.setImageResource(R.drawable.like_heart);
		hideHeart();
		mImageView.setOnClickListener(new DoubleClick() {

			@Override
			public void onClick() {
				if (mDoubleClick != null)
					mDoubleClick.onClick();
			}

			@Override
			public void doubleClick() {

			}

			@Override
			public void doubleClick(View v) {
				
				// The heart is shown before the listener is called, and the listener's no-argument
				// doubleClick receives the event.
				showHeart();
				if (mDoubleClick != null)
					mDoubleClick.doubleClick();
			}
		});

	}

	public void showHeart() {
		// Resetting and clearing first means a double tap during the animation starts it again
		// from the beginning.
		animation.reset();
		heart.clearAnimation();
		heart.setVisibility(View.VISIBLE);

		// The listener on the one shared Animation is replaced on every call.
		animation.setAnimationListener(new  Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				
				// Hiding the heart when the animation ends keeps it visible only while it plays.
				hideHeart();
				
				
			}
		});
		heart.startAnimation(animation);

	}

	public void hideHeart() {
		heart.clearAnimation();
		heart.setVisibility(View.INVISIBLE);

	}

	public ImageView getmImageView() {
		return mImageView;
	}

}
