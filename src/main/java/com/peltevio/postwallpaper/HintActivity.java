/*
 * Shows one drawable, cropped to fill the screen, whose resource id arrives as an int extra, and
 * closes on the first touch.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

public class HintActivity extends Activity {
	public static final int HINT_HOME = 1;
	public static final int HINT_EXPLORE = 2;
	public static final int HINT_POST = 3;
	
	public static final String HINT_INTENT_EXTRA = "HINT_INTENT_EXTRA";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra is used directly as a drawable resource id; without it the value is 0.
		int hint = getIntent().getIntExtra(HINT_INTENT_EXTRA, 0);	
		ImageView iv=new ImageView(this);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(hint);
		setContentView(iv);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}
}
