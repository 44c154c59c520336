/*
 * Keeps the server's pool of entities and drives their simulation and target searches. The update
 * and evolve methods advance a shared group counter, and only entities whose evolveGroup matches
 * it evolve on that step, which spreads the work over many steps. evolve(int) instead runs every
 * active entity. afterLoad and loadInventory rebuild inventories from each item's pick state, and
 * the query methods take candidates from the quad tree or the whole item array, filter them and
 * compare squared distances.
 */
package com.pridanix.server.entity;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.entity.AbstractEntities;
import com.pridanix.core.math.QuadTree;
import com.pridanix.core.pathfind.PathFinder;
import com.pridanix.core.types.Group;

public class Entities extends AbstractEntities<Entity> {
	/**
	 * Group counter compared with each entity's own evolveGroup; once it reaches 59 it is set to
	 * -1, so the next increment restarts it at 0.
	 */
	private byte evolveGroup;
    private int forceTickCount;
	/**
	 * Seconds accumulated by update; it is zeroed each time it passes one second, and that zero
	 * marks the one frame where grouped evolution happens.
	 */
	private float tickTime;

	/**
	 * Scratch buffer filled by the quad tree and shared by every query method, so each query
	 * overwrites what the previous one left.
	 */
	private final EntityArray queryResult = new EntityArray();
	/**
	 * Result list of queryTargetsInRange, cleared and reused on every call; callers must copy it
	 * if they need it after the next call.
	 */
	private final EntityArray tempQueryResult = new EntityArray();

	public Entities(int worldSize, PathFinder pathFinder) {
		super(worldSize, pathFinder, new QuadTree(worldSize));
	}

	@Override
	protected Entity[] newArray(int length) {
		return new Entity[length];
	}

	@Override
	protected Entity newInstance() {
		return new Entity();
	}
	
	/**
	 * Runs the given number of full passes in which every non-null active entity applies its
	 * states and evolves, ignoring groups; zero or negative ticks do nothing.
	 */
	public void evolve(int ticks) {
        forceTickCount = ticks;
        while(forceTickCount > 0) {
            forceTickCount--;
            for(int i = 0; i < size; i++) {
            	Entity o = items[i];
                if(o != null && o.active) {
                	o.applyStates();
                	o.evolve();
                }
            }
        }
    }

	@Override
	public void update(float dt) {
		// Example: with dt 0.3, tickTime goes 0.3, 0.6, 0.9, 1.2; at 1.2 it resets to 0 and the
		// group advances, so only that frame evolves entities.
		tickTime += dt;
		if(tickTime > 1) {
			tickTime = 0;
			evolveGroup++;
		}

		for(int i = 0; i < size; i++) {
			Entity e = items[i];
			if(update(e, dt)) {
				// Only entities whose inherited update(e, dt) returned true are considered, and
				// tickTime is exactly 0 only right after a reset.
				if(tickTime == 0 && e.evolveGroup == evolveGroup) {
					e.evolve();
				}
			}
		}

		if(evolveGroup >= 59) {
			evolveGroup = -1;
		}
	}

	/**
	 * Handles one group per call and disposes entities that asked for removal. After the call for
	 * group 58 the counter becomes 59 and is set to -1, so the next call handles group -1 and the
	 * one after it group 0.
	 */
	public void evolve() {
		for(int i = 0; i < size; i++) {
			Entity e = items[i];
			if(e.evolveGroup == evolveGroup) {
				e.applyStates();
				e.evolve();

				if(e.requestRemoval) {
					dispose(e.id);
				}
			}
		}

		evolveGroup++;
		if(evolveGroup >= 59) {
			evolveGroup = -1;
		}
	}

	/**
	 * States are applied to created, uncontrolled entities before any inventory is rebuilt, so the
	 * second pass sees parents with their states in place.
	 */
	public void afterLoad() {
		for(int i = 0; i < size; i++) {
			Entity e = items[i];
			if(e != null && e.created) {
				if(!e.controlled) {
					e.applyStates();
				}
			}
		}

		// put contained items back into the inventories of their uncontrolled parents
		for(int i = 0; i < size; i++) {
			Entity e = items[i];
			if(e!= null && e.created) {
				if(e.pickState.isInsideContainer()) {
					// The parent is found by using its id directly as an index into items, so ids
					// must match array positions here.
					Entity parent = items[e.pickState.parentId];
					if(!parent.controlled) { parent.addToInventory(e, e.pickState.slot); }
				}
			}
		}
	}

	/**
	 * Rebuilds one parent's inventory from scratch, putting each created entity that names this
	 * parent back into its stored slot; unlike afterLoad, this also runs for controlled parents.
	 */
	public void loadInventory(Entity parent) {
		parent.applyStates();
        parent.inventory().clear();

        for(int i = 0; i < size; i++) {
            Entity e = items[i];
            if(e != null && e.created) {
                if(e.pickState.parentId == parent.id) {
                    parent.addToInventory(e, e.pickState.slot);
                }
            }
        }
	}

