/*
 * Keeps the connected sessions keyed by id and mirrors them into the public array active, which
 * join, leave and clear rebuild after every change so the lookups, broadcasts and visibility
 * checks walk a plain array. join links a session to its messenger and player entity and marks the
 * player connected, while leave unlinks it and clears that flag. leaveAll sends a Leave message
 * for each session to every session before emptying both. Discovery is separate: startDiscovery
 * starts one DiscoveryServer thread on first use and reinitialises it on later calls, and
 * stopDiscovery stops and drops it.
 */
package com.pridanix.server.session;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.M;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.types.Constants;
import com.pridanix.server.entity.Entity;

import fabrica.ge.Ge;
import fabrica.ge.discovery.DiscoveryServer;
import fabrica.ge.messenger.Messenger;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class SessionManager {

	private DiscoveryServer discoveryServer;

	private final Map<Integer, Session> sessionMap = new HashMap<Integer, Session>();
	/**
	 * Snapshot of sessionMap's values, replaced whole on each change; its order follows HashMap
	 * iteration, not join order.
	 */
	public Session active[] = {};

	/**
	 * Joining with an id that is already present replaces the old session in the map without
	 * resetting its player's connected flag.
	 */
	public Session join(int id, String username, Messenger messenger, Entity player) {
		Session session = new Session(id, username, messenger);
		sessionMap.put(id, session);
		messenger.setUserData(session);
		active = sessionMap.values().toArray(new Session[sessionMap.size()]);
		session.player = player;
		player.connected = true;
		return session;
	}

	public Session leave(int id) {
		Session session = get(id);

		if (session != null) {
			sessionMap.remove(id);
			active = sessionMap.values().toArray(new Session[sessionMap.size()]);

			if (session.player != null) {
				session.player.connected = false;
			}
		}

		return session;
	}

	public Session get(int id) {
		return sessionMap.get(id);
	}

	public Session getByPlayerId(int playerId) {
		Session session;
		for (int i = 0; i < active.length; i++) {
			session = active[i];
			// Linear scan of the snapshot; the first session whose player has this id wins,
			// otherwise null.
			if (session.player.id == playerId) {
				return session;
			}
		}
		return null;
	}

	public void broadcast(int dataType, Object data) {
		for (int i = 0; i < active.length; i++) {
			active[i].messenger.send(dataType, data);
		}
	}

	public Session getRandomSession() {
		Session session;

		if (active.length > 0) {
			// MathUtils.random(int) returns 0 to the bound inclusive, so with 3 sessions the index
			// is 0, 1 or 2.
			int random = MathUtils.random(active.length - 1);
			session = active[random];
		} else {
			session = null;
		}

		return session;
	}

	public void broadcastIfVisible(Entity entity, int dataType, Object data) {
		// Enemies and active controlled entities go to every session; anything else only reaches
		// sessions whose player can see it.
		boolean visible = entity.enemy || (entity.controlled && entity.active);
		for (int i = 0; i < active.length; i++) {
			Session session = active[i];
			if (visible || session.player.canSee(entity)) {
				session.messenger.send(dataType, data);
			}
		}
	}

	public boolean isVisible(Entity entity) {
		if (entity.enemy || (entity.controlled && entity.active)) {
			return true;
		}
		for (int i = 0; i < active.length; i++) {
			Session session = active[i];
			if (session.player.canSee(entity)) {
				return true;
			}
		}
		return false;
	}

	public void leaveAll() {
		// Each broadcast is wrapped so a failing send does not stop the Leave messages for the
		// remaining sessions, and clear still runs afterwards.
		for(Session session: active){
			Leave leave = new Leave();
			leave.userId = session.id;
			leave.charId = session.player.id;
			try {
				broadcast(M.LEAVE, leave);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		clear();
	}

	public void clear() {
		sessionMap.clear();
		active = new Session[0];
	}

	public void startDiscovery(String name) {
		try {
			InetAddress broadcastAddress = DiscoveryServer.getBroadcastAddress();
			if (broadcastAddress != null) {
				// The thread is started only once; later calls reuse it and only call init with
				// the new name.
				if (discoveryServer == null) {
					discoveryServer = new DiscoveryServer();
					new Thread(discoveryServer).start();
				}

				Ge.log.v("Broadcasting signal to " + broadcastAddress);

				discoveryServer.init(broadcastAddress, Constants.DISCOVERY_PORT, name);
			} else {
				Ge.log.e("Cannot broadcast signal, address not found");
			}
		} catch (Throwable e) {
			Ge.log.e("Failed to broadcast discovery signal", e);
		}
	}

	public void stopDiscovery() {
		if (discoveryServer != null) {
			discoveryServer.stop();
			discoveryServer = null;
		}
	}
}
