/*
 * Bean for a news entry whose equality and hash use only id, so finding or removing entries in a
 * list matches by id alone. Every field is text and null until set; some have only a setter.
 */
package com.peltevio.model;

/**
 * One news or activity entry. Two entries are equal when their ids are equal.
 */
public class NewsModel {
	private String id;
	/**
	 * Kept as text; nothing here checks which values occur.
	 */
	private String type;
	private String userID;
	private String userName;
	private String userAvatar;
	private String toUserId;
	private String toUserName;
	private String wallpaperId;
	private String wallpaperUrl;
	private String date;
	private String comment;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public String getWallpaperId() {
		return wallpaperId;
	}

	public void setWallpaperId(String wallpaperId) {
		this.wallpaperId = wallpaperId;
	}

	public String getWallpaperUrl() {
		return wallpaperUrl;
	}

	public void setWallpaperUrl(String wallpaperUrl) {
		this.wallpaperUrl = wallpaperUrl;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public boolean equals(Object o) {
		// A null id makes an entry equal only to itself; e.g. two entries with id "12" but
		// different comments are equal, so contains or indexOf finds a reloaded copy of an entry.
		return o == this || (o instanceof NewsModel && id != null && id.equals(((NewsModel) o).id));
	}

	@Override
	public int hashCode() {
		// Matches equals: the same id gives the same hash, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
