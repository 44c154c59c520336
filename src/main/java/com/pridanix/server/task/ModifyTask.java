/*
 * Runs one use of a modifier entity on a target: a direct damage, heal or consume, or a projectile
 * cast. The modifier is either the actor itself or an item the actor equips. init checks the
 * request, fixes the action range, starts walking if the target is out of reach and primes the
 * modifier's rate timer. execute is then called every tick, but acts only once per modifier rate
 * interval: it either calls modify when in range, or chases the target and may switch to an entity
 * blocking the way. Returning true from execute ends the task; target, modifier, cast and
 * actionRange carry over between ticks.
 */
package com.pridanix.server.task;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Cast;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

public class ModifyTask implements Task<Modify>
{
	/**
	 * Copied from the modifier's dna in init; when it is non-null and the target is not
	 * consumable, modify casts an item instead of applying the modifier directly.
	 */
	private Cast cast;
	/**
	 * Set when the target has been switched to a blocking entity; once set, the task ends on the
	 * fourth rate tick after the switch unless modify finishes it first.
	 */
	private boolean blocked;
	/**
	 * Counts rate ticks where a non-player actor had stopped walking while still reported able to
	 * reach the target and still out of range; at 3 the actor looks for a blocker.
	 */
	private int blockedTimes;
	private float actionRange;
	private int blockedModifyTimes;
	private boolean isControlledByPlayer;
	/**
	 * The last destination move() sent to the actor, reset to 0,0 in init; toString also uses it
	 * to look up terrain.
	 */
	private int targetX, targetY;

	public Entity target, modifier;

	@Override
	public boolean init(Entity actor, Modify data)
	{
		boolean result = false;

		target = S.entity(data.targetId);
		if (target == null)
		{
			Log.notFound(getClass(), actor, data.targetId);
		}
		else if (actor.id == target.id)
		{
			Log.e(getClass(), actor, "cannot modify itself");
		}
		else if (target.controlled && target.pickState.isInsideContainer() && target.pickState.parentId != actor.id)
		{
			Log.e(getClass(), actor, "cannot modify items inside other player's container");
		}
		else
		{
			modifier = S.entity(data.modifierId);
			if (modifier == null)
			{
				Log.notFound(getClass(), actor, data.modifierId);
			}
			else if (modifier.dna == null || target.dna == null)
			{
				// Nothing to modify with or nothing to modify
			}
			else if (!Group.match(modifier.dna.modify, target.dna.group))
			{
				Log.e(getClass(), actor, "modify groups don't match", target);
			}
			else if (modifier != actor && modifier.pickState.equipped == 0 && !actor.equip(modifier, EquipSlot.RIGHT_HAND))
			{
				// Modifier could not be equipped
			}
			else
			{
				cast = modifier.dna.cast;
				if (Action.match(target.dna.actions, Action.CONSUME))
				{
					// Consumable targets always use a fixed range of 2, ignoring the modifier's
					// own range.
					actionRange = 2;
				}
				else
				{
					actionRange = modifier.dna.actionRange;
				}

				targetX = 0;
				targetY = 0;
				blockedTimes = 0;
				isControlledByPlayer = actor.controlled;

				if (!modifier.inRange(target, actionRange))
				{
					move(actor);
				}
				// Priming rateTime to the full rate makes the first execute with dt > 0 exceed it,
				// so the first action happens on the first tick.
				modifier.rateTime = modifier.dna.rate;

				result = true;
			}
		}

		return result;
	}

	private void move(Entity actor)
	{
		// Actors with zero speed never walk; they can only act on targets already in range.
		if (actor.dna.speed > 0)
		{
			int tx;
			int ty;
			boolean near = true;

			if (actor.enemy)
			{
				// Enemies aim at a random cell within one step of the target on each axis, e.g. a
				// target at (10,10) gives a cell from (9,9) to (11,11).
				tx = target.posX + MathUtils.random(-1, 1);
				ty = target.posY + MathUtils.random(-1, 1);
			}
			else if (modifier.dna.cast != null)
			{
				float dx = target.posX - actor.posX;
				float dy = target.posY - actor.posY;
				float dst = (float) Math.sqrt(dx * dx + dy * dy);
				float delta = dst - actionRange + 1f;
				if (delta > 0)
				{
					tx = actor.posX + MathUtils.round(dx / dst * delta);
					ty = actor.posY + MathUtils.round(dy / dst * delta);
					near = false;
				}
				else
				{
					return;
				}
			}
			else
			{
				tx = target.posX;
				ty = target.posY;
			}

			// dst is the squared distance between the new destination and the last one issued; a
			// shift of (3,3) gives 18 > 15 and re-issues the move, (2,2) gives 8 and keeps the
			// current walk.
			float dx = tx - targetX;
			float dy = ty - targetY;
			float dst = (dx * dx + dy * dy);
			if (!actor.walking || dst > 15)
			{
				targetX = tx;
				targetY = ty;
				actor.move(tx, ty, near);
			}
		}
	}

