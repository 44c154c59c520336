/*
 * Holds one path point: its position, the length walked to reach it, and the dna and node it was
 * built over, so later ticks can tell whether that cell has changed.
 */
package com.pridanix.core.pathfind;

import com.pridanix.core.api.dna.Dna;

/**
 * One point of a path. length is the distance walked from the start when this step is reached.
 * Steps decoded from a motion state have no node.
 */
public class Step
{
	public float x, y;
	public float length;
	public Dna dna;
	public Node node;

	public void copy(Step step)
	{
		x = step.x;
		y = step.y;
		length = step.length;
		dna = step.dna;
		node = step.node;
	}

	/**
	 * True when the cell now weighs differently from when the path was made, such as a collider
	 * placed on it.
	 */
	public boolean checkForDensityChange()
	{
		// A new dna with the same density still gives false, and a step without a node never
		// reports a change.
		return node != null && node.dna != dna && node.dna.density != dna.density;
	}
}
