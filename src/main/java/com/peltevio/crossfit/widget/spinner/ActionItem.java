/*
 * Holds the id handed back to the click listener, the row text, and the highlight flag that
 * QuickAction reads when it builds its rows; the title and selection getters are package-private,
 * for QuickAction's use.
 */
package com.peltevio.crossfit.widget.spinner;

/**
 * One entry of a QuickAction popup.
 */
public class ActionItem {

	private int actionId;
	private String title;
	private boolean selected;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	String getTitle() {
		return title;
	}

	/**
	 * The selected entry is highlighted the next time the popup is shown.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	boolean isSelected() {
		return selected;
	}
}
