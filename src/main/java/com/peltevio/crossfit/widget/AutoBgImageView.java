/*
 * Relies on the framework calling drawableStateChanged on every press and release, so the tint
 * follows touch state without any listener or selector.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/**
 * ImageView that darkens its image while pressed.
 */
public class AutoBgImageView extends ImageView {

	public AutoBgImageView(Context context) {
		super(context);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// Multiplying by gray scales every colour channel down, so white shows as gray and
			// black stays black.
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
	}
}
