/*
 * Holds the grids of a character's walking and swimming frames.
 */
package com.pridanix.client.entity;

/**
 * Character frames, indexed [direction row][walk left, stand, walk right, modify].
 */
public class CharSprite {
	public Sprite[][] walking, swimming;
}
