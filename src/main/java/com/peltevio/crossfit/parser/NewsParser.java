package com.peltevio.crossfit.parser;

import com.peltevio.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a flat list of NewsModel, one per News element, with fields matched by local name.
 */
public class NewsParser extends AbstractParse<List<NewsModel>>{
	
	private NewsModel newss;
	private StringBuffer sb = new StringBuffer();
	
	/**
	 * Created with the parser, not in startDocument, so parsing twice appends to the same list.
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
		// Fields go to the News opened last; a field outside any News hits a null newss.
		if (localName.equals("Id")) {
			newss.setId(con);
		}else if (localName.equals("Type")) {
			newss.setType(con);
		}  else if (localName.equals("UserID")) {
			newss.setUserID(con);
		}  else if (localName.equals("UserName")) {
			newss.setUserName(con);
		} else if (localName.equals("UserAvatar")) {
			newss.setUserAvatar(con);
		} else if (localName.equals("To_UserID")) {
			newss.setToUserId(con);
		} else if (localName.equals("To_UserName")) {
			newss.setToUserName(con);
		} else if (localName.equals("WallaperID")) {
			newss.setWallpaperId(con);
		} else if (localName.equals("WallaperURL")) {
			newss.setWallpaperUrl(con);
		}else if (localName.equals("Date")) {
			newss.setDate(con);
		} else if (localName.equals("Comment")) {
			newss.setComment(con);
		} else if (localName.equals("News")) {
			newsLists.add(newss);	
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
		// Reset on each start tag, so end tags read only the text since the latest start.
		sb.setLength(0);
		if (localName.equals("News")) {
			newss = new NewsModel();
		}
		super.startElement(uri, localName, qName, attributes);
	}

}
