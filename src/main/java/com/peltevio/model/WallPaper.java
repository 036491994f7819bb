/*
 * Bean for a wallpaper held in memory and passed between screens; every value is text except the
 * comment list, and equality and hashing use only id. A few fields start with defaults, "0" for
 * the like state and counts and "" for the description and likers, so reading them before any
 * setter runs gives a value rather than null; the rest stay null until set. Several values have
 * only a setter.
 */
package com.peltevio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One wallpaper as read from the server. Serializable, as it travels in intents and inside
 * NewWallPaper. Two wallpapers are equal when their ids are equal.
 */
public class WallPaper implements Serializable {
	/**
	 * Fixed explicitly, so adding a field does not by itself break reading wallpapers serialized
	 * before the change; changing a field's type still can.
	 */
	private static final long serialVersionUID = 4316872601527416153L;

	private String id;
	/**
	 * Starts at "0" rather than null, so a text comparison works on a fresh object.
	 */
	private String hasLike = "0";
	private String hasComment;
	private String hasDownload;
	private String name;
	private String author_Id;
	private String author_name;
	private String author_avatar;
	private String author_userName;
	/**
	 * Starts as "", so the description can be shown or joined without a null check.
	 */
	private String description = "";
	private String tag;
	private String price;
	/**
	 * Counts are text and start at "0"; changing one means parsing it, updating it and formatting
	 * it back.
	 */
	private String like = "0";
	private String d_num;
	private String c_num;
	private String comment_num = "0";
	private String image;
	private String artWork;
	private String size;
	private String small_Size;
	private String cateid;
	private String date;
	/**
	 * Starts as ""; its format is not interpreted in this class.
	 */
	private String likeUser = "";
	private String artworkSize;
	/**
	 * Created with the object, but setComments may replace it with any list, including null; the
	 * list must be serializable, as ArrayList is, for the wallpaper itself to serialize.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private String maskId;
	private String collectionNumId;
	private String likeId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHasLike() {
		return hasLike;
	}

	public void setHasLike(String hasLike) {
		this.hasLike = hasLike;
	}

	public void setHasComment(String hasComment) {
		this.hasComment = hasComment;
	}

	public void setHasDownload(String hasDownload) {
		this.hasDownload = hasDownload;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor_Id() {
		return author_Id;
	}

	public void setAuthor_Id(String author_Id) {
		this.author_Id = author_Id;
	}

	public String getAuthor_name() {
		return author_name;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public String getAuthor_avatar() {
		return author_avatar;
	}

	public void setAuthor_avatar(String author_avatar) {
		this.author_avatar = author_avatar;
	}

	public String getAuthor_userName() {
		return author_userName;
	}

	public void setAuthor_userName(String author_userName) {
		this.author_userName = author_userName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public void setD_num(String d_num) {
		this.d_num = d_num;
	}

	public void setC_num(String c_num) {
		this.c_num = c_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getArtWork() {
		return artWork;
	}

	public void setArtWork(String artWork) {
		this.artWork = artWork;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setSmall_Size(String small_Size) {
		this.small_Size = small_Size;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(String likeUser) {
		this.likeUser = likeUser;
	}

	public String getArtworkSize() {
		return artworkSize;
	}

	public void setArtworkSize(String artworkSize) {
		this.artworkSize = artworkSize;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		// Stores the given list itself, so later changes to that list show through getComments.
		this.comments = comments;
	}

	public String getMaskId() {
		return maskId;
	}

	public void setMaskId(String maskId) {
		this.maskId = maskId;
	}

	public String getCollectionNumId() {
		return collectionNumId;
	}

	public void setCollectionNumId(String collectionNumId) {
		this.collectionNumId = collectionNumId;
	}

	public String getLikeId() {
		return likeId;
	}

	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}

	@Override
	public boolean equals(Object o) {
		// A null id equals only itself; e.g. two objects with id "42" are equal even if their like
		// counts differ, so indexOf can find an older copy of the same wallpaper to replace.
		return o == this || (o instanceof WallPaper && id != null && id.equals(((WallPaper) o).id));
	}

	@Override
	public int hashCode() {
		// Matches equals: the same id gives the same hash, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
