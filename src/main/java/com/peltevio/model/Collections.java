/*
 * Holder for a reply's two lists and three limits; the lists have only getters, so they are filled
 * in place, and the limits stay text, null until set.
 */
package com.peltevio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The collections and subscriptions of a reply, with the server's limits (greateCollectionNum:
 * collections a user may create, subscriptionCollectionNum: subscriptions, collectNum: wallpapers
 * per collection). Both lists exist from construction.
 */
public class Collections {
	/**
	 * Limits as text; they must be parsed before comparing them with a list size.
	 */
	private String greateCollectionNum;
	private String subscriptionCollectionNum;
	private String collectNum;
	private List<Collection> collections = new ArrayList<Collection>();
	/**
	 * Each Subscribe wraps a Collection, so the same data type lies behind both lists.
	 */
	private List<Subscribe> subscribes = new ArrayList<Subscribe>();

	public String getGreateCollectionNum() {
		return greateCollectionNum;
	}

	public void setGreateCollectionNum(String greateCollectionNum) {
		this.greateCollectionNum = greateCollectionNum;
	}

	public String getSubscriptionCollectionNum() {
		return subscriptionCollectionNum;
	}

	public void setSubscriptionCollectionNum(String subscriptionCollectionNum) {
		this.subscriptionCollectionNum = subscriptionCollectionNum;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
	}

	public List<Collection> getCollections() {
		return collections;
	}

	public List<Subscribe> getSubscribes() {
		return subscribes;
	}
}
