/*
 * Bean for a paged comment reply; all three values are text or a list and stay null until set.
 */
package com.peltevio.model;

import java.util.List;

/**
 * A page of comments: the comments, the total count (Num) and the page count.
 */
public class Comments {
	private String num;
	private String page;
	/**
	 * Not created here, so getComments returns null until setComments runs.
	 */
	private List<Comment> comments;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
