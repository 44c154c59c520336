/*
 * Switches a target's dna once the actor is within action range of it. Only targets whose dna has
 * a positive switchTo are accepted. The actor walks to the target first and follows it if it
 * moves. The task ends after one switch or when the target becomes inactive.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class SwitchTask implements Task<Act>
{
	private Entity target;

	@Override
	public boolean init(Entity actor, Act data)
	{
		boolean result = false;

		target = S.entity(data.targetId);
		if (target == null)
		{
			Log.notFound(getClass(), actor, data.targetId);
		}
		else if (target.dna.switchTo <= 0)
		{
			Log.e(getClass(), actor, "cannot switch", target);
		}
		else
		{
			if (!actor.inActionRange(target))
			{
				actor.move(target.posX, target.posY, true);
			}
			result = true;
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
				target.switchDna();
				// After switching, the actor is sent to the target's position again.
				actor.move(target.posX, target.posY, true);
				actor.react(Reaction.SWITCH, target.id);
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
