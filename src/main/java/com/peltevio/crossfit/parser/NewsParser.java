/*
 * Collects NewsModel objects from a news feed: each News element opens a new model, leaf tags
 * inside it set its fields from their text, and its end tag appends it to newsLists, which
 * endDocument passes to setInstance. The String constructor keeps no stream, so parse() returns
 * null and only parse(byte[]) feeds these callbacks.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewsParser extends AbstractParse<List<NewsModel>>{
	
	private NewsModel news;
	private StringBuffer sb = new StringBuffer();
	
	/**
	 * Made once with the parser rather than in startDocument, so repeated parses on one parser
	 * keep appending to this list.
	 */
	public List<NewsModel> newsLists = new ArrayList<NewsModel>();
	public NewsParser(String url) {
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
		setInstance(newsLists);
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String con = sb.toString();
		// Fields go to the News opened last; a field outside any News hits a null news.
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
		} else if (localName.equals("News")) {
			newsLists.add(news);	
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
		// Cleared at each start tag, so an end tag sees the text since the latest start tag, which
		// for a leaf is its value even when SAX splits it over several calls.
		sb.setLength(0);
		if (localName.equals("News")) {
			news = new NewsModel();
		}
		super.startElement(uri, localName, qName, attributes);
	}

}
