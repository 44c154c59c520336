package com.pridanix.server.math;

public class Vector2 {
	public float x, y;

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}
}
