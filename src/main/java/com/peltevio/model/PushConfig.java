/*
 * Holds a user's push notification settings, one string per event kind, plus a code and a user id.
 * An instance comes from XML through parse(byte[]), which hands the bytes to a new
 * PushConfigParser and returns the parser's object. The no-argument parse returns null. The
 * instance it is called on is only an entry point, and the bytes do not fill its own fields.
 */
package com.peltevio.model;

import com.peltevio.crossfit.parser.InterfaceParse;
import com.peltevio.crossfit.parser.PushConfigParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PushConfig implements InterfaceParse<PushConfig> {
	/**
	 * Every setting is kept as a raw string, and nothing here converts or checks the values.
	 */
	private String code;
	private String userId;
	private String pushLike;
	private String pushCommet;
	private String pushFollow;
	private String pushMessage;
	private String collectionSubscribe;
	private String collectionComment;
	public String getCollectionSubscribe() {
		return collectionSubscribe;
	}

	public void setCollectionSubscribe(String collectionSubscribe) {
		this.collectionSubscribe = collectionSubscribe;
	}

	public String getCollectionComment() {
		return collectionComment;
	}

	public void setCollectionComment(String collectionComment) {
		this.collectionComment = collectionComment;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPushLike() {
		return pushLike;
	}

	public void setPushLike(String pushLike) {
		this.pushLike = pushLike;
	}

	public String getPushCommet() {
		return pushCommet;
	}

	public void setPushCommet(String pushCommet) {
		this.pushCommet = pushCommet;
	}

	public String getPushFollow() {
		return pushFollow;
	}

	public void setPushFollow(String pushFollow) {
		this.pushFollow = pushFollow;
	}

	public String getPushMessage() {
		return pushMessage;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	/**
	 * Returns null, so callers that need a parsed result must use the byte-array form.
	 */
	@Override
	public PushConfig parse() throws ParserConfigurationException,
			SAXException, IOException {
		return null;
	}

	@Override
	public PushConfig parse(byte[] xml) throws ParserConfigurationException,
			SAXException, IOException {
		// The parser is built with null and never sees this object, so its fields are untouched.
		return new PushConfigParser(null).parse(xml);
	}
}
