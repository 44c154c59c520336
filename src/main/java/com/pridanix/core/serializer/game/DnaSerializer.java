/*
 * Serializes a full Dna definition in three stages. First comes a fixed run of scalar fields. Then
 * a 32-bit mask says which optional sections follow, then those sections, then the recipe list and
 * a trailing run of scalars. writeContent and readContent must walk the exact same sequence,
 * because nothing in the stream marks where a field ends: one missing or reordered field shifts
 * every later read. A section whose bit is clear is never assigned on read, so it keeps whatever
 * the target Dna already held.
 */
package com.pridanix.core.serializer.game;

import com.pridanix.core.api.dna.ActiveHours;
import com.pridanix.core.api.dna.Cast;
import com.pridanix.core.api.dna.Container;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Extract;
import com.pridanix.core.api.dna.Generate;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.dna.Morph;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.api.dna.Respawn;
import com.pridanix.core.api.dna.Spawn;
import com.pridanix.core.api.dna.Split;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;

public class DnaSerializer extends Serializer<Dna> {

	/**
	 * Each constant is a distinct bit, from 1 up to 512, so any mix can be or-ed into one config
	 * int. The order in which sections are written follows the if blocks below, not these bit
	 * values.
	 */
	private static final int ACTIVE_HOURS = 32;
	private static final int EXTRACT = 64;
	private static final int LIGHT = 16;
	private static final int GENERATE = 8;
	private static final int SPLIT = 4;
	private static final int MORPH = 2;
	private static final int SPAWN = 1;
	private static final int CONTAINER = 128;
	private static final int CAST = 256;
	private static final int RESPAWN = 512;

	@Override
	public int size() {
		return DYNAMIC;
	}

	@Override
	public Dna alloc() {
		return new Dna();
	}

	@Override
	public void free(Dna data) {
	}

