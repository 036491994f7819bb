/*
 * Builds a list of Recommend entries, one per Info element, each carrying user fields and a list
 * of RecommendWallPaper objects taken from the Wallpaper elements inside it. Two flags pick
 * whether a leaf tag's text goes to the current user or the current wallpaper; startElement sets
 * them when Info or Wallpaper opens, and endElement closes an Info by attaching and replacing the
 * wallpaper list. startDocument creates a fresh result list, which endDocument passes to
 * setInstance.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.Recommend;
import com.peltevio.model.RecommendWallPaper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RecommendParser extends AbstractParse<List<Recommend>> {
	private Recommend recommend;
	private RecommendWallPaper recommendWallpaper;
	public List<Recommend> recommends;
	private StringBuffer sb = new StringBuffer();
	private boolean userInfo;
	private boolean wallpaper;

	/**
	 * Gathers wallpapers until the next Info end tag; it is not reset when an Info opens, so
	 * wallpapers found outside any Info join the next one.
	 */
	private List<RecommendWallPaper> wallpapers = new ArrayList<RecommendWallPaper>();

	public RecommendParser(InputStream is) {
		super(is);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch, start, length);
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		setInstance(recommends);
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		String con = sb.toString();
		// Checked before the flag branches, so an Info closes whichever mode is on.
		if (localName.equals("Info")) {
			recommend.setRecommendWallpapers(wallpapers);
			recommends.add(recommend);
			// A new list, so the next Recommend does not share this one.
			wallpapers = new ArrayList<RecommendWallPaper>();
		}

		// Once a Wallpaper opens, the flags stay in wallpaper mode until the next Info opens, so
		// user tags must come before the first Wallpaper in each Info or they are dropped.
		if (userInfo && !wallpaper) {
			if (localName.equals("Userid")) {
				recommend.setUserid(con);
			} else if (localName.equals("Name")) {
				recommend.setName(con);
			} else if (localName.equals("Email")) {
				recommend.setEmail(con);
			} else if (localName.equals("Username")) {
				recommend.setUserName(con);
			} else if (localName.equals("MobilePhone")) {
				recommend.setModilePhoe(con);
			} else if (localName.equals("Avatar")) {
				recommend.setAvatar(con);
			} else if (localName.equals("Thumb")) {
				recommend.setThumb(con);
			} else if (localName.equals("AttentionCount")) {
				recommend.setAttentionCount(con);
			} else if (localName.equals("AttentionMeCount")) {
				recommend.setAttentionMeCount(con);
			} else if (localName.equals("WallpaperCount")) {
				recommend.setWallpaperCount(con);
			} else if (localName.equals("Following")) {
				recommend.setFollowing(con);
			} else if (localName.equals("Official")) {
				recommend.setOfficial(con);
			}
		} else if (!userInfo && wallpaper) {
			if (localName.equals("Id")) {
				recommendWallpaper.setId(con);
			} else if (localName.equals("Image")) {
				recommendWallpaper.setImage(con);
			} else if (localName.equals("Artwork")) {
				recommendWallpaper.setArtwork(con);
			} else if (localName.equals("Size")) {
				recommendWallpaper.setSize(con);
			} else if (localName.equals("Artwork_Size")) {
				recommendWallpaper.setArtwork_Size(con);
			} else if (localName.equals("Wallpaper")) {
				wallpapers.add(recommendWallpaper);
			}

		}

		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		recommends = new ArrayList<Recommend>();
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb.setLength(0);
		if (localName.equals("Info")) {
			recommend = new Recommend();
			userInfo = true;
			wallpaper = false;
		} else if (localName.equals("Wallpaper")) {
			userInfo = false;
			wallpaper = true;
			recommendWallpaper = new RecommendWallPaper();
		}
		super.startElement(uri, localName, qName, attributes);
	}

}
