/*
 * The emission's running state lives on the target entity in emitting, emittingTime and
 * emittingRateTime, so one Emission instance can serve many targets. apply starts the effect, and
 * update, called each frame, counts both timers down.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;

/**
 * A timed effect an action leaves on its target (a <cause> in game.xml), e.g. burning: for time
 * seconds the effect plays on the target every rate seconds, the first time at once.
 */
public class Emission {
	private final float rate;
	private final float time;
	private final Effect effect;

	public Emission(float rate, float time, Effect effect) {
		this.rate = rate;
		this.time = time;
		this.effect = effect;
	}

	/**
	 * Replaces any emission the target already has.
	 */
	public void apply(Entity target) {
		target.emitting = this;
		target.emittingTime = time;
		// A zero rate timer makes the very next update play the effect.
		target.emittingRateTime = 0;
	}

	public void update(Entity entity, float dt) {
		entity.emittingTime -= dt;
		// Expiry is checked before the rate timer, so no effect plays on the frame the time runs
		// out. For example, with time 3, rate 1 and steps of 0.5, the effect plays at the first
		// update and then about every second until the time is used up.
		if (entity.emittingTime <= 0) {
			entity.emitting = null;
			return;
		}
		entity.emittingRateTime -= dt;
		if (entity.emittingRateTime <= 0) {
			entity.emittingRateTime = rate;
			effect.execute(entity);
		}
	}
}
