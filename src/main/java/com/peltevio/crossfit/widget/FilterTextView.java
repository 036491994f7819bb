/*
 * A TextView that shows rich text in which the author name, @mentions, #tags and optionally given
 * user names are clickable. The first setText builds the text from an author and a body, spans the
 * author and passes the result to the second setText. The second setText runs regex passes that
 * add a TextSpan.NameSpanClick over each match, bound to the given Fragment, and then displays the
 * text. Long presses are turned off in every constructor and swallowed in performLongClick.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.peltevio.listener.TextSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterTextView extends TextView {
	public FilterTextView(Context context) {
		super(context);
		this.setLongClickable(false);
	}

	public FilterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setLongClickable(false);
	}
	
	@Override
	public boolean performLongClick() {
		this.cancelLongPress();
		return true;
	}
	
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
	}

	public FilterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLongClickable(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * A null author leaves the view unchanged. For author "amy" and text "nice #WOD", the text
	 * becomes "amy nice #WOD", with a span over 0–3 for "amy" and then a "#wod" span added by the
	 * second overload.
	 */
	public void setText(String author, String text, Fragment f) {
		if (author == null) {
			return;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(author);
		
		CharSequence cs=ssb.subSequence(0, ssb.length());
		String str = cs.toString();
		TextSpan.NameSpanClick ncs=new TextSpan.NameSpanClick(str,f);
		ssb.setSpan(ncs, 0, ssb.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// An empty author gets no leading space, so the body starts at index 0.
		if (TextUtils.isEmpty(author)) {
			ssb.append("" + text);
		} else {
			ssb.append(" " + text);
		}
		// Passes null for the name list, so only the @ and # passes run on this text.
		this.setText(null, ssb, f);
	}

	/**
	 * Adds spans in place to ssb, and a null ssb leaves the view unchanged. Each entry of userName
	 * is compiled as a regex, so every match of it in the text gets a span carrying the
	 * lower-cased match.
	 */
	public void setText(String[] userName, SpannableStringBuilder ssb, Fragment f) {

		// @mentions become clickable
		String pStr = "@([\\w+$]+)";
		// The class [\w+$] takes word characters, '+' and '$', so "@bob_1, hi" matches "@bob_1"
		// and stops at the comma.
		Pattern p = Pattern.compile(pStr);
		if (ssb != null) {
			Matcher m = p.matcher(ssb);
			while (m.find()) {
				int s = m.start();
				int e = m.end();
				CharSequence cs = ssb.subSequence(s, e);
				String str = cs.toString();
				TextSpan.NameSpanClick ncs = new TextSpan.NameSpanClick(str,f);
				ssb.setSpan(ncs, s, e,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			// #tags become clickable, lower-cased
			p = Pattern.compile("#([\\w+$]+)");
			m = p.matcher(ssb);
			while (m.find()) {
				int s = m.start();
				int e = m.end();
				CharSequence cs = ssb.subSequence(s, e);
				// The span keeps the lower-cased tag, while the shown text keeps its case, e.g.
				// "#WOD" shows as typed but carries "#wod".
				TextSpan.NameSpanClick ncs = new TextSpan.NameSpanClick(cs.toString().toLowerCase(),
						f);
				ssb.setSpan(ncs, s, e,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			if(userName!=null){
				for(String username:userName){
					p = Pattern.compile(username);
					m = p.matcher(ssb);
					while (m.find()) {
						int s = m.start();
						int e = m.end();
						CharSequence cs = ssb.subSequence(s, e);
						TextSpan.NameSpanClick ncs = new TextSpan.NameSpanClick(cs.toString().toLowerCase(),
								f);
						ssb.setSpan(ncs, s, e,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
			}
			


			super.setText(ssb);
		}

	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}


}
