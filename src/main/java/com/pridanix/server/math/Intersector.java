package com.pridanix.server.math;

public final class Intersector {

	private Intersector() {
		// static access
	}

	/**
	 * True when the segment from start to end passes within radius (a plain distance) of center.
	 */
	public static boolean intersectSegmentCircle(Vector2 start, Vector2 end, Vector2 center, float radius) {
		float dx = end.x - start.x;
		float dy = end.y - start.y;
		float len2 = dx * dx + dy * dy;
		float t = len2 == 0 ? 0 : ((center.x - start.x) * dx + (center.y - start.y) * dy) / len2;
		t = Math.max(0, Math.min(1, t));
		float px = start.x + t * dx - center.x;
		float py = start.y + t * dy - center.y;
		return px * px + py * py <= radius * radius;
	}
}
