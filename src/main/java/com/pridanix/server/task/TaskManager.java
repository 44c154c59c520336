/*
 * Keeps the single active task of one actor and drives it each tick. One instance per task type is
 * created lazily and reused for every later request of that type. start calls init; only on
 * success are the actor's tasks stopped and the new task installed. update runs execute and drops
 * the task once it returns true. Because instances are shared, a new request overwrites the state
 * of a running task of the same type during init.
 */
package com.pridanix.server.task;

import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.player.Move;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.player.Transfer;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.entity.Entity;

public class TaskManager
{
	private final Entity actor;

	/**
	 * The running task, or null when the actor is idle.
	 */
	private Task<?> task;

	// Cached tasks
	private CraftTask craftTask;
	private DragTask dragTask;
	private DropTask dropTask;
	private FollowTask followTask;
	private EquipTask equipTask;
	private EvadeTask evadeTask;
	private ExtractTask extractTask;
	private ModifyTask modifyTask;
	private MoveTask moveTask;
	private PickTask pickTask;
	private RecipesTask recipesTask;
	private RotateTask rotateTask;
	private SwitchTask switchTask;
	private TransferTask transferTask;
	private ViewTask viewTask;

	public TaskManager(Entity actor)
	{
		this.actor = actor;
	}

	public Task<?> currentTask()
	{
		return task;
	}

	public void move(Move data)
	{
		if (moveTask == null)
			moveTask = new MoveTask();
		start(moveTask, data);
	}

	public void view(Act data)
	{
		if (viewTask == null)
			viewTask = new ViewTask();
		start(viewTask, data);
	}

	public void drop(Drop data)
	{
		if (dropTask == null)
			dropTask = new DropTask();
		start(dropTask, data);
	}

	/**
	 * init runs before actor.stopTasks, so a refused request leaves a running task of a different
	 * type in place.
	 */
	private <T> void start(Task<T> task, T data)
	{
		if (task.init(actor, data))
		{
			actor.stopTasks();
			this.task = task;
		}
		else
		{
			// A cached task that is running was just overwritten by the refused request
			if (this.task == task)
				this.task = null;
			// A refusal is signalled as a DENIED reaction with the actor's own id.
			actor.react(Reaction.DENIED, actor.id);
		}
	}

	public void update(float dt)
	{
		if (task != null)
		{
			// A task returning false stays and runs again next tick.
			if (task.execute(actor, dt))
			{
				task = null;
			}
		}
	}

	/**
	 * Calls the task's stop hook, then clears it; the stop hooks shown all do nothing.
	 */
	public void stop()
	{
		if (task != null)
		{
			task.stop(actor);
		}
		task = null;
	}

	public void equip(Equip data)
	{
		if (equipTask == null)
		{
			equipTask = new EquipTask();
		}
		start(equipTask, data);
	}

	public void pick(Act data)
	{
		if (pickTask == null)
		{
			pickTask = new PickTask();
		}
		start(pickTask, data);
	}

	public void switchDna(Act data)
	{
		if (switchTask == null)
		{
			switchTask = new SwitchTask();
		}
		start(switchTask, data);
	}

	public void rotate(Act data)
	{
		if (rotateTask == null)
		{
			rotateTask = new RotateTask();
		}
		start(rotateTask, data);
	}

	public void evade(Act data)
	{
		if (evadeTask == null)
		{
			evadeTask = new EvadeTask();
		}
		start(evadeTask, data);
	}

	public void modify(Modify data)
	{
		if (modifyTask == null)
		{
			modifyTask = new ModifyTask();
		}
		start(modifyTask, data);
	}

	public void craft(Craft data)
	{
		if (craftTask == null)
		{
			craftTask = new CraftTask();
		}
		start(craftTask, data);
	}

	public void transfer(Transfer data)
	{
		if (transferTask == null)
		{
			transferTask = new TransferTask();
		}
		start(transferTask, data);
	}

	public void recipes(Recipes data)
	{
		if (recipesTask == null)
		{
			recipesTask = new RecipesTask();
		}
		start(recipesTask, data);
	}

	public void drag(Drop data)
	{
		if (dragTask == null)
		{
			dragTask = new DragTask();
		}
		start(dragTask, data);
	}

	public void extract(Drop data)
	{
		if (extractTask == null)
		{
			extractTask = new ExtractTask();
		}
		start(extractTask, data);
	}

	public void follow(Act data)
	{
		if (followTask == null)
		{
			followTask = new FollowTask();
		}
		start(followTask, data);
	}
}
