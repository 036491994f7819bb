/*
 * Parses the push settings reply with SAX. startDocument puts a new PushConfig in place,
 * startElement clears the text buffer, characters collects the element's text, and endElement
 * copies a known leaf's text into the matching setter. Because the instance is made in
 * startDocument, each parse starts from an empty PushConfig, and endElement relies on that having
 * run first.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.PushConfig;

import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds one PushConfig from <PushConfig><Code/><Userid/><PushLike/><PushCommet/><PushFollow/>
 * <PushMessage/><CollectionComment/><CollectionSubscribe/></PushConfig>.
 */
public class PushConfigParser extends AbstractParse<PushConfig> {
	/**
	 * Appended across characters() calls, since SAX may split one element's text into several
	 * chunks.
	 */
	private StringBuffer sb = new StringBuffer();

	public PushConfigParser(InputStream is) {
		super(is);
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
		PushConfig config = getInstance();
		if (localName.equals("Code")) {
			config.setCode(con);
		} else if (localName.equals("Userid")) {
			config.setUserId(con);
		} else if (localName.equals("PushLike")) {
			config.setPushLike(con);
		} else if (localName.equals("PushCommet")) {
			config.setPushCommet(con);
		} else if (localName.equals("PushFollow")) {
			config.setPushFollow(con);
		} else if (localName.equals("PushMessage")) {
			config.setPushMessage(con);
		} else if (localName.equals("CollectionComment")) {
			config.setCollectionComment(con);
		} else if (localName.equals("CollectionSubscribe")) {
			config.setCollectionSubscribe(con);
		}
		// Each override also passes its event on to AbstractParse after its own work.
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		setInstance(new PushConfig());
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb.setLength(0);
		super.startElement(uri, localName, qName, attributes);
	}
}
