/*
 * Each public nested class wraps one server reply format behind a static method that takes the
 * reply stream. The small formats are read by anonymous subclasses of TextParse, which collects
 * the character data since the most recent start tag. At each end tag it passes the element name
 * and that text to end(), which copies leaf values into the instance given to its constructor, and
 * start() lets a subclass open a new list entry when its element begins. Container elements
 * therefore see leftover text from their last child, so only leaf text is used. The larger formats
 * go to separate parser classes, some of which get the whole reply as bytes.
 */
package com.peltevio.crossfit.parser;

import com.peltevio.model.Activities;
import com.peltevio.model.Collection;
import com.peltevio.model.Collections;
import com.peltevio.model.Comments;
import com.peltevio.model.NewWallPaper;
import com.peltevio.model.NewsModel;
import com.peltevio.model.PushConfig;
import com.peltevio.model.Recommend;
import com.peltevio.model.ResponseCode;
import com.peltevio.model.ServerMask;
import com.peltevio.model.Subscribe;
import com.peltevio.model.Tag;
import com.peltevio.model.Upgrade;
import com.peltevio.model.User;
import com.peltevio.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Turns a server reply into its model. Replies that a parser class of this package reads are handed
 * to it; the other replies are read here, and the comment beside each names its elements.
 */
public class Parer {

	/**
	 * Hands each element's name and text to end(); the text is reset at every start tag.
	 */
	private abstract static class TextParse<T> extends AbstractParse<T> {
		/**
		 * SAX may deliver one element's text in several characters() calls, so the chunks are
		 * appended here until the end tag.
		 */
		private StringBuilder sb = new StringBuilder();

		TextParse(InputStream is, T t) {
			super(is);
			// The instance is set before parsing, so end() can reach it through getInstance() from
			// the first element on.
			setInstance(t);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Clearing at each start tag keeps a leaf's text free of the whitespace between
			// earlier elements.
			sb.setLength(0);
			start(localName);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			end(localName, sb.toString());
		}

		/**
		 * Called before the element's children, so a list entry created here is the one that its
		 * child elements fill.
		 */
		void start(String name) {
		}

		abstract void end(String name, String text);
	}

	/**
	 * The text of the element called name (the last one if there are more), or null.
	 */
	private static String text(InputStream is, final String name)
			throws ParserConfigurationException, SAXException, IOException {
		return new TextParse<String>(is, null) {
			@Override
			void end(String n, String text) {
				// Every matching end tag overwrites the instance, which is why a later element of
				// the same name wins; when none matches, the instance keeps its null start.
				if (n.equals(name))
					setInstance(text);
			}
		}.parse();
	}

	/**
	 * Reads the whole stream, for the parsers that take their data as bytes.
	 */
	private static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies 4096-byte chunks until read() reports the end of the stream; the stream is not
		// closed here.
		while ((n = is.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	// <Time>unix seconds</Time>
	public static class ParserTime {
		public static String parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return text(is, "Time");
		}
	}

	// <Token>form field name</Token>
	public static class ParserToken {
		public static String parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return text(is, "Token");
		}
	}