	/**
	 * Returns one target or null. A candidate must be active, not source and not of source's dna,
	 * loose or equipped, in the query groups and not excluded, not source's first spawn dna, and
	 * pass the mobility, terrain and health rules.
	 */
	public Entity queryTarget(Entity source, TargetQuery query) {
		Entity target = null;
		float targetDistance = Float.MAX_VALUE;
        float range = 0;
        float maxRange = source.range2;

		queryResult.clear();
		Entity[] entities;
		int entitiesCount;
		if(query.useRange) {
			quadTree.query(source.posX, source.posY, source.dna.range, this.queryResult);
			entities = this.queryResult.items;
			entitiesCount = this.queryResult.count;
		} else {
			entities = items;
			entitiesCount = size;
		}

		for(int i = 0; i < entitiesCount; i++) {
			Entity e = entities[i];
			if(e != null && e.isActive()
					&& e.id != source.id
					&& e.dna != null && e.dna.id != source.dna.id
					&& (!e.pickState.isInsideContainer() || e.pickState.equipped != 0)
					&& (query.groups & e.dna.group) != 0
					&& (query.excludeGroups <= 0 || (query.excludeGroups & e.dna.group) <= 0)
					&& (source.dna.spawn == null || source.dna.spawn.dnas.length <= 0 || source.dna.spawn.dnas[0] != e.dna.id)
					&& (source.dna.mobility <= 0 ||
					       (e.dna.mobility <= 0 || (source.dna.mobility & e.dna.mobility) != 0)
						       && (!query.useTerrain
						       || e.terrainDna == null || e.terrainDna.surface <= 0
						       || (source.dna.mobility & e.terrainDna.surface) != 0))
					&& (source.dna.modifyHealth <= 0 || e.lifeState.health != e.dna.maxHealth)
					) {

				float dx = source.posX - e.posX;
				float dy = source.posY - e.posY;
				float distance = dx * dx + dy * dy;

		        if(query.useRange) {
		            // With useGreaterRange the larger range2 of the two is used, so a target with
		            // a long reach can be picked beyond source's own range.
		            range = query.useGreaterRange ? Math.max(maxRange, e.range2) : maxRange;
                } else {
		            range = Float.MAX_VALUE;
                }

                if(distance <= range) {
					// 0: closest, 1: first, 2: random
					if(query.resultType == 0) {
						if(distance < targetDistance) {
							targetDistance = distance;
							target = e;
						}

					} else if(query.resultType == 1) {
						target = e;
						break;

					} else if(query.resultType == 2) {
						if(target == null) {
							target = e;
							targetDistance = distance;

						} else if(MathUtils.randomBoolean()) {
							if(distance < targetDistance) {
								targetDistance = distance;
								target = e;
							}
						}
					}
				}
			}
		}

		return target;
	}

	/**
	 * Keeps entities strictly closer than range: range 5 gives maxDistance 25, so one at offsets 3
	 * and 4 (squared 25) is left out.
	 */
	public EntityArray queryTargetsInRange(Entity source, int range, int allowGroups, int excludeGroups) {
		float maxDistance = range * range;
		queryResult.clear();
		tempQueryResult.clear();

        Entity[] entities;
		int entitiesCount;
		if(source.dna.range >= worldSize) {
            entities = items;
            entitiesCount = size;
        } else {
            quadTree.query(source.posX, source.posY, source.dna.range, queryResult);
            entities = queryResult.items;
            entitiesCount = queryResult.count;
        }

		for(int i = 0; i < entitiesCount; i++) {
			Entity e = entities[i];
			if(e.isActive()
					&& e.id != source.id
					&& e.dna != null && e.dna.id != source.dna.id
					&& (!e.pickState.isInsideContainer() || e.pickState.equipped != 0)
					&& (e.dna.group & allowGroups) != 0
					&& (excludeGroups <= 0 || (e.dna.group & excludeGroups) <= 0)
					&& (e.dna.mobility <= 0 || source.dna.mobility <= 0 || (source.dna.mobility & e.dna.mobility) != 0)
					&& (source.dna.modifyHealth <= 0 || e.lifeState.health != e.dna.maxHealth)) {
				float dx = source.posX - e.posX;
				float dy = source.posY - e.posY;
				float distance = dx * dx + dy * dy;

				if(distance < maxDistance) {
					tempQueryResult.add(e);
				}
			}
		}

		return tempQueryResult;
	}

	public EntityArray queryNear(Entity source, float radius) {
		queryResult.clear();
		quadTree.query(source.posX, source.posY, radius, queryResult);
		return queryResult;
	}

	/**
	 * Both bounds start at the squared a-to-b distance, and a candidate wins only if strictly
	 * nearer to both a and b than the pick so far. Example: a at (0,0), b at (10,0) gives 100; e
	 * at (5,0) gives 25 and 25 and is taken; a later e at (2,0) gives 4 and 64 and is rejected.
	 */
	public Entity queryClosestBetween(Entity a, Entity b, int groups) {
		Entity closest = null;

		float sdx = a.posX - b.posX;
		float sdy = a.posY - b.posY;
		float sd2 = sdx * sdx + sdy * sdy;

		float pdx = b.posX - a.posX;
		float pdy = b.posY - a.posY;
		float pd2 = pdx * pdx + pdy * pdy;

		float minSD = sd2;
		float minPD = pd2;

		queryResult.clear();
		quadTree.query(a.posX, a.posY, a.dna.range, queryResult);
		for(int i = 0; i < queryResult.count; i++) {
			Entity e = queryResult.items[i];
			if(e != null && e.isActive() && e.id != a.id && e.id != b.id
					&& e.dna != null && e.dna.id != a.dna.id
					&& !e.pickState.isInsideContainer()
					&& (e.dna.mobility <= 0 || a.dna.mobility <= 0 || (a.dna.mobility & e.dna.mobility) != 0)
					&& Group.match(groups, e.dna.group)) {
				sdx = a.posX - e.posX;
				sdy = a.posY - e.posY;
				sd2 = sdx * sdx + sdy * sdy;

				pdx = b.posX - e.posX;
				pdy = b.posY - e.posY;
				pd2 = pdx * pdx + pdy * pdy;

				if(sd2 < minSD && pd2 < minPD) {
					minSD = sd2;
					minPD = pd2;
					closest = e;
				}
			}
		}

		return closest;
	}

}
