/*
 * Shows a comma-separated list of likers as clickable names, with each name given its own
 * TextSpan.NameSpanClick bound to a Fragment. setLikes instead shows a plain string with no spans.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.peltevio.listener.TextSpan;

public class LikeTextView extends TextView {
	public LikeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LikeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikeTextView(Context context) {
		super(context);
	}

	/**
	 * Text with a comma is split, trimmed and rebuilt with ", " between names. For example,
	 * "amy,bob" becomes "amy, bob", with spans over 0–3 and 5–8. Text with no comma is shown as it
	 * is, as one span over the whole text.
	 */
	public void setLikeUsers(String text, Fragment f) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(text.indexOf(",")!=-1){
			String [] users=text.split(",");
			for(String user:users){
				user=user.trim();
				// The current length is where the next name starts. It is zero only for the first
				// name, which gets no separator.
				int start=ssb.length();
				if(start!=0){
					ssb.append(", "+user);
					// Skip the ", " separator so only the name is clickable
					start=start+2;
					
				}else{
					ssb.append(user);
				}
				int end=ssb.length();
				ssb.setSpan(new TextSpan.NameSpanClick(user,f),start,end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}else{
			ssb=new SpannableStringBuilder(text);
			ssb.setSpan(new TextSpan.NameSpanClick(text,f),0,ssb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		super.setText(ssb);

	}

	public void setLikes(String likes) {
		super.setText(likes);
	}

}
