/*
 * An immutable pair made of a display name and the server's world name.
 */
package com.pridanix.client.level;

/**
 * A game to join: the name shown to the player and the server's world name.
 */
public class Level {
	public final String name;
	public final String worldName;

	public Level(String name, String worldName) {
		this.name = name;
		this.worldName = worldName;
	}
}
