/*
 * Holds one game objective read from an XML element: an id, an optional icon, lowercase DNA names,
 * a reward, a wave flag and the reaction codes that complete or fail it. check and checkForFailure
 * compare a reported reaction and target against these fields and only return a verdict. The
 * caller sets complete and failed from that verdict. save, load and reset persist only the
 * complete flag, in Preferences under the objective id.
 */
package com.pridanix.client.objectives;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;

import java.util.ArrayList;

public class Objective {
	/**
	 * dnas is empty, never null, when the "dnas" attribute is absent or empty; names are split on
	 * single spaces.
	 */
	public final String id, icon, dnas[];
	public final int reward;
	public final byte expectedReaction, failedReaction; // see Reaction
	/**
	 * Set by the caller, not by check; only complete is written to Preferences, so failed is false
	 * again after a reload.
	 */
	public boolean complete, failed;
	public String description;
	public final boolean wave;

	public Objective(XmlReader.Element el) {
		id = el.getAttribute("id");
		icon = el.getAttribute("icon", null);

		String dnasValue = el.getAttribute("dnas", null);
		if (dnasValue != null && dnasValue.length() > 0) {
			dnas = dnasValue.toLowerCase().split(" ");
		} else {
			dnas = new String[0];
		}

		wave = el.getBooleanAttribute("wave", false);
		reward = el.getIntAttribute("reward", 0);

		// "on" defaults to "None"; if parseActions yields nothing for the value, the constructor
		// throws.
		String onValue = el.getAttribute("on", "None");
		ArrayList<Byte> actions = Reaction.parseActions(onValue);
		if (actions.isEmpty()) {
			throw new IllegalStateException("Invalid reaction value for attribute 'on=\"" + onValue + "\"");
		} else {
			// When several actions are parsed, only the first is kept.
			expectedReaction = actions.get(0).byteValue();
		}

		String failValue = el.getAttribute("fail", null);
		if (failValue == null) {
			// Without a "fail" attribute the objective can never fail, since the manager skips
			// failure checks for NONE.
			failedReaction = Reaction.NONE;
		} else {
			ArrayList<Byte> failActions = Reaction.parseActions(failValue);
			if (failActions.isEmpty()) {
				throw new IllegalStateException("Invalid reaction value for attribute 'fail=\"" + failValue + "\"");
			} else {
				failedReaction = failActions.get(0).byteValue();
			}
		}
	}

	public Drawable icon() {
		// The icon attribute wins; otherwise the first DNA name is used, and with neither the
		// result is null.
		return icon == null ? dnas != null && dnas.length > 0 ? C.context.getEntityIcon(DnaMap.get(dnas[0])) : null : C.context.getEntityIcon(DnaMap.get(icon));
	}

	public boolean checkForFailure(int reaction, Entity target) {
		// Unlike check, this matches only target.dna, not target.dnaState, and a null target fails
		// only when dnas is empty.
		if (reaction == this.failedReaction) {
			if (this.dnas == null || this.dnas.length == 0)
				return true;
			for (int i = 0; i < this.dnas.length; i++) {
				if (target != null && target.dna != null && this.dnas[i].equalsIgnoreCase(target.dna.name))
					return true;
			}
			return false;
		}
		return false;
	}

	public boolean check(Entity player, int reaction, Entity target) {
		if (reaction == this.expectedReaction) {
			// SWITCH completes regardless of target.
			if (this.dnas == null || this.dnas.length == 0 || this.expectedReaction == Reaction.SWITCH)
				return true;
			if (target!=null) {
				Dna dnaToCheck;
				// A DNA held in dnaState takes precedence over the entity's base DNA.
				if(target.dnaState!=null&&target.dnaState.dna!=null){
					dnaToCheck = target.dnaState.dna;
				}else{
					dnaToCheck = target.dna;
				}
				if (dnaToCheck!=null) {
					for (int i = 0; i < this.dnas.length; i++) {
						if (this.dnas[i].equalsIgnoreCase(dnaToCheck.name))
							return true;
					}
				}
			}
			// For PICK, a matching inventory item also completes it even when the target
			// does not match; player must be non-null here.
			if (this.expectedReaction == Reaction.PICK) {
				// Reached when the target is null or does not match, so PICK also completes if any
				// inventory item carries a listed DNA.
				for (Entity item : player.inventory.items) {
					if (hasDna(item)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void save(Preferences pref) {
		// Objectives with the same id share one key, so the last one saved decides both.
		pref.putBoolean(id,  complete);
	}

	public void load(Preferences pref) {
		complete = pref.getBoolean(id,  false);
	}

	private boolean hasDna(Entity item) {
		for (int i = 0; i < dnas.length; i++) {
			// Each item must have a non-null dna.
			if (dnas[i].equalsIgnoreCase(item.dna.name))
				return true;
		}
		return false;
	}

	public void reset(Preferences pref) {
		complete = false;
		// Removing the key makes a later load fall back to false.
		pref.remove(id);
	}
}
