package com.pridanix.server.task;

import com.pridanix.server.entity.Entity;

/**
 * A job an entity carries out over several ticks, run by its TaskManager.
 */
public interface Task<T> {
	/**
	 * Checks and copies the request. False keeps the current task, unless it is this one, which the
	 * request has overwritten and which then ends; true makes this one current.
	 */
	boolean init(Entity actor, T data);

	/**
	 * Called on every update of the actor; returns true when the task is finished.
	 */
	boolean execute(Entity actor, float dt);

	/**
	 * Called when the task is replaced or stopped.
	 */
	void stop(Entity actor);
}
