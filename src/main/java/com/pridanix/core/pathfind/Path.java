/*
 * Stores a reusable list of waypoints and moves a position along it by one increment per move
 * call. A path is built by begin, then step for each waypoint starting with the final destination,
 * then end, whose point becomes the walking origin. end gives every waypoint its cumulative
 * distance from that origin. move then consumes waypoints from the highest index down toward index
 * 0, slows over dense terrain, and returns false once it must stop.
 */
package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.MotionState;

import fabrica.ge.Ge;

public class Path
{
	private static final int MAX_STEPS = 1000;
	private static final float SPEED_FACTOR = 0.3f;
	private static final int MOVE_THRESHOLD = 15;

	public float x, y;
	public int count;
	public float deltaX;
	public float deltaY;
	public float finalDestinationX;
	public float finalDestinationY;
	public boolean densityChanged;
	public boolean movementDetected;
	public float speed;
	public float vel;
	public Dna terrainDna;

	private Step[] steps;
	private Step step;
	private float totalDistance;
	private float maxStepLength;
	private int stepCount;
	private float walkedDistance;
	private int moveThresholdCount;

	/**
	 * This is kept across begin, so the first move of a new path uses the multiplier left by the
	 * previous path's last move.
	 */
	private float speedMultiplier = 1;

	public Path(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void begin()
	{
		count = 0;
		totalDistance = 0;
		stepCount = 0;
		walkedDistance = 0;
		vel = 0;
		maxStepLength = 0;
		densityChanged = false;
		moveThresholdCount = 0;
		movementDetected = false;
		step = null;
	}

	public void end(Step endStep)
	{
		end(endStep.x, endStep.y, endStep.dna, endStep.node);
	}

	public void end(Node destination)
	{
		end(destination.x, destination.y, destination.dna, destination);
	}

	public void end(float x, float y, Dna dna, Node node)
	{
		if (count > 0)
		{
			step(x, y, dna, node);
			totalDistance = 0;

			// Walks from the origin at the highest index toward index 0. For example, step (10,0),
			// step (4,0), end (0,0) gives lengths 0, 4 and 10, a totalDistance of 10 and a
			// maxStepLength of 6.
			for (int i = count - 1; i > 0; i--)
			{
				Step step = steps[i];
				Step next = steps[i - 1];

				if (next == null) return;

				float dx = next.x - step.x;
				float dy = next.y - step.y;

				float len = (float) Math.sqrt((dx * dx) + (dy * dy));
				// Keeps cumulative lengths strictly increasing when two waypoints coincide.
				if (len == 0) len = 0.00001f;
				maxStepLength = Math.max(maxStepLength, len);
				totalDistance += len;
				next.length = totalDistance;
			}
		}
	}

	public void step(Node node)
	{
		step(node.x, node.y, node.dna, node);
	}

	public void step(Step step)
	{
		step(step.x, step.y, step.dna, step.node);
	}

	public void step(float x, float y, Dna dna, Node node)
	{
		if (steps == null)
		{
			steps = new Step[32];
		}
		else if (count >= steps.length)
		{
			Step[] newSteps = new Step[steps.length + 32];
			System.arraycopy(steps, 0, newSteps, 0, steps.length);
			steps = newSteps;
		}
		// Step objects are reused from earlier paths, so every field is overwritten below.
		Step step = steps[count];
		if (step == null)
		{
			step = new Step();
			steps[count] = step;
		}
		step.x = x;
		step.y = y;
		step.dna = dna;
		step.node = node;
		step.length = 0;

		if (count == 0)
		{
			finalDestinationX = step.x;
			finalDestinationY = step.y;
		}

		count++;
	}

	public boolean move(float fromX, float fromY, float speed, float delta, boolean isFlying)
	{
		this.speed = speed;

		// No movement allowed
		if (speed <= 0)
			return false;

		// Positionned at the end of the path
		if (totalDistance < 0.1f)
			return false;

		// With speed 10, multiplier 1 and delta 0.016, vel is 3 and this call covers 0.048 units.
		vel = speedMultiplier * speed * SPEED_FACTOR;
		delta *= vel;

		// Update walked distance
		walkedDistance += delta;

		// Already at the end
		if (walkedDistance >= totalDistance)
		{
			// On the very first call an overshoot still falls through, so the mover makes one
			// move.
			walkedDistance = totalDistance;

			// If we walked at least one step
			if (stepCount > 0)
				return false;
		}

		// Walk on current step
		while ((step == null || walkedDistance > step.length) && count > 0)
		{
			// Lowers count to the first waypoint whose cumulative length reaches walkedDistance;
			// that waypoint becomes the target.
			count--;
			step = steps[count];
		}

		// Step not found
		if (step == null)
			return false;

		if (step.checkForDensityChange())
		{
			count = 0;
			densityChanged = true;
			movementDetected = false;
			moveThresholdCount = 0;

			Ge.log.v("PATH stopped density change");
			return false;
		}

		// Movement threshold count
		moveThresholdCount++;
		// This is true on each 15th call that reaches here, and then the counter restarts.
		movementDetected = moveThresholdCount >= MOVE_THRESHOLD;
		if (movementDetected)
			moveThresholdCount = 0;

		deltaX = step.x - fromX;
		deltaY = step.y - fromY;

		float length = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
		// Heads toward the target from the caller's position. If the mover is already on the
		// target, or farther than twice the longest segment, it snaps to the target and resyncs
		// walkedDistance.
		if (!(length <= 0) && !(length > maxStepLength * 2))
		{
			float dirX = deltaX / length;
			float dirY = deltaY / length;

			x = (dirX * delta) + fromX;
			y = (dirY * delta) + fromY;
		}
		else
		{
			x = step.x;
			y = step.y;
			walkedDistance = step.length;
		}

	   	terrainDna = step.dna;

		stepCount++;

		if (stepCount >= MAX_STEPS)
		{
			movementDetected = false;
			moveThresholdCount = 0;
			Ge.log.v("PATH stopped max steps to " + x + ":" + y + " from " + fromX + ":" + fromY);
			return false;
		}

		// Update density speed multiplier for the next step
		if (isFlying)
		{
			speedMultiplier = 1;
		}
		else
		{
			// Density 30 gives 0.7; density 95 gives 0.05, which is raised to 0.1; density 100 or
			// more gives 1.25.
			speedMultiplier = (100 - step.dna.density) / 100f;

			if (step.dna.density >= 100)
				speedMultiplier = 1.25f;

			if (speedMultiplier < 0.1f) speedMultiplier = 0.1f;
		}

		return true;
	}

	/**
	 * Exports entries 0 to count-1; after move has run, these are the waypoints beyond the current
	 * target.
	 */
	public void toMotionState(MotionState motionState)
	{
		motionState.speed = speed;
		motionState.count = 0;
		for (int i = 0; i < count; i++)
			motionState.add(steps[i]);
	}

	/**
	 * Needs at least two states to rebuild; with fewer, the path stays empty and move returns
	 * false.
	 */
	public void fromMotionState(MotionState motionState)
	{
		begin();
		if (motionState.count > 1)
		{
			for (int i = 0; i < motionState.count - 1; i++)
			{
				Step step = motionState.steps[i];
				step(step);
			}
			Step endStep = motionState.steps[motionState.count - 1];
			end(endStep);
		}
	}

	/**
	 * Only drops the count; totalDistance, walkedDistance and the current target stay as they are
	 * until begin.
	 */
	public void clear()
	{
		this.count = 0;
	}
}
