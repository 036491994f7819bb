/*
 * Clickable span that makes a user mention or hashtag in text open the matching profile or tag
 * fragment from the given Fragment.
 */
package com.peltevio.listener;

import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.crossfit.util.Util;
import com.peltevio.postwallpaper.R;

public class TextSpan {

	public static class NameSpanClick extends ClickableSpan {
		private String name;
		private Fragment context;

		public NameSpanClick(String name, Fragment context) {
			this.name = name;
			this.context = context;
		}

		@Override
		public void onClick(View widget) {
			// Names with no # are users, with one leading @ stripped, e.g. @abc opens abc. Names
			// starting with # open the tag without it, e.g. #run opens run. A # anywhere else does
			// nothing.
			if (!name.contains("#")) {
				if (name.startsWith("@")) {
					name = name.substring(1);
				}
				Util.addUserInfoFragment(name, context);
				Util.hideInput(AppContext.getCurActivity());
			} else if (name.startsWith("#")) {
				Util.hideInput(AppContext.getCurActivity());
				Util.addTagInfoFragment(name.substring(1), null, context);
			}

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			// Colour and bold are only applied while the fragment is attached, because its
			// resources are unavailable otherwise; the underline is always removed.
			if (context.isAdded()) {
				ds.setColor(context.getResources().getColor(R.color.bulue));
				ds.setFakeBoldText(true);
			}
		}

	}

}
