/*
 * Describes a recommended user with profile fields, counts and the RecommendWallPaper items shown
 * with them. parse(byte[]) builds lists of these from XML by delegating to RecommendParser. The
 * instance it is called on only serves as an entry point. buildAttention copies the shared profile
 * fields into a new UserInfo, so a recommended entry can be handled where a UserInfo is expected.
 */
package com.peltevio.model;

import com.peltevio.crossfit.parser.InterfaceParse;
import com.peltevio.crossfit.parser.RecommendParser;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The type parameter is a list, so one parse call returns a whole list of entries rather than one.
 */
public class Recommend implements InterfaceParse<List<Recommend>>{

	private String userName;
	
	private String userid;
	
	private String official;
  
	private String name;
  
	private String email;
  
	private String modilePhoe;
	
	private  String avatar;

	private  String thumb;


	/**
	 * Counts are kept as strings exactly as received, and nothing here parses them.
	 */
	private String attentionCount;
  
	private String attentionMeCount;
	
	private String wallpaperCount;
	
	/**
	 * buildAttention does not copy this, so the UserInfo it returns keeps its own default
	 * following of "0".
	 */
	private String following;
	
	/**
	 * Stays null until setRecommendWallpapers is called, because no empty list is created here.
	 */
	private List<RecommendWallPaper> recommendWallpapers;
	
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	
	public String getOfficial() {
		return official;
	}

	public void setOfficial(String official) {
		this.official = official;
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

	public String getModilePhoe() {
		return modilePhoe;
	}

	public void setModilePhoe(String modilePhoe) {
		this.modilePhoe = modilePhoe;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}

	public String getAttentionMeCount() {
		return attentionMeCount;
	}

	public void setAttentionMeCount(String attentionMeCount) {
		this.attentionMeCount = attentionMeCount;
	}

	
	public String getWallpaperCount() {
		return wallpaperCount;
	}

	public void setWallpaperCount(String wallpaperCount) {
		this.wallpaperCount = wallpaperCount;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public List<RecommendWallPaper> getRecommendWallpapers() {
		return recommendWallpapers;
	}

	public void setRecommendWallpapers(List<RecommendWallPaper> recommendWallpapers) {
		this.recommendWallpapers = recommendWallpapers;
	}

	/**
	 * Each call makes a fresh UserInfo. modilePhoe becomes its MobilePhone, while official,
	 * following and recommendWallpapers are left out. Because UserInfo equality compares userid,
	 * the result equals any UserInfo with the same id.
	 */
	public UserInfo buildAttention() {
		UserInfo attention=new UserInfo();
		attention.setAttentionCount(attentionCount);
		attention.setAttentionMeCount(attentionMeCount);
		attention.setAvatar(avatar);
		attention.setEmail(email);
		attention.setMobilePhone(modilePhoe);
		attention.setName(name);
		attention.setThumb(thumb);
		attention.setUserid(userid);
		attention.setUserName(userName);
		attention.setWallpaperCount(wallpaperCount);
		return attention;
	}

	
	/**
	 * Returns null; only parse(byte[]) produces entries.
	 */
	@Override
	public List<Recommend> parse() throws ParserConfigurationException,
			SAXException, IOException {
		return null;
	}

	@Override
	public List<Recommend> parse(byte[] xml) throws ParserConfigurationException,
			SAXException, IOException {
		return new RecommendParser(null).parse(xml);
	}

	
}
