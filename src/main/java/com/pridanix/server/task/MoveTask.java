/*
 * Copies the requested destination into a Move that is reused between requests, then issues a
 * single walk on the first tick; execute always returns true, so the task ends right away.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Move;
import com.pridanix.server.entity.Entity;

public class MoveTask implements Task<Move>
{
	private Move move;

	@Override
	public boolean init(Entity actor, Move data)
	{
		if (move == null)
		{
			move = new Move();
		}
		move.id = data.id;
		move.x = data.x;
		move.y = data.y;
		return true;
	}

	@Override
	public boolean execute(Entity actor, float dt)
	{
		actor.move(move.x, move.y);
		return true;
	}

	@Override
	public void stop(Entity actor)
	{
	}
}
