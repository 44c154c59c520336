/*
 * Runs one crafting request as a multi-tick task. init resolves the crafter entity and the DNA to
 * craft, rejects DNA whose level is above the world level, and starts the actor walking to the
 * crafter. Each execute call then walks to the crafter and asks canCraft, which also receives the
 * shared craftData. If that succeeds, the task either crafts at once into the inventory (pick) or
 * walks to the drop cell and crafts there. stop finishes a craft that was approved but not yet
 * dropped. craft repeats doCraft up to amount times, then flags broadcasts and sends the consumed
 * credit.
 */
package com.pridanix.server.task;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Craft;
import com.pridanix.core.api.player.Credit;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;

import fabrica.ge.Ge;

import java.util.HashSet;

public class CraftTask implements Task<Craft> {

    private Entity crafter;
    private Dna dnaToCraft;

    private int dropX;
    private int dropY;
    private boolean pick;
    private int amount;
    private int recipe;
    /**
     * Credit budget from the request; craft subtracts what earlier items of the batch consumed
     * before rechecking each later item.
     */
    private int creditsAvailable;
    /**
     * Slot of the last item picked in the current batch, or -1; craft resets it and doCraft passes
     * it to actor.pick for each following item.
     */
    private int lastSlot;
    /**
     * Becomes true once canCraft approves in execute; from then on execute only waits for the drop
     * cell, and stop knows a craft is still pending.
     */
    private boolean crafting;
    /**
     * Reused for every craft; canCraft is handed it, and craft and doCraft then read
     * consumeCrafter, creditToConsume and entitiesToConsume from it.
     */
    private CraftData craftData = new CraftData();

