/*
 * Ties a client's user id and token to the messenger that reaches it. id, token and messenger
 * never change, while player starts null until it is assigned.
 */
package com.pridanix.server.session;

import com.pridanix.server.entity.Entity;

import fabrica.ge.messenger.Messenger;

/**
 * One joined client: id is the user's id, token the login name, and player the character it
 * controls, set after construction by SessionManager.
 */
public class Session {
	public final int id;
	public final String token;
	public final Messenger messenger;
	public Entity player;

	public Session(int id, String token, Messenger messenger) {
		this.id = id;
		this.token = token;
		this.messenger = messenger;
	}
}
