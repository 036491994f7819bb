/*
 * A FrameLayout cell that stacks two ImageViews inside a SimpleProxyView. The first has the grid
 * overlay drawable as its background and is returned by getImageView, so callers load images into
 * it.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peltevio.postwallpaper.R;

public class GriadViewImageView extends FrameLayout  {
	ImageView  imagView;

	public GriadViewImageView(Context context) {
		super(context);
		init();
	}

	public GriadViewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GriadViewImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Called by each constructor, so every instance builds the same child tree. The overlay is set
	 * as a background, which leaves the foreground of the same view free for the image.
	 */
	public void init(){
		imagView = new ImageView(this.getContext());
		ImageView iv = new ImageView(this.getContext());	
		imagView.setBackgroundResource(R.drawable.grid_photo_overlay);
		
		SimpleProxyView simpleView = new SimpleProxyView(this.getContext());
		simpleView.addView(imagView);
		simpleView.addView(iv);
		addView(simpleView);
	}
	
	public ImageView getImageView(){
		return imagView;
	}

	

	
}
