/*
 * Callbacks the hosting platform implements for dialogs, errors, site links, purchases and server
 * and session details.
 */
package com.pridanix.client;

import com.pridanix.client.credits.Product;

import java.util.List;

/**
 * External calls
 */
public interface Events {
	public void onConfirm(String message, Runnable action);

	public void onHandledError(String error, Throwable exception);
	
	public void onDeviceError(String error, Throwable exception);
	
	public String onRequestServerName();

	/**
	 * C.startSession calls this once per session start.
	 */
	public String onRequestSessionToken();

	public void onOpenSite();

	public List<Product> onRequestProducts();
	
	public void onPurchase(Product product);
	
	public void onRestorePurchase(Product productId);
	
}
