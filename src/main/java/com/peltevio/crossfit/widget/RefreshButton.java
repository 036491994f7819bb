/*
 * Switches between two views of the same size inside a ViewSwitcher. Child 0 is a static refresh
 * icon, and child 1 is a frame holding a spinner whose rotate animation starts as soon as it is
 * built. showAnimation and stopAnimation pick a child by index, so they depend on the order in
 * which init adds the children.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.peltevio.postwallpaper.R;

/**
 * 刷新组件
 */
public class RefreshButton extends ViewSwitcher
{

	public RefreshButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public RefreshButton(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		// Added first, so it becomes child 0, which stopAnimation shows and setOnClickListener
		// targets.
		ImageView imageView = new ImageView(getContext());
		Drawable drawable = getContext().getResources().getDrawable(
				R.drawable.refresh_home_titlebar);
		imageView.setImageDrawable(drawable);
		imageView.setBackgroundDrawable(getBackgroundDrawable());
		addView(imageView);

		FrameLayout spinnerFrame = new FrameLayout(getContext());
		spinnerFrame.setBackgroundDrawable(getBackgroundDrawable());

		ImageView spinnerView = new ImageView(getContext());
		spinnerView.setImageDrawable(getContext().getResources().getDrawable(
				R.drawable.action_bar_glyph_refresh_spinner));

		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_spinner);
		animation.reset();
		spinnerView.startAnimation(animation);
		spinnerFrame.addView(
				spinnerView,
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Sizes the spinner frame to the icon's intrinsic size, so the switcher keeps the same
		// footprint in both states.
		addView(spinnerFrame, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
	}

	/**
	 * Loads a new drawable on each call, so the icon and the spinner frame each get their own
	 * background.
	 */
	protected Drawable getBackgroundDrawable()
	{
		return getContext().getResources().getDrawable(
				R.drawable.action_bar_right_button);
	}

	@Override
	public boolean isEnabled()
	{
		// Always reports enabled, whatever setEnabled was given.
		return true;
	}

	@Override
	public void showNext()
	{
		super.showNext();
	}

	@Override
	public void showPrevious()
	{
		super.showPrevious();
	}

	public void showAnimation()
	{
		setDisplayedChild(1);
	}

	public void stopAnimation()
	{
		setDisplayedChild(0);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener)
	{
		// Attaches the listener to the icon child rather than to the switcher itself. It needs
		// init to have run, which both constructors do.
		getChildAt(0).setOnClickListener(listener);
	}

}