	@Override
	protected void writeContent(Dna dna, MessageOutputStream out) throws IOException {
		// The id is cut to 16 bits, so only ids in the short range round-trip.
		out.writeShort((short) dna.id);
		out.writeUTF(dna.name);
		out.writeByte((byte) (dna.starve ? 1 : 0));
		out.writeByte(dna.terrainLevel);
		out.writeShort(dna.maxHealth);
		out.writeShort(dna.maxStamina);
		out.writeByte(dna.heal);
		out.writeInt(dna.actions);
		out.writeInt(dna.color);
		out.writeShort(dna.range);
		out.writeFloat(dna.actionRange);
		out.writeByte(dna.intelligence.targeting);
		out.writeByte(dna.intelligence.pathMode);
		out.writeShort(dna.intelligence.pathRange);
		out.writeFloat(dna.rate);
		out.writeByte(dna.abundancy);
		out.writeInt(dna.surface);
		out.writeInt(dna.mobility);
		out.writeShort(dna.fly);
		out.writeByte(dna.height);
		out.writeByte(dna.bounds);
		out.writeByte(dna.density);
		out.writeByte(dna.speed);
		out.writeInt(dna.group);
		out.writeInt(dna.modify);
		out.writeShort(dna.modifyHealth);
		out.writeShort(dna.modifyStamina);
		out.writeShort(dna.modifySpeed);
		out.writeByte((byte) (dna.modifyAccumulate ? 1 : 0));
		out.writeShort(dna.modifyRange);
		out.writeInt(dna.chase);
		out.writeInt(dna.evade);
		out.writeInt(dna.follow);
		out.writeShort(dna.switchTo);
		out.writeShort(dna.splash);
		out.writeShort(dna.drop);
		out.writeShort(dna.stack);

		// Builds the presence mask. For example, a Dna with only container and light set gives 128
		// | 16 = 144, and the reader then expects a container block followed by a light block.
		int config = 0;

		if (dna.container != null) config |= CONTAINER;
		if (dna.spawn != null) config |= SPAWN;
		if (dna.respawn != null) config |= RESPAWN;
		if (dna.morph != null) config |= MORPH;
		if (dna.split != null) config |= SPLIT;
		if (dna.generate != null) config |= GENERATE;
		if (dna.light != null) config |= LIGHT;
		if (dna.activeHours != null) config |= ACTIVE_HOURS;
		if (dna.extract != null) config |= EXTRACT;
		if (dna.cast != null) config |= CAST;

		out.writeInt(config);

		// Sections are written in a fixed order: container, spawn, respawn, morph, split,
		// generate, light, active hours, extract, cast. readContent repeats that order. Each block
		// is written only when its object is non-null, which matches the bit set for it above.
		if (dna.container != null) {
			out.writeByte(dna.container.size);
			out.writeShorts(dna.container.dnas);
			out.writeByte((byte) (dna.container.stash ? 1 : 0));
		}

		if (dna.spawn != null) {
			out.writeShort(dna.spawn.interval);
			out.writeShort(dna.spawn.range);
			out.writeShorts(dna.spawn.dnas);
		}

		if (dna.respawn != null) {
			out.writeShorts(dna.respawn.dnas);
		}

		if (dna.morph != null) {
			out.writeShort(dna.morph.delay);
			out.writeShorts(dna.morph.dnas);
		}

		if (dna.split != null) {
			out.writeByte((byte) (dna.split.random ? 1 : 0));
			out.writeShort(dna.split.range);
			out.writeShorts(dna.split.amountsAndDnas);
		}

		if (dna.generate != null) {
			out.writeShort(dna.generate.interval);
			out.writeShorts(dna.generate.dnas);
		}

		if (dna.light != null) {
			out.writeFloat(dna.light.range);
			out.writeFloat(dna.light.r);
			out.writeFloat(dna.light.g);
			out.writeFloat(dna.light.b);
		}

		if (dna.activeHours != null) {
			out.writeByte(dna.activeHours.start);
			out.writeByte(dna.activeHours.end);
		}

		if (dna.extract != null) {
			out.writeShort(dna.extract.dna);
			out.writeInt(dna.extract.surfaces);
		}

		if (dna.cast != null) {
			out.writeShorts(dna.cast.dnas);
			out.writeByte((byte) (dna.cast.spawn ? 1 : 0));
			out.writeFloat(dna.cast.speed);
		}

		// The recipe count takes one byte, and a null array writes 0, so the reader cannot tell a
		// null list from an empty one. Each recipe is its ingredient shorts, then its price.
		if (dna.recipes != null) {
			out.writeByte((byte) dna.recipes.length);
			for (int i = 0; i < dna.recipes.length; i++) {
				out.writeShorts(dna.recipes[i].ingredients);
				out.writeShort(dna.recipes[i].price);
			}
		} else {
			out.writeByte((byte) 0);
		}

		// These trailing fields are written whatever the mask holds, so both methods must keep
		// them after the recipe list and in this order.
		out.writeInt(dna.equip);

		out.writeByte(dna.wave);

		out.writeByte((byte) (dna.spawnWave ? 1 : 0));

		out.writeByte(dna.level);

		out.writeByte(dna.expire);

		// createWith is the last field in the stream. Any field added after it must be read after
		// createWith in readContent as well.
		out.writeShorts(dna.createWith);
	}

