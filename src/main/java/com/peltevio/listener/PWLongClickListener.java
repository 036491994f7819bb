/*
 * Long-click listener that consumes nothing: returning false lets the view's regular click and
 * long-press handling proceed.
 */
package com.peltevio.listener;

import android.view.View;
import android.view.View.OnLongClickListener;

public class PWLongClickListener implements OnLongClickListener{
	
	public PWLongClickListener(){}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

}
