/*
 * Public-field record of an account: id, screen name, description and a checked flag.
 */
package com.peltevio.model;

public class FaceBookFollowing {
	
	public String uid;
	public String screeName;
	public String description;
	public boolean checked;
	
}
