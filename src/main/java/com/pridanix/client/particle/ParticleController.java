/*
 * Drives every particle of one kind. init places a pooled entity and gives it a velocity. update,
 * called each frame, ages and moves the particle. apply sets its size, colour, fade and draw order
 * from the fraction of its life used so far.
 */
package com.pridanix.client.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;

/**
 * One particle kind from game.xml. Each particle starts at a random offset with a random
 * velocity; over its time its size and colour go from start to end, its alpha rising over
 * fadeInTime first. A particle is an Entity from the Particles pool: dir holds its velocity and
 * frameTime its age.
 */
public class ParticleController {
	public int amount;
	public float time, fadeInTime, startSize, endSize, minSpeed, maxSpeed, light;
	public Vector2 minOffset, maxOffset, minDirection, maxDirection;
	public Color startColor, endColor;
	public Sprite sprite;

	/**
	 * Pooled entities keep their last values, so everything the renderer reads is set here.
	 */
	public void init(Entity p, float x, float y) {
		p.sprite = sprite;
		p.equipSprite = null;
		p.shadowed = false;
		// A blood entity on layer 0 would be drawn as a blood decal.
		p.blood = false;
		p.height = 0;
		p.frameTime = 0;
		p.pos.set(x + MathUtils.random(minOffset.x, maxOffset.x), y + MathUtils.random(minOffset.y, maxOffset.y));
		// Normalising and then scaling makes the speed independent of the direction box. For
		// example, direction (3, 4) with speed 2 becomes (1.2, 1.6).
		p.dir.set(MathUtils.random(minDirection.x, maxDirection.x), MathUtils.random(minDirection.y, maxDirection.y))
				.nor().scl(MathUtils.random(minSpeed, maxSpeed));
		// Applies the starting values with t = 0. When fadeInTime is positive, the alpha also
		// starts at 0, because frameTime is 0.
		apply(p, 0);
	}

	/**
	 * Deactivates the particle when its time is up; Particles then frees it.
	 */
	public void update(Entity p, float dt) {
		p.frameTime += dt;
		// For example, with time 2 the particle stops at age 2, so t stays below 1 and the end
		// values are approached but never quite drawn.
		if (p.frameTime >= time) {
			p.active = false;
			return;
		}
		// The velocity is per second, so the position gains dir * dt.
		p.pos.mulAdd(p.dir, dt);
		apply(p, p.frameTime / time);
	}

	private void apply(Entity p, float t) {
		float size = MathUtils.lerp(startSize, endSize, t);
		p.scale.set(size, size);
		p.color.set(startColor).lerp(endColor, t);
		if (p.frameTime < fadeInTime) {
			// For example, with fadeInTime 0.5, a particle at age 0.25 has its alpha halved.
			p.color.a *= p.frameTime / fadeInTime;
		}
		// Draw order, as Entity.updatePosition computes it (distance to -500, 500).
		p.viewDistance = p.pos.dst2(-500, 500);
	}
}
