/*
 * There are no setters, so values arrive only through Gson's field reflection; users stays null if
 * the key is absent.
 */
package com.peltevio.model;

import java.util.List;

/**
 * A friend list as read by Gson: the field names are the JSON keys.
 */
public class SinaModel {
	private List<Sina> users;

	public List<Sina> getUsers() {
		return users;
	}

	public static class Sina {
		private String id;

		public String getId() {
			return id;
		}
	}
}
