/*
 * Reads a user document into a list of UserInfo: each Info element opens a new UserInfo, leaf tags
 * inside it set its fields from their text, and the Info end tag appends it to users, which
 * endDocument passes to setInstance. Only parse(byte[]) gives this parser a stream, since the
 * String constructor stores none.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UserInfoParser extends AbstractParse<List<UserInfo>>{

	private UserInfo userInfo;
	private StringBuffer sb = new StringBuffer();
	
	/**
	 * Created with the parser, not per parse, so parsing twice with one parser appends both
	 * documents' users here.
	 */
	public List<UserInfo> users = new ArrayList<UserInfo>();

	public UserInfoParser(String url) {
		super(url);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		setInstance(users);
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String con = sb.toString();
		// Field tags go to the Info opened last; one outside any Info hits a null userInfo.
		if (localName.equals("Userid")) {
			userInfo.setUserid(con);
		} else if (localName.equals("Name")) {
			userInfo.setName(con);
		} else if (localName.equals("Username")) {
			userInfo.setUserName(con);
		} else if (localName.equals("Email")) {
			userInfo.setEmail(con);
		} else if (localName.equals("MobilePhone")) {
			userInfo.setMobilePhone(con);
		} else if (localName.equals("Avatar")) {
			userInfo.setAvatar(con);
		} else if (localName.equals("Thumb")) {
			userInfo.setThumb(con);
		} else if (localName.equals("AttentionCount")) {
			userInfo.setAttentionCount(con);
		} else if (localName.equals("AttentionMeCount")) {
			userInfo.setAttentionMeCount(con);
		} else if (localName.equals("WallpaperCount")) {
			userInfo.setWallpaperCount(con);
		} else if (localName.equals("Following")) {
			userInfo.setFollowing(con);
		} else if (localName.equals("Website")) {
			// The Website tag's text is stored through setWebsites as one string.
			userInfo.setWebsites(con);
		}else if (localName.equals("Desc")) {
			userInfo.setDesc(con);
		}else if (localName.equals("Sex")) {
			userInfo.setSex(con);
		}else if (localName.equals("Info")) {
			users.add(userInfo);
		}
		
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Reset at each start tag so every end tag sees only the text after the latest start tag.
		sb.setLength(0);
		if (localName.equals("Info")) {
			userInfo = new UserInfo();
		}
		
		super.startElement(uri, localName, qName, attributes);
	}

}
