/*
 * Holds a list of NewsModel items that starts empty; the setter replaces the whole list.
 */
package com.peltevio.model;

import java.util.ArrayList;
import java.util.List;

public class Groups{
	private List<NewsModel> newss=new ArrayList<NewsModel>();
	public List<NewsModel> getNewss() {
		return newss;
	}
	public void setNewss(List<NewsModel> newss) {
		this.newss = newss;
	}
}
