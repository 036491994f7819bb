/*
 * Turns a comments document into one Comments object: each Comment element becomes a Comment whose
 * fields come from the leaf tags inside it, and the Num, Pages and closing Comments tags fill the
 * outer object. startDocument makes a fresh list and result for each parse, so a parser can run
 * again, and endDocument passes the result to setInstance.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.Comment;
import com.peltevio.model.Comments;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentParser extends AbstractParse<Comments>{

	private Comment comment;
	private List<Comment> comments;
	private String content;
	
	public Comments cs;
	public CommentParser(InputStream is) {
		super(is);
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
	
	@Override
	public void startDocument() throws SAXException {
		comments = new ArrayList<Comment>();
		cs = new Comments();
		super.startDocument();
	}

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Text restarts at every start tag, so content at an end tag holds only the text after the
		// latest start tag; for a leaf like Id that is its value.
		content = "";
		if (localName.equals("Comment")) {
			comment = new Comment();
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		 if (localName.equals("Id")) {
			// Field tags go to the Comment opened last; one outside any Comment hits a null
			// comment.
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
			// The list reaches cs only when the Comments end tag closes; without it cs gets Num
			// and Pages but no list from this parser.
			comments.add(comment);
		} else if (localName.equals("Num"))
		{
			cs.setNum(content);
		}
		else if (localName.equals("Pages"))
		{
			cs.setPage(content);
		}else if(localName.equals("Comments"))
		{
			cs.setComments(comments);
		}
		 
		super.endElement(uri, localName, qName);
	}

	@Override
	public void endDocument() throws SAXException {
		
		setInstance(cs);
		super.endDocument();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		content += new String(ch, start, length);
		super.characters(ch, start, length);
	}
	

}
