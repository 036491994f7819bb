/*
 * Reads a mask document into one ServerMask: eventon, eventname and description set fields on it,
 * while each mask element builds a ServerMask.Mask from its maskid and maskurl that is added when
 * it closes. The String constructor stores no stream, so only parse(byte[]) parses.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.ServerMask;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MaskParser extends AbstractParse<ServerMask>{
	public ServerMask sMask;
	private ServerMask.Mask mask;
	private StringBuffer sb = new StringBuffer();
	public MaskParser(String url) 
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
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String con = sb.toString();
		if (localName.equals("eventon")) {
			sMask.setEventOn(con);
		} else if (localName.equals("eventname")) {
			sMask.setEventName(con);
		} else if (localName.equals("maskid")) {
			// maskid and maskurl go to the mask opened last; outside any mask element this mask is
			// null.
			mask.setName(con);
		} else if (localName.equals("maskurl")) {
			mask.setUrl(con);
		} else if (localName.equals("description")) {
			sMask.setDescription(con);
		} else if(localName.equals("mask"))
		{
			sMask.addMask(mask);
		}
		super.endElement(uri, localName, qName);
	}
	
	
	@Override
	public void startDocument() throws SAXException {
		// A fresh result per parse, so a parser reused through parse(byte[]) carries no masks
		// over.
		sMask = new ServerMask();
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb.setLength(0);
		if(localName.equals("mask"))
		{
			mask = new ServerMask.Mask();
		}
		super.startElement(uri, localName, qName, attributes);
	}
	@Override
	public void endDocument() throws SAXException {
		setInstance(sMask);
		super.endDocument();
	}
	
}
