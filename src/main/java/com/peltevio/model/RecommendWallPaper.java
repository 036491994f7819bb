/*
 * Bean for a recommended wallpaper: all fields are text and null until set, and only image has a
 * getter, so the other values can be written but not read back through this class.
 */
package com.peltevio.model;

public class RecommendWallPaper {
	private String id;
	private String image;
	private String artwork;
	private String size;
	private String artwork_Size;

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setArtwork(String artwork) {
		this.artwork = artwork;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setArtwork_Size(String artwork_Size) {
		this.artwork_Size = artwork_Size;
	}
}
