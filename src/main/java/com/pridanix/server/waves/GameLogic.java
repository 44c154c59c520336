/*
 * Runs enemy waves for a world. init sets the world and caches the enemy DNAs. startWave records
 * the starter and asks each awake wave-spawning portal for a squad, and the first request builds
 * the whole wave at the current world level. update, called each tick, ends the wave once it
 * reports false: the level rises, the starter's DNA is switched and all sessions hear COMPLETED.
 * stopWave instead removes the enemies, lowers the level and reports FAILED.
 */
package com.pridanix.server.waves;

import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.Collections;

public class GameLogic {
    /**
     * The level at which the difficulty multiplier reaches 1; level 25 gives 0.5.
     */
    private static final float PEAK_LEVEL = 50;
    private final ArrayList<Dna> allEnemies = new ArrayList<>();

    private World world;
    private boolean initialized;
    private Wave wave;

    public Entity waveStarter;

    public void init(World world) {
        this.world = world;
        allEnemies.clear();
        // Caches every DNA in Group.ENEMY; stopWave removes live entities by the same flag.
        for (Dna dna : DnaMap.listAll()) {
            if (Group.match(dna.group, Group.ENEMY)) {
                allEnemies.add(dna);
            }
        }
        // A wave of an earlier world ends with it.
        wave = null;
        waveStarter = null;
        initialized = true;
    }

    /**
     * worldState.wave is cleared each tick and set again only while wave.update returns true, so
     * it turns false on the tick the wave ends.
     */
    public void update (float dt) {
        world.worldState.wave = false;
        if (wave != null) {
            if (wave.update(dt)) {
                world.worldState.wave = true;
            } else {
                Ge.log.v("Wave completed level " + world.worldState.level);
                wave = null;
                waveStarter.switchDna();
                waveStarter = null;
                world.worldState.level++;
                S.sessions.broadcast(M.WORLD_STATE, world.worldState);
                Act reaction = new Act();
                reaction.action = Reaction.COMPLETED;
                S.sessions.broadcast(M.ACT, reaction);
            }
        }
    }

    /**
     * Does nothing without a wave. Removal goes by the enemy group flag, so it takes any active
     * enemy in the world.
     */
    public void stopWave() {
        if (wave != null) {
            int removed = 0;
            for (int i = 0; i < S.world.entities.size; i++) {
                Entity e = S.world.entities.items[i];
                if (e != null && e.active && e.dna != null && Group.match(e.dna.group, Group.ENEMY)) {
                    e.remove();
                    removed++;
                }
            }
            Ge.log.v("Wave stopped: " + removed + " entities");
            wave = null;

            if (waveStarter != null) {
                waveStarter.switchDna();
                waveStarter = null;
            }

            // The level never drops below 1 here; at level 1 only the FAILED act is broadcast.
            if (world.worldState.level > 1) {
                world.worldState.level--;
                S.sessions.broadcast(M.WORLD_STATE, world.worldState);
                Ge.log.v("World - lost level: " + world.worldState.level);
            }
            Act reaction = new Act();
            reaction.action = Reaction.FAILED;
            S.sessions.broadcast(M.ACT, reaction);
        }
    }

    /**
     * Ignored before init or when no start is recorded. The first call builds the wave, and every
     * call then hands one squad to the given portal.
     */
    public void spawnNextSquad (Entity portal) {
        if (!initialized || waveStarter == null) {
            return;
        }
        if (wave == null) {
            // Create Wave
            int level = S.world.worldState.level;
            ArrayList<Dna> leaders = new ArrayList<>();
            ArrayList<Dna> troopers = new ArrayList<>();

            for (Dna dna : allEnemies) {
                boolean leader = Group.match(dna.group, Group.LEADER);
                // Only enemies whose level does not exceed the world level qualify; Group.LEADER
                // puts one among the leaders.
                if (dna.level <= level) {
                    if (leader) {
                        leaders.add(dna);
                    } else {
                        troopers.add(dna);
                    }
                }
            }

            Ge.log.v("Wave creating at level " + level + " leaders:" + leaders.size() + " troopers:" + troopers.size() + " @ " + S.world.worldState.getTimeString());
            if (leaders.isEmpty() && troopers.isEmpty()) {
                Ge.log.e("Wave error: no enemies found for level " + level);
            }
            // Level 10 gives 10 / 50 = 0.2, so enemies spawn with about a fifth of their base
            // health and stamina.
            final float difficulty = level / PEAK_LEVEL;
            wave = new Wave(difficulty);

            // The squad count is the level plus one, capped at 11: level 3 gives 4 and level 20
            // gives 11.
            int numberOfSquads = Math.min(level, 10) + 1;
            // With no trooper up to this level the squads are sent without troopers.
            int numberOfTroopers = troopers.isEmpty() ? 0 : 5;
            while (numberOfSquads > 0) {
                // Shuffling before each squad gives it a random leader and trooper order. Troopers
                // repeat cyclically when fewer than five exist, so troopers A and B give A B A B
                // A.
                Collections.shuffle(leaders);
                Collections.shuffle(troopers);

                Dna[] squadTroopers = new Dna[numberOfTroopers];
                for (int i = 0; i < numberOfTroopers; i++) {
                    squadTroopers[i] = troopers.get(i % troopers.size());
                }
                wave.add(new Squad(leaders.isEmpty() ? null : leaders.get(0), squadTroopers));
                numberOfSquads--;
            }
        }

        Ge.log.v("Wave spawning for " + portal);
        wave.spawn(portal);
    }

    /**
     * Only one starter is held at a time. Each qualifying portal takes one squad now, as long as
     * squads remain.
     */
    public void startWave(Entity user) {
        if (waveStarter != null) {
            return;
        }
        waveStarter = user;
        for (int i = 0; i < S.world.entities.size; i++) {
            Entity e = S.world.entities.items[i];
            if (e != null && e.active && e.dna != null && e.dna.spawnWave && e.awake) {
                spawnNextSquad(e);
            }
        }
        // With no awake portal no wave was made, so a later start is not ignored.
        if (wave == null) {
            waveStarter = null;
        }
        Ge.log.v("Wave started by " + user);
    }
}