	@Override
	protected void readContent(Dna dna, MessageInputStream in, int version) throws IOException {
		dna.id = in.readShort();
		dna.name = in.readUTF();
		// Booleans come back true only for the byte 1, matching the 1 or 0 the writer emits.
		dna.starve = in.readByte() == 1;
		dna.terrainLevel = in.readByte();
		dna.maxHealth = in.readShort();
		dna.maxStamina = in.readShort();
		dna.heal = in.readByte();
		dna.actions = in.readInt();
		dna.color = in.readInt();
		dna.range = in.readShort();
		dna.actionRange = in.readFloat();
		// The reader stores into the existing dna.intelligence rather than creating it. So the Dna
		// passed in must already hold a non-null intelligence object, or this line throws.
		dna.intelligence.targeting = in.readByte();
		dna.intelligence.pathMode = in.readByte();
		dna.intelligence.pathRange = in.readShort();
		dna.rate = in.readFloat();
		dna.abundancy = in.readByte();
		dna.surface = in.readInt();
		dna.mobility = in.readInt();
		dna.fly = in.readShort();
		dna.height = in.readByte();
		dna.bounds = in.readByte();
		dna.density = in.readByte();
		dna.speed = in.readByte();
		dna.group = in.readInt();
		dna.modify = in.readInt();
		dna.modifyHealth = in.readShort();
		dna.modifyStamina = in.readShort();
		dna.modifySpeed = in.readShort();
		dna.modifyAccumulate = in.readByte() == 1;
		dna.modifyRange = in.readShort();
		dna.chase = in.readInt();
		dna.evade = in.readInt();
		dna.follow = in.readInt();
		dna.switchTo = in.readShort();
		dna.splash = in.readShort();
		dna.drop = in.readShort();
		dna.stack = in.readShort();

		// Each test below checks only its own bit. The order of the blocks, not the bit values, is
		// what has to mirror writeContent.
		int config = in.readInt();

		// A new section object is created only when its bit is set, replacing any earlier one in
		// the target.
		if ((config & CONTAINER) == CONTAINER) {
			dna.container = new Container();
			dna.container.size = in.readByte();
			dna.container.dnas = in.readShorts();
			dna.container.stash = in.readByte() == 1;
		}

		if ((config & SPAWN) == SPAWN) {
			dna.spawn = new Spawn();
			dna.spawn.interval = in.readShort();
			dna.spawn.range = in.readShort();
			dna.spawn.dnas = in.readShorts();
		}

		if ((config & RESPAWN) == RESPAWN) {
			dna.respawn = new Respawn();
			dna.respawn.dnas = in.readShorts();
		}

		if ((config & MORPH) == MORPH) {
			dna.morph = new Morph();
			dna.morph.delay = in.readShort();
			dna.morph.dnas = in.readShorts();
		}

		if ((config & SPLIT) == SPLIT) {
			dna.split = new Split();
			dna.split.random = in.readByte() == 1;
			dna.split.range = in.readShort();
			dna.split.amountsAndDnas = in.readShorts();
		}

		if ((config & GENERATE) == GENERATE) {
			dna.generate = new Generate();
			dna.generate.interval = in.readShort();
			dna.generate.dnas = in.readShorts();
		}

		if ((config & LIGHT) == LIGHT) {
			dna.light = new Light();
			dna.light.range = in.readFloat();
			dna.light.r = in.readFloat();
			dna.light.g = in.readFloat();
			dna.light.b = in.readFloat();
		}

		if ((config & ACTIVE_HOURS) == ACTIVE_HOURS) {
			dna.activeHours = new ActiveHours();
			dna.activeHours.start = in.readByte();
			dna.activeHours.end = in.readByte();
		}

		if ((config & EXTRACT) == EXTRACT) {
			dna.extract = new Extract();
			dna.extract.dna = in.readShort();
			dna.extract.surfaces = in.readInt();
		}

		if ((config & CAST) == CAST) {
			dna.cast = new Cast();
			dna.cast.dnas = in.readShorts();
			dna.cast.spawn = in.readByte() == 1;
			dna.cast.speed = in.readFloat();
		}

		// A count of zero assigns nothing, so dna.recipes keeps its previous value. Otherwise a
		// fresh array is filled with that many entries, each read as ingredients and then price.
		int recipes = in.readByte();

		if (recipes > 0) {
			dna.recipes = new Recipe[recipes];
			for (int i = 0; i < dna.recipes.length; i++) {
				dna.recipes[i] = new Recipe();
				dna.recipes[i].ingredients = in.readShorts();
				dna.recipes[i].price = in.readShort();
			}
		}

		dna.equip = in.readInt();

		dna.wave = in.readByte();

		dna.spawnWave = in.readByte() == 1;

		dna.level = in.readByte();

		dna.expire = in.readByte();

		dna.createWith = in.readShorts();
	}
}
