/*
 * Bean for one comment whose equals and hashCode both use only id, so lists and sets treat two
 * objects with the same id as the same comment even if their other fields differ.
 */
package com.peltevio.model;

import java.io.Serializable;

/**
 * One comment on a wallpaper. Serializable, as wallpapers carry their comments. Two comments are
 * equal when their ids are equal.
 */
public class Comment implements Serializable {
	/**
	 * Fixed explicitly, so compatible field changes do not by themselves break reading comments
	 * that were serialized earlier.
	 */
	private static final long serialVersionUID = -5513069302437380316L;

	private String id;
	private String content;
	private String reviewerId;
	private String reviewer;
	private String reviewer_avatar;
	private String toUserid;
	private String toUsername;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReviewerId() {
		return reviewerId;
	}

	public void setReviewerId(String reviewerId) {
		this.reviewerId = reviewerId;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	public String getReviewer_avatar() {
		return reviewer_avatar;
	}

	public void setReviewer_avatar(String reviewer_avatar) {
		this.reviewer_avatar = reviewer_avatar;
	}

	public void setToUserid(String toUserid) {
		this.toUserid = toUserid;
	}

	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
	public boolean equals(Object o) {
		// A comment with a null id equals only itself, so two comments both lacking an id are
		// never equal; e.g. two objects with id "7" are equal even if their content differs.
		return o == this || (o instanceof Comment && id != null && id.equals(((Comment) o).id));
	}

	@Override
	public int hashCode() {
		// Matches equals: the same id gives the same hash, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
