/*
 * A Dialog subclass that adds no behaviour; its onCreate only passes through to Dialog.
 */
package com.peltevio.crossfit.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CFDialog extends Dialog {

	public CFDialog(Context context) {
		super(context);
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
