/*
 * Holds the squads of one wave and the enemies created from them. spawn takes the front squad and
 * creates its members beside a portal, with health and stamina scaled by the difficulty
 * multiplier. update then drops dead, inactive or non-enemy entities and reports whether any
 * remain, giving false once 240 of deltaTime has passed.
 */
package com.pridanix.server.waves;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import java.util.ArrayList;

public class Wave {

    public final ArrayList<Squad> squads = new ArrayList<>();

    private final ArrayList<Entity> entities = new ArrayList<>();
    public float difficultyMultiplier = 1;
    private float maxWaveTime = 240;

    public Wave(float difficultyMultiplier) {
        this.difficultyMultiplier = difficultyMultiplier;
    }

    public Wave add (Squad squad) {
        squads.add(squad);
        return this;
    }

    public void spawn(Entity portal) {
        if (!squads.isEmpty()) {

            Squad squad = squads.remove(0);

            if (squad.leaderDna != null) {
                initEntity(squad.leaderDna, portal.posX, portal.posY);
            }
            for (Dna dna : squad.troop) {
                initEntity(dna, portal.posX, portal.posY);
            }
        }
    }

    private void initEntity(Dna dna, int x, int y) {
        // Each value is the DNA maximum times a random 0.9 to 1.1 times the multiplier, so
        // maxHealth 100 at multiplier 0.2 gives 18 to 22.
        int health = MathUtils.round(MathUtils.random(0.9f, 1.1f) * dna.maxHealth * difficultyMultiplier);
        int stamina = MathUtils.round(MathUtils.random(0.9f, 1.1f) * dna.maxStamina * difficultyMultiplier);
        Entity entity = S.world.entities.create(dna, x + MathUtils.random(-1, 1), y + MathUtils.random(-1, 1), health, stamina);
        entity.applyStates();
        // The inverse of the multiplier, but at least 1: a multiplier of 0.2 gives 5, and 2 gives
        // 1.
        entity.modifyFactor = Math.max(1f / difficultyMultiplier, 1);

        if (dna.generate != null) {
            // MathUtils.random(n) includes n, so any listed DNA can be chosen.
            int dnaId = dna.generate.dnas[MathUtils.random(dna.generate.dnas.length - 1)];
            Dna gDna = DnaMap.get(dnaId);
            Entity item = S.world.entities.create(gDna, entity.posX, entity.posY);
            item.applyStates();
            entity.equip(item, EquipSlot.RIGHT_HAND);
        }

        entities.add(entity);
    }

    public boolean update (float deltaTime) {
        boolean alive = false;
        int size = entities.size();

        maxWaveTime -= deltaTime;
        if (maxWaveTime < 0) {
            return alive;
        }

        for (int i = 0; i < size; i++) {
            Entity e = entities.get(i);
            if (e.lifeState.health <= 0 || !e.active || !e.enemy) {
                // Removing by index shifts the later entries down, so i and size step back to
                // check the entry that moved into place.
                entities.remove(i);
                size--;
                i--;
            }
        }

        if (size > 0) {
            alive = true;
        }

        return alive;
    }
}
