/*
 * Runs the game's own server inside the client process. The constructor sets the server's
 * auto-save interval and directories before S.init reads its configuration. startGame launches the
 * server on a new thread and opens a client session to localhost on the default port. The
 * remaining methods forward stop, save, delete, pause and resume to the static server API.
 */
package com.pridanix.client.game;

import com.pridanix.client.C;
import com.pridanix.client.dispatcher.ClientDispatchers;
import com.pridanix.client.level.Level;
import com.pridanix.core.api.M;
import com.pridanix.core.api.session.Pause;
import com.pridanix.core.serializer.GameSerializers;
import com.pridanix.core.types.Constants;
import com.pridanix.server.S;
import com.pridanix.server.dispatcher.ServerDispatchers;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;
import com.pridanix.server.world.EntityDao;
import com.pridanix.server.world.WorldStateDao;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.types.LocalMessenger;

public class GameManager {

	public GameManager() {
		S.autoSaveInterval = 200;
		S.directoryInternal = "srv/";
		S.directoryBase = "pridanix/";
		S.directoryData = "pridanix/data/";
		S.init(new DaoUserAuthorizer(true));
	}

	public Messenger createLocalMessenger() {
		LocalMessenger localMessenger = new LocalMessenger(new ServerDispatchers());
		localMessenger.setDispatchers(new ClientDispatchers());
		localMessenger.setSerializers(new GameSerializers());
		return localMessenger;
	}

	public void startGame() {

		// The flag is saved only on the first start, so later starts leave the settings file
		// untouched.
		if (C.settings.firstTimePlaying) {
			C.settings.firstTimePlaying = false;
			C.settings.save();
		}

		// start local server
		final int port = Constants.DEFAULT_PORT;
		final Level level = new Level(Ge.translate("level.Map.Name"), "map");

		// start server in thread
		new Thread() {
			public void run() { startServer(level); }
		}.start();

		// Runs right after the thread is started, without waiting for the server to listen.
		C.startSession("localhost", port);
	}

	private void startServer(Level level) {
		Ge.log.v("GameManager starting level: " + level.name);
		S.startServer(Constants.DEFAULT_PORT);
		S.startGameThread(level.worldName);
		S.sessions.startDiscovery(C.events.onRequestServerName());
	}

	public void stop() {
		S.stopServer();
		S.stopGameThread();
		S.sessions.stopDiscovery();
	}

	public void delete(String world) {
		Ge.log.v("Deleting " + world);
		EntityDao.delete(world);
		WorldStateDao.delete(world);
	}

	public void save() {
		// Nothing is saved until a world has been loaded.
		if (S.world != null) {
			S.world.save();
		}
	}

	public void pause() {
		Pause data = new Pause();
		data.paused = true;
		// Clients are told of the pause before the game thread pauses; resume keeps the same
		// order.
		S.sessions.broadcast(M.PAUSE, data);
		S.pauseGameThread();
	}

	public void resume() {
		Pause data = new Pause();
		data.paused = false;
		S.sessions.broadcast(M.PAUSE, data);
		S.resumeGameThread();
	}

}
