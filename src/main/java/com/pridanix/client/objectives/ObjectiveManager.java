/*
 * Builds the objective list from the "objectives" section of the game XML, gives each objective a
 * translated description and restores its completion state and the pending reward total from
 * Preferences. event() receives reactions and acts on the current objective only. A reaction can
 * mark it failed, or it can complete it and add its reward. event() then picks the next objective
 * and saves. In normal mode the next objective is the first incomplete non-wave one in XML order.
 * In wave mode, set by setWave, it is the first wave objective whether complete or not. init
 * creates pref and the list, so it must run before event, save or delete.
 */
package com.pridanix.client.objectives;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.XmlReader;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ObjectiveManager {
	public ArrayList<Objective> objectives;
	public Objective nextObjective;
	public Objective lastCompleteObjective;
	public int pendingRewards;

	private Preferences pref;
	private boolean wave;
	private int level;
	public long lastModified;

	public void init() {
		pref=Gdx.app.getPreferences("pridanix.v2.objectives");
		objectives = new ArrayList<>();
		objectives.clear();

		Map<String, String> dnaTranslations = new HashMap<>();
		// Only DNA with an id above 15 get a placeholder; each maps "{name}" to the translation of
		// "dna.name".
		for(Dna dna:DnaMap.listAll())
			if(dna.id>15)
				dnaTranslations.put("{"+dna.name+"}",Ge.translate("dna."+dna.name));

		XmlReader.Element els = C.gameXML.getChildByName("objectives");
		for (int i = 0; i < els.getChildCount(); i++) {

			XmlReader.Element el = els.getChild(i);
			Objective o = new Objective(el);
			String description=Ge.translate("objective." + o.id);
			for(Map.Entry<String, String>translation:dnaTranslations.entrySet()){
				// Example: "Eat {x}" with "{x}" translated as "apple" becomes "Eat apple"; replace
				// already substitutes every occurrence in one pass.
				while(description.contains(translation.getKey()))
					description=description.replace(translation.getKey(), translation.getValue());
			}
			o.description=description;
			o.load(pref);
			objectives.add(o);
		}

		// With no stored value this reads 0.
		pendingRewards = pref.getInteger("_pendingRewards");

		updateNextObjective();
	}

	public void event(Entity player, int reaction, Entity target) {
		if (nextObjective != null) {
			Ge.log.v("ObjectiveManager event "+target+" "+reaction+" fail="+ nextObjective.failedReaction);
			// Failure is checked first, so a reaction that matches both the fail and the complete
			// rule fails the objective. A failed objective is also marked complete so normal
			// selection skips it, and it earns no reward.
			if(nextObjective.failedReaction!=Reaction.NONE&&nextObjective.checkForFailure(reaction, target)){
				Ge.log.v("Object failed: " + nextObjective.id);
				if(nextObjective.wave){
					wave=false;
				}
				nextObjective.complete = true;
				nextObjective.failed = true;
				lastCompleteObjective=nextObjective;
				// This level end is reported on any failure, wave or not, using the level from the
				// last setWave(true).
				C.analytics.trackLevelEnd(level,false);
				updateNextObjective();
				save();
			}else if (nextObjective.check(player, reaction, target)) {
				if(nextObjective.wave){
					wave=false;
					C.analytics.trackLevelEnd(level, true);
				}
				nextObjective.complete = true;
				nextObjective.failed = false;
				lastCompleteObjective=nextObjective;
				// Rewards accumulate here until other code consumes pendingRewards; save stores
				// the running total.
				pendingRewards+= nextObjective.reward;
				Ge.log.v("Object completed: " + nextObjective.id + " pending rewards: "+pendingRewards);
				updateNextObjective();
				save();
				// Uses lastCompleteObjective because nextObjective has already moved on;
				// "intro.move" is reported as "intro_move".
				C.analytics.trackObjective(lastCompleteObjective.id.replaceAll("\\.", "_"));
			}
		}
	}

	public void updateNextObjective() {
		nextObjective=null;
		for (Objective objective:objectives) {
			// In wave mode non-wave objectives are skipped and the first wave objective is taken
			// even if complete; otherwise complete and wave objectives are both skipped.
			if(wave){
				if(objective.wave){
					nextObjective=objective;
				}else{
					continue;
				}				
			}else if(objective.complete||objective.wave){
				continue;
			}else{				
				nextObjective=objective;
			}
			// Reached only after nextObjective was assigned, so the first match wins.
			break;
		}
		if(nextObjective!=null)
			Ge.log.v("Next objective: " + nextObjective.id + " = "+nextObjective.description);
		// Updated on every call, even when the selection did not change.
		lastModified=System.currentTimeMillis();
	}
	
	public void save() {
		for (int i = 0, size = objectives.size(); i < size; ++i) {
			Objective o = objectives.get(i);
			o.save(pref);
		}
		pref.putInteger("_pendingRewards", pendingRewards);
		pref.flush();
		Ge.log.v("Objectives saved");
	}

	/**
	 * Only completion flags are cleared; pendingRewards, failed flags and wave mode keep their
	 * values.
	 */
	public void delete() {
		for (Objective o:objectives) {
			o.reset(pref);
		}
		pref.flush();
		lastCompleteObjective=null;		
		updateNextObjective();
		Ge.log.v("Objectives cleared");
	}
	
	public void setWave(boolean wave, int level) {
		// Only a change of state acts; entering or leaving wave mode reselects the next objective.
		if(this.wave!=wave){
			this.wave=wave;
			updateNextObjective();
			if(wave){
				// The level is recorded only on entering wave mode; leaving keeps it for later
				// trackLevelEnd calls.
				this.level=level;
				C.analytics.trackLevelStart(level);
			}
		}
	}
}
