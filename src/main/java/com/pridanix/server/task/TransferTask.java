/*
 * Moves a run of items from one slot of a container entity into the actor's inventory or into a
 * stash container. init checks both ends and the slot, collects up to the requested amount of
 * items, checks that the receiver can take the first one, and walks to that item. execute, once
 * the actor is in range of the first item, puts every collected item into slotToPut. It then flags
 * item and inventory states for broadcast on both sides. The collected list and entities persist
 * from init to execute.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.inventory.InventorySlot;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class TransferTask implements Task<Transfer>
{
	/**
	 * Reused across requests; init clears it before filling it again.
	 */
	private final ArrayList<Entity> items = new ArrayList<Entity>();

	private Entity from;
	private Entity target;
	private int slotToPut;
	private Entity firstItemToPick;

	@Override
	public boolean init(Entity actor, Transfer data)
	{
		boolean result = false;

		if (data.fromId >= 0)
		{
			from = S.entity(data.fromId);
			if (from == null)
			{
				Log.notFound(getClass(), actor, data.fromId);
			}
			else if (from.dna.container == null)
			{
				Log.e(getClass(), actor, "is not a container", from);
			}
			else
			{
				if (data.toId >= 0)
				{
					target = S.entity(data.toId);
					if (target == null)
					{
						Log.notFound(getClass(), actor, data.toId);
						return false;
					}
					else if (target.dna.container == null || !target.dna.container.stash)
					{
						Log.e(getClass(), actor, "cannot stash", target);
						return false;
					}
				}
				else
				{
					// With a negative toId, the items go to the actor itself.
					target = actor;
				}

				slotToPut = data.toSlot;

				// The slot index must lie in 0..size-1, so an index equal to the slot count is
				// refused.
				if (data.fromSlot < 0 || data.fromSlot >= from.inventory().slots.size())
				{
					Log.e(getClass(), from, "has no slot " + data.fromSlot);
					return false;
				}

				InventorySlot<Entity> fromSlot = from.inventory().slots.get(data.fromSlot);
				int amount = data.amount;

				items.clear();
				// Items are taken from the front of the slot until amount runs out, e.g. amount 3
				// from a slot of 5 takes the first 3; an amount of zero or less collects nothing,
				// and the request is refused.
				for (Entity item : fromSlot.items)
				{
					if (amount <= 0)
					{
						break;
					}

					amount--;
					items.add(item);
				}

				if (items.isEmpty())
				{
					Log.e(getClass(), from, "has no items to transfer");
					return false;
				}

				firstItemToPick = items.get(0);
				// Only the first item is checked; the rest of the batch is assumed to behave the
				// same way.
				if (!target.canPick(firstItemToPick))
				{
					Log.e(getClass(), target, "cannot receive to ", firstItemToPick);
					return false;
				}

				// Range is measured to the first item, which stands in for the whole batch.
				if (!actor.inActionRange(firstItemToPick))
				{
					actor.move(firstItemToPick.posX, firstItemToPick.posY, true);
				}

				result = true;

				Ge.log.v(actor + " will transfer " + items.size() +
					" items from " + from + " slot:" + data.fromSlot +
					" to " + target + " slot:" + slotToPut + " amount:" + data.amount);
			}
		}
		else
		{
			Log.e(getClass(), actor, "cannot transfer (from is " + data.fromId + ") to", target);
		}

		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt)
	{
		boolean result = true;

		if (firstItemToPick.active)
		{
			if (actor.inActionRange(firstItemToPick))
			{
				for (Entity item : items)
				{
					target.pick(item, slotToPut);
					// Each moved item is flagged so that its state is broadcast even if unchanged.
					item.requestForceBroadcastStates = true;
				}
				
				target.requestBroadcastStates = true;
				target.requestUpdateInventory = true;
				
				if (from != null)
				{
					from.requestBroadcastStates = true;
					from.requestUpdateInventory = true;

					actor.react(Reaction.PICK, target.id);
				}
				else
				{
					actor.react(Reaction.PICK, firstItemToPick.id);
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
