/*
 * Extends the handmark pull-to-refresh list with setters for the text of the loading layouts. The
 * constructors only delegate.
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PullRefershListView extends PullToRefreshListView{
	
    public PullRefershListView(Context context) {
        super(context);
    }

    public PullRefershListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefershListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public PullRefershListView(Context context, Mode mode) {
        super(context, mode);
    }
	public void setPullText(CharSequence text) {
		getHeaderLayout().setPullLabel(text);
	}
	
	public void setRefreshText(CharSequence text) {
		// Unlike the other two setters, this one goes through the loading-layout proxy rather than
		// the header layout directly.
		getLoadingLayoutProxy().setRefreshingLabel(text);
	}
	public void setReleaseText(CharSequence text) {
		getHeaderLayout().setReleaseLabel(text);
	}
}