    @Override
    public boolean init(Entity actor, Craft data) {
        boolean result = false;

        crafter = S.entity(data.crafterId);
        dropX = data.x;
        dropY = data.y;
        pick = data.pick;
        amount = data.amount;
        recipe = data.recipe;
        creditsAvailable = data.credits;

        // A missing or negative amount still crafts one item, e.g. 0 or -3 become 1.
        if (amount < 1) {
            amount = 1;
        }
        crafting = false;

        if (crafter == null) {
            Log.notFound(getClass(), actor, data.crafterId);
        } else {
            dnaToCraft = DnaMap.get(data.dnaToCraftId);

            if (dnaToCraft == null) {
                Log.e(getClass(), actor, "Unable to find DNA with id: " + data.dnaToCraftId);
            } else if (dnaToCraft.level > S.world.worldState.level) {
                Log.e(getClass(), actor, "Cannot craft DNA: " + data.dnaToCraftId + " not enough level " + dnaToCraft.level + " < " + S.world.worldState.level);
            } else {

                // An actor crafting on itself never walks; otherwise init still succeeds out of
                // range and execute keeps approaching.
                if (crafter.id != actor.id && !actor.inActionRange(crafter)) {
                    actor.move(crafter.posX, crafter.posY, true);
                }
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean execute(Entity actor, float dt) {
        boolean result;

        // if we are crafting
        if (crafting) {

            // check the drop action range
            if (actor.inActionRange(dropX, dropY)) {
                // don't allow crafting non-consumed item on invalid location
                if (!craftData.consumeCrafter && !S.pathFinder.isValidLocation(dnaToCraft, dropX, dropY)) {
                    Log.e(getClass(), actor, "Cannot drop " + dnaToCraft.name + ": invalid location");
                    actor.react(Reaction.DENIED, actor.id);
                } else {
                    craft(actor, craftData, dropX, dropY, false);
                }
                // Returning true ends the task whether the drop was denied or crafted; out of
                // range it returns false and waits for the walk started when crafting was
                // approved.
                result = true;
            } else {
                result = false;
            }

        } else if (!crafter.active) {
            result = true;

        } else {

            // in action range
            if (actor.inActionRange(crafter)) {

                // The recipe check happens only once in range, so ingredients are judged where the
                // craft would happen.
                crafting = actor.canCraft(crafter, dnaToCraft, recipe, creditsAvailable, craftData);

                if (crafting) {

                    // Picking crafts immediately beside the actor: each coordinate is offset by
                    // -1..1, e.g. an actor at 10,10 gets a cell from 9..11 on each axis.
                    if (pick) {
                        // pick
                        craft(actor, craftData, actor.posX + MathUtils.random(-1, 1), actor.posY + MathUtils.random(-1, 1), true);

                        // done, remove the task
                        result = true;

                    } else {
                        // drop range
                        if (!actor.inActionRange(dropX, dropY)) {
                            actor.move(dropX, dropY, true);
                        }
                        result = false;
                    }
                } else {

                    // signal inability to craft
                    final Act responseAct = new Act();
                    responseAct.id = actor.id;
                    responseAct.action = 23;
                    responseAct.targetId = crafter.id;

                    // send
                    S.sessions.getByPlayerId(actor.id).messenger.send(21, responseAct);
                    result = true;
                }

                // out of action range
            } else {

                // move towards the target if possible
                if (crafter.dna.speed > 0) {
                    actor.move(crafter.posX, crafter.posY, true);
                }
                result = false;
            }

        }

        return result;
    }

    @Override
    public void stop(Entity actor) {
        // An approved craft that never reached its drop cell is completed next to the actor and
        // dropped there (pick is false).
        if (crafting) {
            craft(actor, craftData, actor.posX + MathUtils.random(-1, 1), actor.posY + MathUtils.random(-1, 1), false);
            crafting = false;
        }
    }

    /**
     * A consumed crafter is crafted once whatever amount says. Otherwise each item rechecks
     * canCraft with the remaining budget: with 10 credits and 4 per item, the checks receive 10, 6
     * and then 2. crafted keeps the last item made, and creditConsumed sums the credit of every
     * item.
     */
    private void craft(final Entity actor, final CraftData craftData, int x, int y, boolean pick) {
        Entity crafted = null;
        int creditConsumed = 0;

        Ge.log.v(actor + " is crafting " + amount + " items");
        lastSlot = -1;
        if (craftData.consumeCrafter) {
            // the crafter itself is morphed, so craft only once
            crafted = doCraft(actor, craftData, x, y, pick);
            creditConsumed = craftData.creditToConsume;
        } else {
            for (int i = 0; i < amount; i++) {
                // verify canCraft again before each item
                if (actor.canCraft(crafter, dnaToCraft, recipe, creditsAvailable - creditConsumed, craftData)) {
                    crafted = doCraft(actor, craftData, x, y, pick);
                    creditConsumed += craftData.creditToConsume;
                }
            }
        }

        // Still null only if every recheck failed, so nothing is broadcast and no credit is sent.
        if (crafted == null) {
            Ge.log.e(actor + " was unable to craft " + amount + " items");
        } else {
            crafter.requestBroadcastStates = true;
            crafter.requestBroadcastContainer = true;

            // auto equip item
            if ((dnaToCraft.equip & EquipSlot.RIGHT_HAND) == EquipSlot.RIGHT_HAND && actor.canEquip(crafted, EquipSlot.RIGHT_HAND)) {
                // automatically equip it
                actor.equip(crafted, EquipSlot.RIGHT_HAND);
                actor.react(Reaction.EQUIP, actor.id);
            }

            actor.requestBroadcastContainer = true;
            actor.requestBroadcastStates = true;
            actor.requestUpdateInventory = true;
            actor.react(Reaction.CRAFTED, crafter.id);
            actor.requestBroadcastCraftReaction = crafted;

            // Recipes are resent after every successful batch, because the consumed ingredients
            // can change which recipes the crafter offers.
            actor.sendRecipes(crafter.id);

            // The credit of every item made is sent negated, once per batch, against the last item
            // crafted.
            if (creditConsumed > 0) {
                Ge.log.v("Consume credit: " + creditConsumed);
                final Credit credit = new Credit();
                // E.g. three items at 4 credits each send an amount of -12.
                credit.amount = -creditConsumed;
                credit.targetId = crafted.id;
                S.sessions.getByPlayerId(actor.id).messenger.send(31, credit);
            }
        }
    }

    /**
     * Produces one item. Either the crafter morphs into the new DNA and is returned itself, or a
     * new entity is created at x,y. In both cases every entity in entitiesToConsume is taken from
     * the actor's inventory and removed from the world.
     */
    private Entity doCraft(final Entity actor, final CraftData craftData, int x, int y, boolean pick) {
        Entity crafted;

        // morph crafter into item
        if (craftData.consumeCrafter) {
            crafter.morph(dnaToCraft);
            crafted = crafter;

            Ge.log.v("Crafted: " + dnaToCraft.name + " (morphed)");

            // consume all
            for (Entity consumed : craftData.entitiesToConsume) {
                Ge.log.v(actor + " craft: " + dnaToCraft.name + ", consumed " + consumed.id + " " + consumed.dna.name);
                actor.removeFromInventory(consumed);
                consumed.remove();
            }
        } else {
            // create and consume ingredients
            crafted = S.world.entities.create(dnaToCraft, x, y);

            // consume all
            for (Entity consumed : craftData.entitiesToConsume) {
                Ge.log.v(actor + " craft: " + dnaToCraft.name + ", consumed " + consumed.id + " " + consumed.dna.name);
                actor.removeFromInventory(consumed);
                consumed.remove();
            }

            // pick or drop
            if (!pick || actor.pick(crafted, lastSlot)) {
                if (pick) {
                    Ge.log.v(actor + " crafted and picked: " + dnaToCraft.name + " with id: " + crafted.id);
                    // Remembers the slot the pick used so the next item of the batch is offered
                    // the same slot.
                    lastSlot = crafted.pickState.slot;
                } else {
                    // use the lastly applied rotation as rotation for the new
                    // entity
                    crafted.positionState.rotation = actor.lastAppliedRotation;
                    Ge.log.v(actor + " crafted: " + crafted + " @ " + x + ":" + y);
                }
            } else {
                // drop it if cannot pick it up
                actor.drop(crafted, x, y);
                Ge.log.v(actor + " crafted but cannot pick: " + dnaToCraft.name + " with id: " + crafted.id);
            }
        }

        // Set on both paths, so a morphed crafter and a new entity both get their state broadcast.
        crafted.requestBroadcastStates = true;

        return crafted;
    }

    /**
     * Inner, non-static class: each instance belongs to a CraftTask and carries the outcome of the
     * latest canCraft call.
     */
    public class CraftData {
        public boolean consumeCrafter;
        public int creditToConsume;
        public HashSet<Entity> entitiesToConsume = new HashSet<>();
    }
}
