/*
 * Items are collected through addActionItem, then turned into a vertical list of text rows on each
 * show call; each row's click handler captures its own index and item, so the listener gets the
 * matching pair. The popup wraps its content and measures it before showing, to work out the
 * offset that centres it under the anchor.
 */
package com.peltevio.crossfit.widget.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of ActionItems, in the order added, shown centred under an anchor view. Tapping an
 * entry closes the popup and reports the entry's position and action id.
 */
public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	/**
	 * This order is the row order and gives the pos passed to the listener.
	 */
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	/**
	 * Read only when a row is tapped, so it may be set or replaced after show; while null, a tap
	 * just closes the popup.
	 */
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		super(context);
		this.context = context;
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events, so Back closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for a touch outside the popup to dismiss it.
		setBackgroundDrawable(new ColorDrawable(0xEE333333));
	}

	public void addActionItem(ActionItem item) {
		actionItems.add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Rows are built on every show, so they reflect the current selection.
	 */
	public void show(View anchor) {
		float density = context.getResources().getDisplayMetrics().density;
		// 24dp and 12dp in pixels; e.g. density 2 gives 48 and 24.
		int padH = (int) (24 * density);
		int padV = (int) (12 * density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < actionItems.size(); i++) {
			// Final copies for the anonymous listener, which can only capture final locals.
			final int pos = i;
			final ActionItem item = actionItems.get(i);
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setTextColor(Color.WHITE);
			row.setTextSize(16);
			row.setPadding(padH, padV, padH, padV);
			if (item.isSelected()) {
				row.setBackgroundColor(0x33FFFFFF);
			}
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is already closed when the listener runs.
					dismiss();
					if (listener != null) {
						listener.onItemClick(QuickAction.this, pos, item.getActionId());
					}
				}
			});
			content.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		setContentView(content);
		// Measured with no limits, so the natural width is known before the popup lays the content
		// out.
		content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Centres the popup on the anchor: e.g. an anchor 200px wide and content 120px wide give
		// an x offset of 40; content wider than the anchor gives a negative offset.
		showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2, 0);
	}
}
