/*
 * Builds a NewWallPaper page from a wallpaper listing: Num and Pages set the page counts, each
 * Wallpaper element becomes a WallPaper added to the page, and Comment elements nested in a
 * wallpaper become Comment objects attached to it. Two flags switch endElement between wallpaper
 * fields and comment fields, because tags such as Id and Date appear in both. startElement sets
 * the flags and opens objects, characters gathers text, and startDocument makes a fresh result and
 * comment list for each parse.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.Comment;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.WallPaper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewWllpaperParse extends AbstractParse<NewWallPaper> {

	private Comment comment;
	private List<Comment> comments;
	private String content;

	private  WallPaper wallPaper;


	/**
	 * True from a Wallpaper start tag, and again after a Comments end tag, until a Comment start
	 * tag; it stays true after a Wallpaper closes, and later Num and Pages tags are then handled
	 * in the first branch.
	 */
	private boolean isWallPaper = false;

	/**
	 * True from a Comment start tag until a Comments end tag; the two flags are never both true.
	 */
	private boolean isComment = false;

	private StringBuilder sb = new StringBuilder();


	public NewWllpaperParse(InputStream is) {
		super(is);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		sb.append(ch,start, length);
		super.characters(ch, start, length);
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		content = sb.toString();
		// Trace for a Wallpaper holding Id 7 and a Comments element with one Comment of Id 3: Id 7
		// goes to the wallpaper, the Comment start flips to comment mode so Id 3 goes to the
		// comment, the Comment end adds it, the Comments end attaches that one-item list and flips
		// back, and the Wallpaper end adds the wallpaper to the page.
		if(isWallPaper)
		{
			if (localName.equals("Num")) {
				getInstance().setNum(content);
			} else if (localName.equals("Pages")) {
				getInstance().setPages(content);
			} else if (localName.equals("Id")) {
				wallPaper.setId(content);
			} else if (localName.equals("HasLike")) {
				wallPaper.setHasLike(content);
			} else if (localName.equals("HasComment")) {
				wallPaper.setHasComment(content);
			} else if (localName.equals("HasDownload")) {
				wallPaper.setHasDownload(content);
			} else if (localName.equals("Name")) {
				wallPaper.setName(content);
			} else if (localName.equals("Author_Id")) {
				wallPaper.setAuthor_Id(content);
			} else if (localName.equals("Author_Name")) {
				wallPaper.setAuthor_name(content);
			} else if (localName.equals("Author_Avatar")) {
				wallPaper.setAuthor_avatar(content);
			} else if (localName.equals("Description")) {
				wallPaper.setDescription(content);
			} else if (localName.equals("Tag")) {
				wallPaper.setTag(content);
			} else if (localName.equals("Price")) {
				wallPaper.setPrice(content);
			} else if (localName.equals("Like")) {
				wallPaper.setLike(content);
			} else if (localName.equals("D_num")) {
				wallPaper.setD_num(content);
			} else if (localName.equals("C_num")) {
				wallPaper.setC_num(content);
			} else if (localName.equals("Comment_num")) {
				wallPaper.setComment_num(content);
			} else if (localName.equals("Image")) {
				wallPaper.setImage(content);
			} else if (localName.equals("Artwork")) {
				wallPaper.setArtWork(content);
			} else if (localName.equals("Size")) {
				wallPaper.setSize(content);
			} else if (localName.equals("Small_Size")) {
				wallPaper.setSmall_Size(content);
			} else if (localName.equals("Cateid")) {
				wallPaper.setCateid(content);
			}else if (localName.equals("Date")) {
				wallPaper.setDate(content);
			}else if (localName.equals("LikeUser")) {
				wallPaper.setLikeUser(content);
			}else if (localName.equals("Artwork_Size")) {
				wallPaper.setArtworkSize(content);
			}else if (localName.equals("Author_UserName")) {
				wallPaper.setAuthor_userName(content);
			}else if (localName.equals("MaskId")) {
				wallPaper.setMaskId(content);
			}else if (localName.equals("CollectionNumId")) {
				wallPaper.setCollectionNumId(content);
			}else if (localName.equals("LikeId")) {
				wallPaper.setLikeId(content);
			}else if (localName.equals("Wallpaper")) {
				// A Wallpaper closing while comment mode is still on, with no Comments end tag
				// after its last Comment, falls to the other branch and is not added.
				getInstance().addWallpaper(wallPaper);
			}
		}
		else if(isComment)
		{
			if (localName.equals("Id")) {
				comment.setId(content);
			}else if (localName.equals("Content")) {
				comment.setContent(content);
			}else if (localName.equals("ReviewerID")) {
				comment.setReviewerId(content);
			}else if (localName.equals("Reviewer")) {
				comment.setReviewer(content);
			}else if (localName.equals("Reviewer_Avatar")) {
				comment.setReviewer_avatar(content);
			}else if (localName.equals("ToUserid")) {
				comment.setToUserid(content);
			}else if (localName.equals("ToUsername")) {
				comment.setToUsername(content);
			}else if (localName.equals("Date")) {
				comment.setDate(content);
			} else if (localName.equals("Comment")) {
				comments.add(comment);
			} else if(localName.equals("Comments"))
			{
				// The list is handed over and replaced, so the next wallpaper starts with no
				// comments instead of sharing this list.
				wallPaper.setComments(comments);
				isComment = false;
				isWallPaper = true;
				comments = new ArrayList<Comment>();
			}
		} else 	if (localName.equals("Num")) {
			getInstance().setNum(content);
		} else if (localName.equals("Pages")) {
			getInstance().setPages(content);
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		setInstance(new NewWallPaper());
		comments = new ArrayList<Comment>();
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb.setLength(0);
		if(localName.equals("Wallpaper"))
		{
			wallPaper = new WallPaper();

			isWallPaper = true;
			isComment = false;
		}
		else
			if(localName.equals("Comment"))
			{
				comment = new Comment();
				isComment = true;
				isWallPaper = false;
			}
		super.startElement(uri, localName, qName, attributes);
	}
}
