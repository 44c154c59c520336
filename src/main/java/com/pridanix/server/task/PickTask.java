/*
 * Picks up a target entity, or strips it if it is equipped, once the actor is within action range.
 * init checks that the target can be picked and starts walking to it. Each execute first waits
 * until the actor reaches the remembered position, then checks the entity's real position and
 * re-chases targets that move. The task ends after the pick or when the target becomes inactive.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class PickTask implements Task<Act>
{
	private Entity target;

	private int targetX, targetY;

	@Override
	public boolean init(Entity actor, Act data)
	{
		boolean result = false;

		target = S.entity(data.targetId);
		if (target == null)
		{
			Log.notFound(getClass(), actor, data.targetId);
		}
		else if (!actor.canPick(target))
		{
			Log.e(getClass(), actor, "cannot pick", target);
		}
		else
		{
			// An item inside a container takes its owner's position, so the actor walks to the
			// container.
			if (target.pickState.isInsideContainer())
			{
				target.posX = target.owner.posX;
				target.posY = target.owner.posY;
			}

			targetX = target.posX;
			targetY = target.posY;

			if (!actor.inActionRange(target))
			{
				actor.move(targetX, targetY, true);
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
			// While the actor is still short of the remembered spot, the walk is left to finish
			// rather than re-issued.
			if (actor.inActionRange(targetX, targetY))
			{
				if (actor.inActionRange(target))
				{
					// The equipped state is read before pick, so the reaction reflects the state
					// before the item was taken.
					boolean stripping = target.pickState.equipped != 0;
					actor.pick(target);
					actor.react(stripping ? Reaction.STRIP : Reaction.PICK, target.id);
				}
				else
				{
					result = false;
					if (target.dna.speed > 0)
					{
						targetX = target.posX;
						targetY = target.posY;
						actor.move(targetX, targetY, true);
					}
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
