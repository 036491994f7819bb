/*
 * Wraps one Collection and reads the creator id, image, title and wallpaper count from it on every
 * call, so they always match its current values.
 */
package com.peltevio.model;

/**
 * A collection the user subscribes to. It keeps its values in a Collection, which the parser fills
 * and createCollection hands out.
 */
public class Subscribe {
	private Collection collection;

	/**
	 * Must not be null, as every getter calls through it.
	 */
	public Subscribe(Collection collection) {
		this.collection = collection;
	}

	/**
	 * Returns the same Collection on every call, so changes made to it show here too.
	 */
	public Collection createCollection() {
		return collection;
	}

	public String getCreatorId() {
		return collection.getCreatorId();
	}

	public String getImage() {
		return collection.getImage();
	}

	public String getTitle() {
		return collection.getTitle();
	}

	public String getWallpaperNum() {
		return collection.getWallpaperNum();
	}
}
