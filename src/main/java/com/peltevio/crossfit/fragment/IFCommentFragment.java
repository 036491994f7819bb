/*
 * Lets callers append text and reach the implementer's AutoCompleteTextView.
 */
package com.peltevio.crossfit.fragment;

import android.widget.AutoCompleteTextView;

public interface IFCommentFragment {

	public void addText(String string);
	
	public AutoCompleteTextView getAutoCompleteTextView();

}
