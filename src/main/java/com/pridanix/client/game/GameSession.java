/*
 * Connects to a game server and joins it, driven by render once per frame. While running, render
 * creates the socket messenger on demand, sends one JOIN request and pumps the messenger. onJoin
 * then either sets up the player's ids, vision and entities, or schedules a retry through
 * joinInterval. Connection errors arrive from the messenger's listener in handleConnectionError.
 * stop only clears running; the next render then closes the messenger and reports the end to C.
 */
package com.pridanix.client.game;

import com.pridanix.client.C;
import com.pridanix.client.dispatcher.ClientDispatchers;
import com.pridanix.client.entity.Entities;
import com.pridanix.core.api.M;
import com.pridanix.core.api.session.JoinRequest;
import com.pridanix.core.api.session.JoinResponse;
import com.pridanix.core.api.world.Terrain;
import com.pridanix.core.assets.SharedAssets;
import com.pridanix.core.serializer.GameSerializers;

import fabrica.ge.Ge;
import fabrica.ge.messenger.MessageNotFoundException;
import fabrica.ge.messenger.types.ClientSocketMessenger;

public class GameSession {

	public final String host;
	public final int port;
	public final String token;
	/**
	 * Passed to C.onSessionStopped once the session has stopped.
	 */
	public boolean saveOnStop;
	public boolean active;
	public byte lastCode;
	public String lastError;

	private boolean running;
	private boolean waitingForResponse;
	/**
	 * Seconds left before render may connect or send a join again; while it is positive, render
	 * only counts it down.
	 */
	private float joinInterval;

	public GameSession(String host, int port, String token) {
		this.host = host;
		this.port = port;
		this.token = token;

		running = true;

		// Any messenger left from a previous session is closed before this one starts.
		if (C.messenger != null) {
			C.messenger.close();
		}
	}

	private void handleConnectionError(Exception e) {
		// An unknown message is reported to the user and the messenger is closed, but running
		// stays true.
		if (e instanceof MessageNotFoundException) {
			Ge.log.e("Game session connection error", e);
			C.events.onHandledError(e.getMessage(), e);
			// close messenger
			if (C.messenger != null) {
				C.messenger.close();
			}
		} else if (active) {
			// During an active game, any other error ends the session through the normal stop
			// path.
			stop();
		} else {
			Ge.log.e("Game session internal error", e);
			// Before joining, the error is recorded as code 4, like a server internal error, and
			// the retry waits only 1 second.
			lastCode = 4;
			lastError = e.getClass().getSimpleName() + " " + e.getMessage();
			// short join intervall
			joinInterval = 1;
		}
	}

	public void stop() {
		running = false;
	}

	public boolean render(float dt) {
		boolean busy = false;
		if (!running) {
			if (active) {
				Ge.log.i("Game session ended");
				active = false;

				if (C.messenger != null) {
					C.messenger.close();
				}
			}
			// Runs on every render while stopped, not just once. The messenger is closed only on
			// the first of these calls, and only if the session was active.
			C.onSessionStopped(saveOnStop);
		} else {

			if (joinInterval > 0) {
				joinInterval -= dt;
				busy = true;
			} else {

				if (C.messenger == null) {
					C.messenger = new ClientSocketMessenger(host, port, new ClientSocketMessenger.Listener() {
						@Override
						public void onConnectionError(Exception e) {
							handleConnectionError(e);
						}
					});
					C.messenger.setSerializers(new GameSerializers());
					C.messenger.setDispatchers(new ClientDispatchers());
					Ge.log.i("Connecting to " + host + ":" + port);
				}

				// waitingForResponse keeps a single JOIN outstanding until onJoin clears it.
				if (!active && !waitingForResponse) {
					Ge.log.v("Joining game...");
					lastError = null;
					lastCode = 0;
					waitingForResponse = true;
					JoinRequest joinRequest = new JoinRequest();
					joinRequest.token = token;
					C.messenger.send(M.JOIN, joinRequest);
				}

				C.messenger.render();

				busy = true;
			}
		}
		return busy;
	}

	/**
	 * A retry waits out joinInterval, which render counts down by dt in seconds. The wait is 5 s,
	 * or 1 s while the server is loading.
	 */
	public void onJoin(JoinResponse join) {
		waitingForResponse = false;
		lastCode = join.code;
		// 2: authorized
		if (join.code == 2) {
			Ge.log.s("Authorized to join the game char id: " + join.charId);

			C.userId = join.userId;
			C.playerId = join.charId;
			C.worldName = join.map;

			// initialize vision and entities for the terrain
			Terrain terrain = SharedAssets.terrains.get(C.worldName);
			// Vision and entities are sized from the terrain named by the map in the response.
			C.vision = new Vision(terrain);
			C.entities = new Entities(terrain.size);
			active = true;
		} else {
			// Codes other than 2, including unknown ones, wait 5 seconds before the next join;
			// loading (code 1) shortens this to 1 second.
			active = false;

			// wait before retrying
			joinInterval = 5;

			// 4: internal error, 1: loading, 3: denied
			if (join.code == 4) {
				Ge.log.s("Failed to join, internal error: " + join.message);
				lastError = Ge.translate(join.message);
			} else if (join.code == 1) {
				Ge.log.s("Server is loading: " + join.message);
				lastError = Ge.translate(join.message);
				// short join intervall
				joinInterval = 1;
			} else if (join.code == 3) {
				Ge.log.s("Access denied: " + join.message);
				lastError = Ge.translate(join.message);
			} else {
				Ge.log.s("Invalid response code: " + join.code);
				lastError = "Invalid response code";
			}
		}
	}

}
