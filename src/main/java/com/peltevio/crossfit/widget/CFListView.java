/*
 * Adds nothing to ListView; its only constructor takes attributes, which is the one that layout
 * inflation calls.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView declared in layouts.
 */
public class CFListView extends ListView {

	public CFListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
