/*
 * Plain bean with getters and setters only; every field is text, null until set, and nothing is
 * checked or converted. Subscribe wraps one of these and reads its creator id, image, title and
 * wallpaper count through it, so setting those here also changes what the wrapping Subscribe
 * returns.
 */
package com.peltevio.model;

/**
 * A user-made collection of wallpapers. Counts are kept as text; hasLike "1" means subscribed.
 */
public class Collection {
	private String id;
	private String title;
	private String decription;
	private String image;
	private String creatorId;
	private String creatorName;
	private String creatorUserName;
	private String creatorAvatar;
	/**
	 * Text, not a boolean, so a test compares strings; a null value matches nothing.
	 */
	private String hasLike;
	/**
	 * Counts are text, so anyone doing arithmetic must parse them and deal with null or
	 * non-numeric values.
	 */
	private String likeNum;
	private String commentNum;
	private String wallpaperNum;
	private String update;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDecription() {
		return decription;
	}

	public void setDecription(String decription) {
		this.decription = decription;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getCreatorUserName() {
		return creatorUserName;
	}

	public void setCreatorUserName(String creatorUserName) {
		this.creatorUserName = creatorUserName;
	}

	public String getCreatorAvatar() {
		return creatorAvatar;
	}

	public void setCreatorAvatar(String creatorAvatar) {
		this.creatorAvatar = creatorAvatar;
	}

	public String getHasLike() {
		return hasLike;
	}

	public void setHasLike(String hasLike) {
		this.hasLike = hasLike;
	}

	public String getLikeNum() {
		return likeNum;
	}

	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getWallpaperNum() {
		return wallpaperNum;
	}

	public void setWallpaperNum(String wallpaperNum) {
		this.wallpaperNum = wallpaperNum;
	}

	public String getUpdate() {
		return update;
	}

	/**
	 * Stored as given; no date format is applied or checked here.
	 */
	public void setUpdate(String update) {
		this.update = update;
	}
}
