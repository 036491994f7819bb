/*
 * Bean for one upload job; the Uri is turned into its string form in the setter and parsed back in
 * the getter, and null passes through unchanged both ways.
 */
package com.peltevio.model;

import android.net.Uri;

import java.io.Serializable;

/**
 * One queued upload. Serializable, as the queue is saved in the preferences; the Uri is therefore
 * kept as text.
 */
public class PostWallpaper implements Serializable {
	/**
	 * Fixed explicitly, so compatible field changes do not by themselves break reading a saved
	 * queue.
	 */
	private static final long serialVersionUID = 6170285347924511180L;

	private String description;
	private String wallpaperPath;
	private String uri;
	private String collectionId;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWallpaperPath() {
		return wallpaperPath;
	}

	public void setWallpaperPath(String wallpaperPath) {
		this.wallpaperPath = wallpaperPath;
	}

	public Uri getUri() {
		// A new Uri is parsed on every call, so two calls return different objects.
		return uri == null ? null : Uri.parse(uri);
	}

	public void setUri(Uri uri) {
		this.uri = uri == null ? null : uri.toString();
	}

	public String getCollectionId() {
		return collectionId;
	}

	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}
}
