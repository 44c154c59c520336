/*
 * Turns a target by 90 degrees once the actor is within action range, walking to it first if
 * needed. The resulting rotation is recorded on the actor. The task ends after one turn or when
 * the target becomes inactive, and keeps following targets that move.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class RotateTask implements Task<Act>
{
	private Entity target;

	@Override
	public boolean init(Entity actor, Act data)
	{
		boolean result = true;
		
		target = S.entity(data.targetId);
		if (target == null)
		{
			Log.notFound(getClass(), actor, data.targetId);
			result = false;
		}
		else if (!actor.inActionRange(target))
		{
			actor.move(target.posX, target.posY, true);
		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt)
	{
		boolean result = true;
		
		if (target.active)
		{
			if (actor.inActionRange(target))
			{
				target.rotate(90);
				// The target's rotation after the turn is stored on the actor as its last applied
				// rotation.
				actor.lastAppliedRotation = target.positionState.rotation;
				actor.react(Reaction.ROTATE, target.id);
			}
			else
			{
				if (target.dna.speed > 0)
				{
					actor.move(target.posX, target.posY, true);
				}
				result = false;
			}
		}
		
		return result;
	}
	
	@Override
	public void stop(Entity actor)
	{
	}
}
