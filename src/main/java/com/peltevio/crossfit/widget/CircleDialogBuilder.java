/*
 * Builds a non-cancelable dialog that shows an animated spinner. The animation starts in the
 * constructor, and create() returns that same Dialog on every call.
 */
package com.peltevio.crossfit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.peltevio.postwallpaper.R;

public class CircleDialogBuilder {

	
	private Activity mContext ;
	private Dialog mDialog ;

	
	
	public CircleDialogBuilder(Activity context) {
		this.mContext = context ;
		mDialog = new Dialog(context,R.style.IgDialog);
		mDialog.setContentView(R.layout.layout_circledialog);
		ImageView iv = (ImageView) mDialog.findViewById(R.id.feedstatespinner);
		// The feedstatespinner image must hold an AnimationDrawable, or this cast throws.
		AnimationDrawable ad = (AnimationDrawable)iv.getDrawable();
		ad.start();
		// The back button will not close it, so the caller must dismiss it.
		mDialog.setCancelable(false);
	}
	
	public Dialog create(){
		return mDialog;
	}
	
	
	
}
