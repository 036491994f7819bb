/*
 * Holds one contact's name, photo Uri and growing lists of emails and phone numbers, with helpers
 * that join each list into one comma-separated string.
 */
package com.peltevio.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Contacts {
	private Uri Headphoto;
	private String name;
	private List<String> emails=new ArrayList<String>();
	private List<String> phoneNum=new ArrayList<String>();

	
	/**
	 * Strips the brackets from the list's toString form, so ["555", "777"] becomes "555, 777" and
	 * an empty list gives "".
	 */
	public String phoneNum2String(){
		String phone = phoneNum.toString();
		if (phone.length() > 0) {
			phone = phone.substring(1, phone.length() - 1);
		} else {
			phone = "";
		}
		return phone;
	} 
	public List<String> getEmails() {
		return emails;
	}
	public List<String> getPhoneNum() {
		return phoneNum;
	}
	
	public void addPhoneNum(String phoneNum) {
		this.phoneNum.add(phoneNum);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Works like phoneNum2String, over the email list.
	 */
	public String email2String(){
		String email = emails.toString();
		if (email.length() > 0) {
			email = email.substring(1, email.length() - 1);
		} else {
			email = "";
		}
		return email;
	}
	public void addEmail(String email) {
		this.emails.add(email);
	}
	
	public Uri getHeadphoto() {
		return Headphoto;
	}
	public void setHeadphoto(Uri headphoto) {
		Headphoto = headphoto;
	}
}
