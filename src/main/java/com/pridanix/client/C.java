/*
 * Holds the client's shared static state and drives the game session lifecycle. startSession
 * builds a GameSession with a token from events and shows the load screen, so events and game must
 * be set first. stopSession only asks the session to stop; onSessionStopped then saves if asked,
 * shuts down the manager, messenger and game screen, and returns to the main menu. The same fields
 * (player, ids, messenger) are read by the console commands, which refuse to run while messenger
 * is null.
 */
package com.pridanix.client;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.console.Console;
import com.pridanix.client.credits.CreditManager;
import com.pridanix.client.entity.Entities;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.Environment;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.GameManager;
import com.pridanix.client.game.GameSession;
import com.pridanix.client.game.GameSettings;
import com.pridanix.client.game.Vision;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.screen.GameScreen;
import com.pridanix.client.game.screen.LoadScreen;
import com.pridanix.client.game.screen.MainScreen;
import com.pridanix.client.objectives.ObjectiveManager;
import com.pridanix.client.particle.Particles;
import com.pridanix.core.analytics.Analytics;
import com.pridanix.core.types.Constants;

import fabrica.ge.Ge;
import fabrica.ge.discovery.DiscoveryClient;
import fabrica.ge.messenger.Messenger;

import java.io.IOException;

/**
 * Global client state and session control
 */
public class C {
	public static final float VIEWPORT_WIDTH = 500;
	public static float VIEWPORT_HEIGHT = 1000;
	
	public static XmlReader.Element gameXML;
	public static String worldName;
	public static String version = "DEBUG";
	public static boolean debug = false;
	public static String directoryAssets = "";
	
	public static final CreditManager credits = new CreditManager();
	public static final GameSettings settings = new GameSettings();
	public static final ObjectiveManager objectives = new ObjectiveManager();
	public static GameSession session;
	public static int userId, playerId;
	public static Entity player, crafting;
	public static final Vector2 cameraPosition = new Vector2();
	public static Game game;
	public static GameManager gameManager;
	public static GameScreen gameScreen;
	public static int lastCraftingAngle;
	
	public static Console console;
	public static Events events;
	
	public static Messenger messenger;
	public static DiscoveryClient discoveryClient;
	public static Analytics analytics;
	public static boolean userPresent = true;
	
	/* Game instance*/
	public static float cameraShakeTimer;
	public static Entity selected;
	public static Entities entities;
	public static LightMap lights;
	public static Particles particles;
	public static GameContext context;
	public static Environment environment;
	public static Vision vision;
	public static Hud hud;

	/**
	 * Reads through internal, so directoryAssets must be set before this call; if parsing throws
	 * IOException, gameXML keeps its previous value.
	 */
	public static void initGameXML() throws IOException {
		FileHandle fileHandle = internal("data/game.xml");
		XmlReader reader = new XmlReader();
		gameXML = reader.parse(fileHandle);
	}
	
	/**
	 * Does not stop any session already held; the session field is simply replaced, and a new
	 * session token is requested on each call.
	 */
	public static void startSession(String serverName, int gamePort) {
		Ge.log.v("Starting session");
		session = new GameSession(serverName, gamePort, events.onRequestSessionToken());
		game.setScreen(new LoadScreen());
	}
	
	/**
	 * Shows the existing gameScreen again rather than building a new one, and flags the
	 * environment as resumed when one exists.
	 */
	public static void resumeSession() {
		game.setScreen(gameScreen);
		if (environment != null) environment.resumed = true;
	}
	
	/**
	 * Does nothing when no session exists; the saveOnExit choice is stored on the session before
	 * stop is called.
	 */
	public static void stopSession(boolean saveOnExit) {
		if (session != null) {
			session.saveOnStop = saveOnExit;
			session.stop();
			Ge.log.v("Session stopping");
		}
	}
	
	/**
	 * Saving runs first, while gameManager and the session are still in place; nulling messenger
	 * afterwards makes every console command reject calls with "Start the game".
	 */
	public static void onSessionStopped(boolean saveOnExit) {
		if (saveOnExit) saveSession();
		gameManager.stop();
		if (messenger != null) {
			messenger.close();
			messenger = null;
		}
		
		if (gameScreen != null) {
			gameScreen.dispose();
			gameScreen = null;
		}
			
		player = null;
		// Ids go back to -1.
		userId = playerId = -1;
		selected = crafting = null;
		session = null;
		cameraPosition.set(0, 0);
		
		game.setScreen(new MainScreen());
		Ge.log.v("Session stopped");
	}
	
	/**
	 * Returns null in every case so a caller can write field = C.dispose(field); non-Disposable or
	 * null values are just dropped.
	 */
	public static <T> T dispose(T bag) {
		if (bag != null && bag instanceof Disposable) ((Disposable) bag).dispose();
		return null;
	}
	
	public static void backToMainMenu() {
		game.setScreen(new MainScreen());
	}

	/**
	 * Because stopDiscovery runs first and clears the field, the null check below always passes
	 * and each call restarts discovery with a fresh client.
	 */
	public static void startDiscovery() {
		stopDiscovery();
		
		if (discoveryClient == null) {
			Ge.log.v("Discovery start");
			
			discoveryClient = new DiscoveryClient();
			try {
				// Listens on port 9999. If init fails, the trace is printed, no thread is started
				// and the client is dropped, so no discovery shows as running.
				discoveryClient.init(Constants.DISCOVERY_PORT);
				// The client is Runnable and listens on its own thread, so the caller is not
				// blocked.
				new Thread(discoveryClient).start();
				
			} catch (IOException e) {
				e.printStackTrace();
				discoveryClient = null;
			}
		}
	}

	public static void stopDiscovery() {
		if (discoveryClient != null) {
			discoveryClient.stop();
			discoveryClient = null;
			Ge.log.v("Discovery stop");
		}
	}

	/**
	 * Settings are saved before the game state; gameManager must be non-null here.
	 */
	public static void saveSession() {
		settings.save();
		gameManager.save();
	}
	
	/**
	 * Plain string concatenation, so a non-empty directoryAssets needs its trailing separator:
	 * "assets/" + "data/game.xml" gives "assets/data/game.xml".
	 */
	public static FileHandle internal(String path) {
		return Gdx.files.internal(C.directoryAssets + path);
	}
}
