/*
 * Bean for a tag whose equality and hash use only item, so a list of recent tags can drop a repeat
 * by its text; num, type, description and the event flag play no part.
 */
package com.peltevio.model;

import java.io.Serializable;

/**
 * A hashtag. Serializable, as the recent tags are saved as a list. Two tags are equal when their
 * items (tag texts) are equal.
 */
public class Tag implements Serializable {
	private static final long serialVersionUID = 2381630598410754762L;

	private String item;
	private String num;
	private String type;
	private String description;
	/**
	 * A plain boolean, false until set, unlike the text flags of the other models.
	 */
	private boolean event;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEvent() {
		return event;
	}

	public void setEvent(boolean event) {
		this.event = event;
	}

	@Override
	public boolean equals(Object o) {
		// E.g. two tags with item "run" are equal even if their num differs; a tag with a null
		// item equals only itself.
		return o == this || (o instanceof Tag && item != null && item.equals(((Tag) o).item));
	}

	@Override
	public int hashCode() {
		return item == null ? 0 : item.hashCode();
	}
}
