/*
 * Sends the crafter's recipes to the actor once the actor is within action range of it, walking
 * there first if needed. The crafter may be the actor itself. Like the pick task, execute waits
 * for the remembered spot to be reached, then checks the crafter's real position and follows
 * mobile crafters. It ends after sending or when the crafter becomes inactive.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Recipes;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

public class RecipesTask implements Task<Recipes>
{
	private int targetX, targetY;
	private Entity crafter;

	@Override
	public boolean init(Entity actor, Recipes data)
	{
		boolean result = true;
		
		crafter = S.entity(data.crafterId);
		if (crafter == null)
		{
			Log.notFound(getClass(), actor, data.crafterId);
			result = false;
		}
		else
		{
			targetX = crafter.posX;
			targetY = crafter.posY;
			
			// An actor that is its own crafter never walks and gets its recipes on the first tick.
			if (crafter.id != actor.id && !actor.inActionRange(crafter))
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
		
		if (crafter.active)
		{
			if (actor.inActionRange(targetX, targetY))
			{
				if (actor.inActionRange(crafter))
				{
					actor.sendRecipes(crafter.id);
				}
				else
				{
					// Only a moving crafter updates the remembered spot, so the next ticks wait
					// for the new walk.
					if (crafter.dna.speed > 0)
					{
						targetX = crafter.posX;
						targetY = crafter.posY;
						actor.move(targetX, targetY, true);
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
