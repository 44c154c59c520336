/*
 * Starts the real game as the headless app's listener and waits for its splash to reach the main
 * menu, failing on any device error reported along the way.
 */
package com.pridanix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pridanix.client.desktop.AnalyticsStub;
import com.pridanix.client.desktop.DesktopEvents;
import com.pridanix.client.game.screen.MainScreen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;

public class PridanixGameTest {
	/**
	 * Errors arrive from the app's loop thread while the test thread polls, so the list must
	 * tolerate both threads.
	 */
	final List<String> errors = new CopyOnWriteArrayList<>();
	final PridanixGame game = new PridanixGame(new DesktopEvents() {
		@Override
		public void onDeviceError(String error, Throwable exception) {
			errors.add(error + " " + exception);
		}
	}, new AnalyticsStub());

	@Rule
	public HeadlessClient client = new HeadlessClient(game);

	@Test
	public void theSplashLoadsTheShippedAssetsAndShowsTheMainMenu() throws Exception {
		// The splash fades in for a second, loads everything and shows the main menu.
		long end = System.currentTimeMillis() + 20000;
		// Polls every 50 ms until the main menu shows, an error is reported, or 20 s pass. The
		// asserts that follow tell which of these ended the wait.
		while (!(game.getScreen() instanceof MainScreen) && errors.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals("[]", errors.toString());
		assertTrue(game.getScreen() instanceof MainScreen);
	}
}
