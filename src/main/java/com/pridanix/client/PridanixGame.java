/*
 * Starts the client. create fills the shared globals in C and Ge before the splash screen is
 * built, since the splash and everything it loads read them. render quits the app once the game
 * has stopped running and no session is left. pause and resume follow the music setting. dispose
 * saves any open session, stops the game manager and frees the static asset holders.
 */
package com.pridanix.client;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.pridanix.client.console.Console;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.screen.SplashScreen;
import com.pridanix.client.sound.Sounds;
import com.pridanix.core.analytics.Analytics;

import fabrica.ge.Ge;

/**
 * The client's start: sets the globals that nothing else sets, with the platform's events and
 * analytics, and shows the splash, which loads everything else.
 */
public class PridanixGame extends Game {
	private final Events events;
	private final Analytics analytics;

	public PridanixGame(Events events, Analytics analytics) {
		this.events = events;
		this.analytics = analytics;
	}

	@Override
	public void create() {
		C.game = this;
		C.events = events;
		C.analytics = analytics;
		C.console = new Console();
		Ge.log = C.console;
		Ge.files = new GdxFiles();
		Ge.commander = new ClientCommander();
		// Stages are 500 wide; their height keeps the window's shape. A backend without a window
		// keeps the default.
		if (Gdx.graphics.getWidth() > 0) {
			// For example, a 450 by 900 window with a width of 500 gives 500 * 900 / 450 = 1000.
			C.VIEWPORT_HEIGHT = C.VIEWPORT_WIDTH * Gdx.graphics.getHeight() / Gdx.graphics.getWidth();
		}
		setScreen(new SplashScreen());
	}

	@Override
	public void render() {
		// The current screen draws first, so the frame that ran the exit command still finishes
		// before the check below.
		super.render();
		// The exit command stops the session first, then clears Ge.running.
		if (!Ge.running && C.session == null) {
			Gdx.app.exit();
		}
	}

	@Override
	public void pause() {
		super.pause();
		Sounds.pauseMusic();
	}

	@Override
	public void resume() {
		super.resume();
		// Music switched off keeps its track, stopped.
		if (C.settings.musicEnabled) Sounds.resumeMusic();
	}

	@Override
	public void dispose() {
		super.dispose();
		// The open session is saved before the game manager is stopped.
		C.stopDiscovery();
		// Nothing is loaded when the splash failed.
		if (C.gameManager != null) {
			if (C.session != null) C.saveSession();
			C.gameManager.stop();
		}
		// The static asset holders are freed last, after super.dispose has hidden the current
		// screen.
		Sounds.dispose();
		HudAssets.dispose();
		TerrainAssets.dispose();
		FrameBuffers.dispose();
	}
}
