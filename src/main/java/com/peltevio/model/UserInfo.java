/*
 * Profile record for a user that can be serialized, sorted and parsed from XML. parse(byte[])
 * hands raw bytes to UserInfoParser and returns its list. compareTo orders users by their
 * following value, with special handling for userid "-1", and equals matches users by userid. The
 * following counter starts as "0", so compareTo can parse it even when XML never set it.
 */
package com.peltevio.model;

import com.peltevio.crossfit.parser.InterfaceParse;
import com.peltevio.crossfit.parser.UserInfoParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class UserInfo implements Comparable<UserInfo>,Serializable,InterfaceParse<List<UserInfo>>{
	
private static final long serialVersionUID = 850251346261173920L;

	private String userName;
	
	private String userid;
	
	private String name;
  
	private String email;
  
	private String MobilePhone;
	
	private  String Avatar;

	private  String Thumb;

	private String websites;

	/**
	 * AttentionCount, AttentionMeCount and following start as "0", while WallpaperCount starts
	 * null.
	 */
	private String AttentionCount=0+"";
  
	private String AttentionMeCount=0+"";
	
	private String WallpaperCount;
	
	/**
	 * When neither side's userid is "-1", both sides must hold base-10 integer strings here, or
	 * compareTo throws NumberFormatException.
	 */
	private String following=0+"";
	
	private String sex;
	
	private String desc;


	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhone() {
		return MobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		MobilePhone = mobilePhone;
	}

	public String getAvatar() {
		return Avatar;
	}

	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public String getThumb() {
		return Thumb;
	}

	public void setThumb(String thumb) {
		Thumb = thumb;
	}

	public String getWebsites() {
		return websites;
	}

	public void setWebsites(String websites) {
		this.websites = websites;
	}

	public String getAttentionCount() {
		return AttentionCount;
	}

	public void setAttentionCount(String attentionCount) {
		AttentionCount = attentionCount;
	}

	public String getAttentionMeCount() {
		return AttentionMeCount;
	}

	public void setAttentionMeCount(String attentionMeCount) {
		AttentionMeCount = attentionMeCount;
	}

	
	
	public String getWallpaperCount() {
		return WallpaperCount;
	}

	public void setWallpaperCount(String wallpaperCount) {
		WallpaperCount = wallpaperCount;
	}

	// Entries with userid "-1" are placed by the other side's following flag; otherwise by following count.
	@Override
	public int compareTo(UserInfo another) {
		// Prints the other side's following value to standard output on every comparison.
		System.out.println("antherFollowing"+another.following);
		// userid must be non-null on both sides or this throws.
		if(userid.equals("-1")){
			if(another.userid.equals("-1")){
				return 0;
			}
			// This entry has userid "-1" here: it sorts after the other when the other's following
			// is "0", and before it otherwise.
			if(another.following.equals("0")){
				return 1;
				}
				return -1;
			}else if(another.userid.equals("-1")){
				if(following.equals("0")){
					return -1;
			}else{
				return 1;
			}
		}else{
			// Compares numerically: following "3" against "12" gives -1, whereas comparing the
			// strings would give 1.
			int thisFollowing=Integer.parseInt(following);
			int otherFollowing=Integer.parseInt(another.following);
			if(thisFollowing<otherFollowing){
				return -1;
			}else if(thisFollowing>otherFollowing){
				return 1;
			}else{
				return 0;
			}
		}


	}
	
	/**
	 * Matches by userid alone, so two entries with different names but the same id are equal; the
	 * argument is cast to UserInfo first.
	 */
	@Override
	public boolean equals(Object o) {
		UserInfo attention=(UserInfo)o;
		return userid.equals(attention.userid);
	}

	/**
	 * Returns null; lists come only from parse(byte[]).
	 */
	@Override
	public List<UserInfo> parse() throws ParserConfigurationException,
			SAXException, IOException {
		return null;
	}

	@Override
	public List<UserInfo> parse(byte[] xml) throws ParserConfigurationException,
			SAXException, IOException {
		return new UserInfoParser(null).parse(xml);
	}


	
}
