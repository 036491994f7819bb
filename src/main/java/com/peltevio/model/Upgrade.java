/*
 * Bean for an upgrade reply; version is an int, 0 until set, so it compares numerically, while the
 * other fields are text and null until set.
 */
package com.peltevio.model;

/**
 * The newest app version: version is compared with versionCode, features holds lines separated
 * by '|'.
 */
public class Upgrade {
	private int version;
	private String versionName;
	/**
	 * String.split takes a regular expression, so splitting on the bar needs it escaped.
	 */
	private String features;
	private String downloadUrl;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
