/*
 * Provides the desktop side of the Events calls the client makes. Errors go to the Ge log, and the
 * server name is the OS user name. The session token is a UUID kept in preferences. Product
 * listing, purchase and restore all go to a local BillingStub.
 */
package com.pridanix.client.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pridanix.client.Events;
import com.pridanix.client.credits.Product;

import fabrica.ge.Ge;

import java.awt.EventQueue;
import java.util.List;
import java.util.UUID;

import javax.swing.JOptionPane;

/**
 * Platform calls on the desktop. A confirmation is a Swing yes/no dialog; the store is the billing
 * stand-in.
 */
public class DesktopEvents implements Events {
	private static final String SITE = "https://example.com/";

	private final BillingStub billing = new BillingStub();

	@Override
	public void onConfirm(String message, Runnable action) {
		// Asked on Swing's thread; the action runs on the render thread, and only on yes.
		EventQueue.invokeLater(() -> {
			if (JOptionPane.showConfirmDialog(null, message, null, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// Once the answer is yes, the action is handed back to the libGDX loop rather than
				// run on Swing's thread, so game state is only touched from one thread.
				Gdx.app.postRunnable(action);
			}
		});
	}

	@Override
	public void onHandledError(String error, Throwable exception) {
		Ge.log.e(error, exception);
	}

	@Override
	public void onDeviceError(String error, Throwable exception) {
		Ge.log.e(error, exception);
	}

	@Override
	public String onRequestServerName() {
		// Uses the operating system login name of the player.
		return System.getProperty("user.name");
	}

	/**
	 * Made once and kept in the preferences, so the server gives the player the same character at
	 * every start.
	 */
	@Override
	public String onRequestSessionToken() {
		Preferences preferences = Gdx.app.getPreferences("pridanix.settings");
		// The null default marks the first start on this machine.
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.putString("token", token);
			// flush writes the token to disk at once, so it is kept even if the app does not exit
			// normally.
			preferences.flush();
		}
		return token;
	}

	@Override
	public void onOpenSite() {
		Gdx.net.openURI(SITE);
	}

	@Override
	public List<Product> onRequestProducts() {
		return billing.products();
	}

	@Override
	public void onPurchase(Product product) {
		billing.purchase(product);
	}

	@Override
	public void onRestorePurchase(Product product) {
		// A restore goes through the same billing call as a new purchase.
		billing.purchase(product);
	}
}
