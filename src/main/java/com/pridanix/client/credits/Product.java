/*
 * Holds plain, mutable data for one credits offer. The platform fills it, and it is passed back to
 * Events.onPurchase and Analytics.trackPurchase.
 */
package com.pridanix.client.credits;

/**
 * A store entry that gives credits. The platform lists them (Events.onRequestProducts): IAP is a
 * store item with its own title and price, CHARTBOOST is an ad to watch and PREMIUM is collected.
 * The id keys the preference "credits.purchasing.<id>" and the text "credits.product.<id>".
 */
public class Product {
	public enum Type {IAP, CHARTBOOST, PREMIUM}

	public String id;
	public Type type;
	public String title;
	public String price;
	/**
	 * The number of credits granted by one purchase.
	 */
	public int credits;

	public Product(String id, Type type, String title, String price, int credits) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.price = price;
		this.credits = credits;
	}
}
