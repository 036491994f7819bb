/*
 * Serializable page of WallPaper items with a count and a page string, which can build itself from
 * XML. Callers fill it through the add methods or hand raw XML bytes to parse(byte[]), which
 * delegates to NewWllpaperParse and returns that parser's result.
 */
package com.peltevio.model;

import com.peltevio.crossfit.parser.InterfaceParse;
import com.peltevio.crossfit.parser.NewWllpaperParse;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class NewWallPaper implements Serializable,InterfaceParse<NewWallPaper>{
	private static final long serialVersionUID = -3107443833711586436L;

	private String num;
	/**
	 * Starts as the string "0" rather than null.
	 */
	private String Pages=0+"";
	private List<WallPaper> wallpapers=new ArrayList<WallPaper>();
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getPages() {
		return Pages;
	}
	public void setPages(String pages) {
		Pages = pages;
	}
	public List<WallPaper> getWallpapers() {
		return wallpapers;
	}
	public void setWallpapers(List<WallPaper> wallpapers) {
		this.wallpapers = wallpapers;
	}
	
	public void addWallpaper(WallPaper w){
		// Recreates the list if setWallpapers(null) left it null, so adding after that call still
		// works.
		if(wallpapers==null){
			wallpapers=new ArrayList<WallPaper>();
		}
		wallpapers.add(w);
	}
	
	
	/**
	 * Behaves exactly as addWallpaper.
	 */
	public void addWallpapers(WallPaper w){
		if(wallpapers==null){
			wallpapers=new ArrayList<WallPaper>();
		}
		wallpapers.add(w);
	}
	@Override
	public NewWallPaper parse() throws ParserConfigurationException,
			SAXException, IOException {
		// Returns null; only the byte-array form produces a result.
		return null;
	}
	@Override
	public NewWallPaper parse(byte[] xml) throws ParserConfigurationException,
			SAXException, IOException {
		return new NewWllpaperParse(null).parse(xml);
	}
	
	
	
}
