/*
 * Shows a target's contents: once the actor is within action range, the target broadcasts its
 * content items and the actor reacts with VIEW. As in the pick task, execute first waits for the
 * remembered spot to be reached, then checks the target's real position and follows targets that
 * move. Viewing oneself needs no walk. The task ends after one view or when the target becomes
 * inactive.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class ViewTask implements Task<Act>
{
	private Entity target;
	private int targetX, targetY;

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
		else
		{
			targetX = target.posX;
			targetY = target.posY;
			
			if (target.id != actor.id && !actor.inActionRange(target))
			{
				actor.move(targetX, targetY, true);
			}
		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt)
	{
		boolean result = true;
		
		if (target.active)
		{
			// Until the remembered spot is reached, the task waits for the walk issued earlier.
			if (actor.inActionRange(targetX, targetY))
			{
				if (actor.inActionRange(target))
				{
					target.broadcastContentItems();
					actor.react(Reaction.VIEW, target.id);
				}
				else
				{
					// Only a moving target updates the remembered spot and triggers a new walk.
					if (target.dna.speed > 0)
					{
						targetX = target.posX;
						targetY = target.posY;
						actor.move(target.posX, target.posY, true);
					}
					
					result = false;
				}
			}
			else
			{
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
