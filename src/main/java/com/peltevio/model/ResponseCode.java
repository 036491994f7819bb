/*
 * Bean with two text fields, both null until set; a success test compares strings, e.g.
 * "1".equals(code), which also copes with null.
 */
package com.peltevio.model;

/**
 * The reply of a write call: code "1" is success (or the new comment id), message is the server's
 * text.
 */
public class ResponseCode {
	private String code;
	private String message;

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
}
