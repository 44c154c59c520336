/*
 * The desktop entry point. It reads the debug flag, builds the window configuration and runs the
 * game until the window closes.
 */
package com.pridanix.client.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.pridanix.client.C;
import com.pridanix.client.PridanixGame;

/**
 * Starts the client in a desktop window. Run it from the assets directory, which holds data/.
 * -Ddebug=true turns on the debug console (TAB).
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		// Boolean.getBoolean reads a system property, so a missing or non-"true" property gives
		// false.
		C.debug = Boolean.getBoolean("debug");

		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Pridanix");
		// Opens a tall portrait window; PridanixGame derives the viewport height from its shape.
		config.setWindowedMode(450, 900);
		config.useVsync(true);
		config.setForegroundFPS(60);
		// The Lwjgl3Application constructor runs the game loop and returns only after the app
		// exits.
		new Lwjgl3Application(new PridanixGame(new DesktopEvents(), new AnalyticsStub()), config);
		// The server, game and discovery threads of single-player are not daemons.
		System.exit(0);
	}
}
