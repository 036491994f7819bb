/*
 * A frame whose click can be taken over by listeners added through addAdditionalOnClickListeners,
 * which then replace the normal click path entirely; with none it behaves as a plain FrameLayout.
 * The list is never emptied here, so once a listener is added the override holds for the rest of
 * the view's life.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout used as a tab-bar button. TabWidget sets its own click listener on each indicator
 * view; once additional listeners are added here, a click runs only those and the TabWidget's
 * listener is skipped, so the tab does not switch unless an additional listener switches it.
 */
public class SimpleProxyView extends FrameLayout {

	/**
	 * Kept in insertion order; the same listener added twice runs twice.
	 */
	private List<View.OnClickListener> additionalListeners = new ArrayList<View.OnClickListener>();

	public SimpleProxyView(Context context) {
		super(context);
	}

	public SimpleProxyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Listeners run in the order added. Makes the view clickable, so it works without a listener
	 * set through setOnClickListener.
	 */
	public void addAdditionalOnClickListeners(View.OnClickListener listener) {
		additionalListeners.add(listener);
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		if (additionalListeners.isEmpty()) {
			return super.performClick();
		}
		// Repeats what the normal click path does besides calling the listener: the accessibility
		// announcement and the click sound.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
		playSoundEffect(SoundEffectConstants.CLICK);
		for (View.OnClickListener listener : additionalListeners) {
			listener.onClick(this);
		}
		// Reports the click as handled whatever the listeners did.
		return true;
	}
}
