/*
 * Builds one Activities object from SAX events: each Group element becomes a Groups holding a
 * NewsModel for every Activitie inside it, and leaf tags fill the NewsModel opened last.
 * startElement clears the buffer and opens objects, characters collects text, endElement routes it
 * by tag or closes an object, and endDocument passes the result to setInstance. The String
 * constructor stores no stream, so only parse(byte[]) drives these callbacks.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.Activities;
import com.peltevio.model.Groups;
import com.peltevio.model.NewsModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivityParser extends AbstractParse<Activities>{
	
	private Groups groups;
	private NewsModel news;
	private StringBuffer sb = new StringBuffer();
	/**
	 * Made once with the parser, not in startDocument, so a second parse adds its groups to the
	 * same Activities.
	 */
	public Activities activities = new Activities();
	public ActivityParser(String url) 
	{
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
		setInstance(activities);
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String con = sb.toString();
		// Field tags fill the Activitie opened last; a field outside any Activitie hits a null
		// news.
		if (localName.equals("Id")) {
			news.setId(con);
		}else if (localName.equals("Type")) {
			news.setType(con);
		}  else if (localName.equals("UserID")) {
			news.setUserID(con);
		}  else if (localName.equals("UserName")) {
			news.setUserName(con);
		} else if (localName.equals("UserAvatar")) {
			news.setUserAvatar(con);
		} else if (localName.equals("To_UserID")) {
			news.setToUserId(con);
		} else if (localName.equals("To_UserName")) {
			news.setToUserName(con);
		} else if (localName.equals("WallaperID")) {
			news.setWallpaperId(con);
		} else if (localName.equals("WallaperURL")) {
			news.setWallpaperUrl(con);
		}else if (localName.equals("Date")) {
			news.setDate(con);
		} else if (localName.equals("Comment")) {
			news.setComment(con);
		} else if (localName.equals("Activitie")) {	
			// An Activitie that closes outside any Group hits a null groups.
			groups.getNewss().add(news);
		} else if(localName.equals("Group"))
		{
			activities.getGroups().add(groups);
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
		// Cleared at each start tag, so an end tag reads only the text after the latest start tag;
		// for a leaf that is its whole value, even when SAX splits it over several calls.
		sb.setLength(0);
		if (localName.equals("Group")) {
			groups = new Groups();
		} else if (localName.equals("Activitie")) {
			news = new NewsModel();
		}
		
		super.startElement(uri, localName, qName, attributes);
	}

}