	@Override
	public boolean execute(Entity actor, float dt)
	{
		// true means the task is finished, and TaskManager then drops it.
		boolean result = true;

		if (modifier.dna == null || !modifier.active)
		{
			// The modifier is gone, so the task ends
			result = true;
		}
		else
		{
			modifier.rateTime += dt;
			if (modifier.rateTime > modifier.dna.rate)
			{
				modifier.rateTime = 0;

				// If the target is inactive, dead, or no longer in a group the modifier can
				// modify, result stays true and the task ends.
				if (target.active && target.lifeState.health > 0 && Group.match(target.dnaState.dna.group, modifier.dna.modify))
				{
					if (blocked)
					{
						blockedModifyTimes++;
						if (blockedModifyTimes > 3)
						{
							blocked = false;
							return result;
						}
					}

					if (modifier.inRange(target, actionRange))
					{
						result = modify(actor);
					}
					else
					{
						// Being out of range keeps the task alive for the next rate tick.
						result = false;

						if (actor.dna.speed > 0)
						{
							// Player-controlled actors re-chase only moving targets; for still
							// targets they rely on the walk issued in init.
							if (isControlledByPlayer)
							{
								if (target.dna.speed > 0)
								{
									move(actor);
								}
							}
							else
							{
								// Switch target if we are blocked
								if (blockedTimes >= 3)
								{
									// The closest entity between actor and target that the actor
									// can modify becomes the new target; if there is none, the
									// task ends.
									Entity blocking = S.world.entities.queryClosestBetween(actor, target, actor.dna.modify);
									if (blocking != null)
									{
										target = blocking;
										blockedTimes = 0;
										blockedModifyTimes = 0;
										blocked = true;

										if (!modifier.inRange(target, actionRange))
										{
											actor.move(target.posX, target.posY, true);
										}
									}
									else
									{
										result = true;
									}
								}
								else
								{
									// Maybe we cannot reach target
									if (!actor.walking)
									{
										if (actor.canReachTarget)
										{
											blockedTimes++;
										}
										else
										{
											actor.move(target.posX, target.posY, true);
										}
									}

									if (target.dnaState.dna.speed > 0 && !modifier.inRange(target, actionRange))
									{
										move(actor);
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// Between rate ticks the task stays alive and does nothing.
				result = false;
			}
		}
		return result;
	}

	private boolean modify(Entity actor)
	{
		boolean result = true;

		if (cast != null && !Action.match(target.dna.actions, Action.CONSUME))
		{
			Dna dnaToCast;
			Entity itemToCast;
			// Spawning creates a new entity at the actor from the only listed dna or a random one,
			// then casts it; MathUtils.random(n) is inclusive, so the index stays within
			// 0..length-1.
			if (cast.spawn)
			{
				if (cast.dnas.length == 1)
				{
					dnaToCast = DnaMap.get(cast.dnas[0]);
				}
				else
				{
					dnaToCast = DnaMap.get(cast.dnas[MathUtils.random(cast.dnas.length - 1)]);
				}

				itemToCast = S.world.entities.create(dnaToCast, actor.posX, actor.posY);
				actor.cast(itemToCast, target, true, cast.speed);

				Ge.log.v(actor + " casting " + itemToCast + " at " + target);
			}
			else
			{
				// Without spawn, the modifier must hold an item matching cast.dnas; if it holds
				// none, the actor reacts DENIED and the task ends.
				itemToCast = modifier.findItemToCast(cast.dnas);
				if (itemToCast != null)
				{
					actor.cast(itemToCast, target, true, cast.speed);
				}
				else
				{
					actor.react(Reaction.DENIED, target.id);
					return result;
				}
			}

			modifier.react(Reaction.ATTACK, target.id);
			// After a cast, mobile actors keep the task going and immobile ones finish it.
			result = actor.dna.speed == 0;
		}
		else
		{
			if (actor.modify(target, modifier))
			{
				S.sessions.broadcastIfVisible(target, M.LIFE_STATE, target.lifeState);
			}

			// A target whose modify groups match the actor strikes back, using itself as the
			// modifier.
			if (Group.match(target.dna.modify, actor.dna.group))
			{
				if (target.modify(actor, target))
				{
					S.sessions.broadcastIfVisible(actor, M.LIFE_STATE, actor.lifeState);
				}
			}

			// A negative modifyHealth is harmful, and the task ends at zero health; otherwise it
			// heals, and the task ends at full health.
			if (modifier.dna.modifyHealth < 0)
			{
				if (Action.match(target.dna.actions, Action.CONSUME))
				{
					actor.react(Reaction.CONSUME, target.id);
				}
				else
				{
					modifier.react(Reaction.ATTACK, target.id);
					target.react(Reaction.HIT, actor.id);
				}
				result = target.lifeState.health <= 0;
			}
			else
			{
				actor.react(Reaction.HEAL, target.id);
				result = target.lifeState.health == target.dna.maxHealth;
			}
		}

		return result;
	}

	@Override
	public void stop(Entity actor)
	{
	}

	@Override
	public String toString()
	{
		// Uses the target's own terrain dna name if it has one, else the terrain at the last walk
		// destination.
		return "ModifyTask: " + target + " @ " + (target.terrainDna != null ? target.terrainDna.name : S.world.terrainAt(targetX, targetY).name);
	}
}
