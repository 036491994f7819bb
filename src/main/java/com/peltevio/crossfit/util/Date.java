/*
 * Time helpers. getDaysBeforeNow builds a relative "time ago" label from unit strings taken from
 * the current activity. getDate and getNow parse and format "yyyy-MM-dd HH:mm:ss" with the same
 * pattern and time zone ID, so a getNow string parses back through getDate.
 */
package com.peltevio.crossfit.util;

import com.peltevio.crossfit.config.AppContext;
import com.peltevio.postwallpaper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Date {
	
	

	
	/**
	 * 获取从当前时间往前推时间，返回同date往前推到时间差
	 * @return 时间差
	 */
	public static String getDaysBeforeNow(java.util.Date date) {
		
		String timeStr;
		java.util.Date now = new java.util.Date();
		// Whole seconds elapsed. A future date makes this negative; days, hours and mins are then
		// not positive, so it falls to the seconds branch with a negative count.
		long secs = (now.getTime() - date.getTime()) / 1000;

		
		long days = secs / 86400;
		long hours = (secs % 86400) / 3600; // 计算出之后剩余的秒数换成小时数
		long mins = (secs % 3600) / 60; // 计算出之后剩余的秒数换成分钟数
		// Reached only when days, hours and mins are all zero, so for past dates this is under 60.
		long seconds = secs;

		if (days > 0&&days<=364) {
			if (days > 0 && days <= 7) { // 一到七天
				timeStr = days + AppContext.getCurActivity().getString(R.string.day);
			} else { // 一周到一年
				// Whole weeks, rounded down: 30 days gives 4, and 364 days gives 52.
				int weeks = (int) (days / 7);
				timeStr = weeks +AppContext.getCurActivity().getString(R.string.week);
			} 
		} else if (days > 364) { // 一年以上
			// Reached from 365 days up, so the count is at least 1; 729 days still reads as 1
			// year.
			long years = days / 365;
			timeStr = years +AppContext.getCurActivity().getString(R.string.year);
		} else if (hours > 0) { // 几小时
			timeStr = hours + AppContext.getCurActivity().getString(R.string.hour);
		} else if (mins > 0) { // 几分钟
			timeStr = mins + AppContext.getCurActivity().getString(R.string.minute);
		} else { // 几秒前
			timeStr = seconds+AppContext.getCurActivity().getString(R.string.second);
		}
		return timeStr;
	}
	
	/***
	 * 解析时间字符串
	 */
	public static java.util.Date getDate(String str){
		
		 SimpleDateFormat sDateFormat = new SimpleDateFormat(
		 "yyyy-MM-dd HH:mm:ss");
		 // Uses the same zone ID as getNow, so the two round-trip.
		 sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
		 java.util.Date date = null;
		 try {
			 long millis = sDateFormat.parse(str).getTime();
			 date = new java.util.Date(millis);
		 }catch (ParseException e) {
			e.printStackTrace();
			// An unparseable string gives the epoch (0 ms), not null.
			date = new java.util.Date(0);
		 }
		 return date;
	}
	
	/**
	 * 获取当前时间
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String getNow(){
		// A new SimpleDateFormat is built on each call, so no instance is shared between threads.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
		return sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
	}
}
