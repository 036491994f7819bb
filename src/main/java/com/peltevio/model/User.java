/*
 * Because every field starts as the empty string, getters return null only if a setter was given
 * null.
 */
package com.peltevio.model;

/**
 * The signed-in account and its session, plus the code and message of the login reply. Every value
 * is "" until set, and again after clear().
 */
public class User {
	private String userId = "";
	private String sessionId = "";
	private String userName = "";
	private String userPwd = "";
	private String avatar = "";
	private String code = "";
	private String message = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Also resets code and message, so a later check of code sees "" rather than the previous
	 * reply.
	 */
	public void clear() {
		userId = "";
		sessionId = "";
		userName = "";
		userPwd = "";
		avatar = "";
		code = "";
		message = "";
	}
}