	// <MMMOOO>1|0</MMMOOO>
	public static class ParserSuccess {
		public static String parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return text(is, "MMMOOO");
		}
	}

	// <MMMOOO>new comment id, or 0</MMMOOO>
	public static class ParserCommentNum {
		public static String parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			// Same element as ParserSuccess, read the same way; only the meaning of its text
			// differs.
			return text(is, "MMMOOO");
		}
	}

	// <User><Code>1|0</Code><Message/><Userid/><SessionId/><Username/><Avatar/></User>
	public static class ParserUerLogin {
		public static User parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new TextParse<User>(is, new User()) {
				@Override
				void end(String name, String text) {
					User user = getInstance();
					// Element names are matched exactly and case-sensitively; the root User
					// element and any unknown element fall through and are ignored.
					if (name.equals("Code")) {
						user.setCode(text);
					} else if (name.equals("Message")) {
						user.setMessage(text);
					} else if (name.equals("Userid")) {
						user.setUserId(text);
					} else if (name.equals("SessionId")) {
						user.setSessionId(text);
					} else if (name.equals("Username")) {
						user.setUserName(text);
					} else if (name.equals("Avatar")) {
						user.setAvatar(text);
					}
				}
			}.parse();
		}
	}

	// <Result><Code/><Message/></Result>
	public static class CodeParser {
		public static ResponseCode parse(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			// Unknown elements, including the root Result, leave the instance as it was created,
			// so a missing Code or Message keeps whatever a new ResponseCode holds.
			return new TextParse<ResponseCode>(is, new ResponseCode()) {
				@Override
				void end(String name, String text) {
					if (name.equals("Code")) {
						getInstance().setCode(text);
					} else if (name.equals("Message")) {
						getInstance().setMessage(text);
					}
				}
			}.parse();
		}
	}

	// <Tags><Tag><Item/><Num/><Type/></Tag>...</Tags>
	public static class ParserTag {
		public static List<Tag> parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new TextParse<List<Tag>>(is, new ArrayList<Tag>()) {
				private Tag tag;

				@Override
				void start(String name) {
					// A fresh Tag for each Tag element, so the children that follow fill only that
					// entry; its end tag then appends it, which keeps the server's order.
					if (name.equals("Tag"))
						tag = new Tag();
				}

				@Override
				void end(String name, String text) {
					if (name.equals("Item")) {
						tag.setItem(text);
					} else if (name.equals("Num")) {
						tag.setNum(text);
					} else if (name.equals("Type")) {
						tag.setType(text);
					} else if (name.equals("Tag")) {
						getInstance().add(tag);
					}
				}
			}.parse();
		}
	}

	// <Collections><GreateCollectionNum/><SubscriptionCollectionNum/><CollectNum/>
	// <Collection>fields</Collection>... <Subscribe>fields</Subscribe>...</Collections>, fields: <Id/>
	// <Title/> <Decription/> <Image/> <CreatorId/> <CreatorName/> <CreatorUserName/> <CreatorAvatar/>
	// <HasLike/> <LikeNum/> <CommentNum/> <WallpaperNum/> <Update/>
	public static class parserCollection {
		public static Collections parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new TextParse<Collections>(is, new Collections()) {
				private Collection c;

				@Override
				void start(String name) {
					// Collection and Subscribe entries share one field set, so the same object c
					// is filled by the child elements of either.
					if (name.equals("Collection") || name.equals("Subscribe"))
						c = new Collection();
				}

				@Override
				void end(String name, String text) {
					Collections cs = getInstance();
					// The three counts are top-level leaves and go straight to the Collections
					// instance.
					if (name.equals("GreateCollectionNum")) {
						cs.setGreateCollectionNum(text);
					} else if (name.equals("SubscriptionCollectionNum")) {
						cs.setSubscriptionCollectionNum(text);
					} else if (name.equals("CollectNum")) {
						cs.setCollectNum(text);
					} else if (name.equals("Collection")) {
						// Appended when the entry closes, after all its fields have been set.
						cs.getCollections().add(c);
					} else if (name.equals("Subscribe")) {
						// A Subscribe entry is stored as a Subscribe built from the parsed
						// Collection fields.
						cs.getSubscribes().add(new Subscribe(c));
					} else if (name.equals("Id")) {
						c.setId(text);
					} else if (name.equals("Title")) {
						c.setTitle(text);
					} else if (name.equals("Decription")) {
						c.setDecription(text);
					} else if (name.equals("Image")) {
						c.setImage(text);
					} else if (name.equals("CreatorId")) {
						c.setCreatorId(text);
					} else if (name.equals("CreatorName")) {
						c.setCreatorName(text);
					} else if (name.equals("CreatorUserName")) {
						c.setCreatorUserName(text);
					} else if (name.equals("CreatorAvatar")) {
						c.setCreatorAvatar(text);
					} else if (name.equals("HasLike")) {
						c.setHasLike(text);
					} else if (name.equals("LikeNum")) {
						c.setLikeNum(text);
					} else if (name.equals("CommentNum")) {
						c.setCommentNum(text);
					} else if (name.equals("WallpaperNum")) {
						c.setWallpaperNum(text);
					} else if (name.equals("Update")) {
						c.setUpdate(text);
					}
				}
			}.parse();
		}
	}

	// <Upgrade><Version>int</Version><VersionName/><Features>line|line</Features><DownloadUrl/></Upgrade>
	public static class UpgradeParser {
		/**
		 * Unlike the other parsers here, only IOException leaves this method, with any parse or
		 * number error as its cause.
		 */
		public static Upgrade parse(InputStream is) throws IOException {
			try {
				return new TextParse<Upgrade>(is, new Upgrade()) {
					@Override
					void end(String name, String text) {
						Upgrade upgrade = getInstance();
						if (name.equals("Version")) {
							// An empty or non-numeric Version makes parseInt throw
							// NumberFormatException, which is turned into an IOException below.
							upgrade.setVersion(Integer.parseInt(text));
						} else if (name.equals("VersionName")) {
							upgrade.setVersionName(text);
						} else if (name.equals("Features")) {
							upgrade.setFeatures(text);
						} else if (name.equals("DownloadUrl")) {
							upgrade.setDownloadUrl(text);
						}
					}
				}.parse();
			} catch (ParserConfigurationException | SAXException | NumberFormatException e) {
				// The caller (UpgradeThread) catches only IOException.
				throw new IOException(e);
			}
		}
	}

	// PushConfigParser
	public static class ParserPushConfig {
		public static PushConfig parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			// PushConfigParser creates its own PushConfig when the document starts, so no instance
			// is passed in.
			return new PushConfigParser(is).parse();
		}
	}

	// NewWllpaperParse
	public static class ParserNewWallPaper {
		public static NewWallPaper Parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new NewWllpaperParse(is).parse();
		}
	}

	// CommentParser
	public static class ParserComment {
		public static Comments Parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new CommentParser(is).parse();
		}
	}

	// RecommendParser
	public static class ParserRecommend {
		public static List<Recommend> parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new RecommendParser(is).parse();
		}
	}

	// UserInfoParser
	public static class ParserUserInfo {
		public static List<UserInfo> parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			// The reply is read to the end first and the bytes go to parse(); no stream is passed
			// to the constructor.
			return new UserInfoParser(null).parse(read(is));
		}
	}

	// UserInfoParser: the users who liked a wallpaper come in the same <Info> shape.
	public static class LikedParser {
		public static List<UserInfo> parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			// Same parser and same handling as ParserUserInfo.
			return new UserInfoParser(null).parse(read(is));
		}
	}

	// MaskParser
	public static class ParserMasker {
		public static ServerMask parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			// Read into a byte array first, like ParserUserInfo; the news and activity parsers
			// below do the same.
			return new MaskParser(null).parse(read(is));
		}
	}

	// NewsParser
	public static class ParserUserNews {
		public static List<NewsModel> parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new NewsParser(null).parse(read(is));
		}
	}

	// ActivityParser
	public static class ParserActivity {
		public static Activities parser(InputStream is)
				throws ParserConfigurationException, SAXException, IOException {
			return new ActivityParser(null).parse(read(is));
		}
	}
}
