/*
 * Extends the pull-to-refresh grid of the handmark library. The constructors pass straight
 * through, and the added setters change the labels of either the footer loading layout (pull-up)
 * or the header loading layout (pull-down).
 */
package com.peltevio.crossfit.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class PullRefershGridView extends PullToRefreshGridView{
	
    public PullRefershGridView(Context context) {
        super(context);
    }

    public PullRefershGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefershGridView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public PullRefershGridView(Context context, Mode mode) {
        super(context, mode);
    }
    
    /**
     * These three setters change only the footer shown when pulling up from the bottom.
     */
    public void setPullUpText(CharSequence text) {
    	getFooterLayout().setPullLabel(text);
	}
	
	public void setPullUpRefreshText(CharSequence text) {
		getFooterLayout().setRefreshingLabel(text);
	}
	public void setPullUpReleaseText(CharSequence text) {
		getFooterLayout().setReleaseLabel(text);
	}
    
    
	/**
	 * These three setters change only the header shown when pulling down from the top.
	 */
	public void setPullText(CharSequence text) {
		getHeaderLayout().setPullLabel(text);
	}
	
	public void setRefreshText(CharSequence text) {
		getHeaderLayout().setRefreshingLabel(text);
	}
	public void setReleaseText(CharSequence text) {
		getHeaderLayout().setReleaseLabel(text);
	}
}
