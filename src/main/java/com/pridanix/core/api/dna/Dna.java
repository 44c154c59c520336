/*
 * A plain data record for one kind of entity, whose public fields other code reads directly.
 * intelligence is final and allocated at construction, so it is never null, and createWith starts
 * as an empty array; the other object fields start null until assigned.
 */
package com.pridanix.core.api.dna;

import com.pridanix.core.api.Identifiable;

public class Dna extends Identifiable {

	public short stack;
	public short maxHealth;
	public short maxStamina;
	public int group;
	public short range;
	public short modifyHealth;
	public short modifyStamina;
	public float rate;
	public int surface;
	public byte heal;
	public byte level;
	public short modifyRange;
	public short modifySpeed;
	public byte terrainLevel;
	public short switchTo;
	public short splash;
	public byte density;
	public byte height;
	public boolean modifyAccumulate;
	public byte bounds;
	public byte expire;
	public String name;
	public String translatedName;
	/**
	 * Packed bytes with alpha in bits 24–31, then blue and green, and red in the low byte, as
	 * DnaUtils decodes them.
	 */
	public int color;
	public byte abundancy;
	public boolean spawnWave;
	public int follow;
	public int mobility;
	public int chase;
	public int evade;
	public short fly;
	public float actionRange;
	public boolean starve;
	/**
	 * A bit set; RecipeHolder tests its Action.CRAFT bit to mark ingredients that need crafting
	 * hands.
	 */
	public int actions;
	public int equip;
	public byte speed;
	public byte wave;

	public Spawn spawn;
	public Container container;
	public Recipe[] recipes;
	public Split split;
	public Respawn respawn;
	public Extract extract;
	public Morph morph;
	public Light light;
	public Cast cast;
	public Generate generate;
	public final Intelligence intelligence = new Intelligence();
	public ActiveHours activeHours;
	public short drop;
	public int modify;
	public short[] createWith = new short[0];
	
	public Dna() { }
	
	@Override
	public String toString() {
		return name+" ("+id+") "+hashCode();
	}
	
}
