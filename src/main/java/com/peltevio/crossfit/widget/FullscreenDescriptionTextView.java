/*
 * Displays a post description in which @mentions and #tags are clickable, and separately displays
 * a plain likes string. setDescription wraps the text in a SpannableStringBuilder, adds a
 * TextSpan.NameSpanClick bound to the Fragment over each regex match, and then shows it.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltevio.listener.TextSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FullscreenDescriptionTextView extends TextView {

	public FullscreenDescriptionTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public FullscreenDescriptionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullscreenDescriptionTextView(Context context) {
		super(context);
	}
	
	/**
	 * Runs the same two passes as FilterTextView but with no author or name list. A mention span
	 * carries the exact match text, and a tag span carries the match lower-cased.
	 */
	public void setDescription(String text, Fragment f) {
		String pStr = "@([\\w+$]+)";
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		Pattern p = Pattern.compile(pStr);
		Matcher m = p.matcher(ssb);
		while (m.find()) {
			int s = m.start();
			int e = m.end();
			CharSequence cs = ssb.subSequence(s, e);
			String str = cs.toString();
			TextSpan.NameSpanClick ncs = new TextSpan.NameSpanClick(str, f);
			ssb.setSpan(ncs, s, e, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		p = Pattern.compile("#([\\w+$]+)");
		m = p.matcher(ssb);
		while (m.find()) {
			int s = m.start();
			int e = m.end();
			CharSequence cs = ssb.subSequence(s, e);
			TextSpan.NameSpanClick ncs = new TextSpan.NameSpanClick(cs.toString()
					.toLowerCase(), f);
			ssb.setSpan(ncs, s, e, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(ssb);
	}
	
	/**
	 * Replaces the whole shown text with the given string, so any spans from setDescription are
	 * dropped.
	 */
	public void setLikes(String likes){
		super.setText(likes);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

}
