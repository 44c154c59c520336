/*
 * Base of the HUD actions: execute(Entity) calls prepare, which subclasses override to pick an
 * icon before storing the target, then runs the subclass execute that sends a message. listActions
 * builds at most four actions for a target. On the player it offers only extraction; on anything
 * else it lists fixed HUD actions chosen by the target's action bits, followed by modify
 * suggestions drawn from the player's container. send fills the shared act and sends it under
 * M.ACT.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Extract;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.Group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class PlayerAction {
    /**
     * Keyed by DNA and insertion-ordered, so each DNA yields at most one suggestion and
     * suggestions keep the order they were first added; it is static and cleared at the start of
     * each non-player listing.
     */
    private static Map<Dna, PlayerAction> suggestedActions = new LinkedHashMap<>();

    /**
     * CraftAction and ModifyAction set this to true.
     */
    public boolean isItem;
    protected Entity target;
    /**
     * One Act reused by send; each call overwrites all three fields before sending.
     */
    protected Act act = new Act();

    protected void send(int action, int targetId) {
        act.id = C.playerId;
        act.action = (byte) action;
        act.targetId = targetId;

        C.messenger.send(M.ACT, act);
    }

    public void prepare(Entity target) {
        this.target = target;
    }

    /**
     * Final so prepare always runs before execute, since subclass execute methods read the target
     * that prepare stores.
     */
    public final void execute(Entity target) {
        prepare(target);

        execute();
    }

    public abstract void execute();

    /**
     * Retrieve a list of available actions based on the target entity.
     * */
    public static List<PlayerAction> listActions(Entity target) {
        ArrayList<PlayerAction> tempActions = new ArrayList<>();

        // Check if the target is player.
        if (target == C.player) {
            // Is Player equipped with an extractable entity?
            if (target.equipped != null) {
                Entity equipped = target.equipped;
                if (equipped != null) {
                    // Extraction is offered only when the equipped item's DNA has an extract
                    // entry; otherwise the list for the player is empty.
                    Extract extract = equipped.dnaState.dna.extract;
                    if (extract != null) {
                        tempActions.add(Hud.EXTRACT);
                    }
                }
            }
        }

        // If target is not player.
        else {
            int actions = target.dnaState.dna.actions;

            suggestedActions.clear();

            Entity suggestedModifier = null;
            Entity suggestedCastModifier = null;
            Entity suggestedEquippedModifier = null;
            // Item suggestions are skipped when the player has no container, when the target is
            // the player, or when the target has Action.CONSUME.
            ArrayList<Entity> container = C.player.getContainer();

            if (container != null && target.id != C.playerId && !Action.match(target.dnaState.dna.actions, Action.CONSUME)) {
                int size = container.size();
                for (int i = 0; i < size; i++) {
                    Entity item = container.get(i);
                    Dna dna = item.dnaState.dna;
                    // Only equippable items (equip not 0) whose modify group matches the target's
                    // group are considered.
                    if (Group.match(dna.modify, target.dnaState.dna.group) && (dna.equip != 0)) {
                        // When several qualifying items are equipped, the last one in container
                        // order wins.
                        if (item.pickState.isEquipped()) {
                            suggestedEquippedModifier = item;
                        }

                        // Negative modifyHealth damages, and lower is stronger: -5 replaces a held
                        // -3 because -3 > -5.
                        if (dna.modifyHealth < 0) {
                            if (dna.cast != null) {
                                // The first cast item is taken outright; a later one must be
                                // stronger and must either spawn its cast or have a nonzero
                                // containerAmount. A held -3 therefore stays against a -5 with
                                // containerAmount 0 and cast.spawn false.
                                if (
                                        (suggestedCastModifier == null || suggestedCastModifier.dnaState.dna.modifyHealth > dna.modifyHealth) &&
                                (suggestedCastModifier == null || dna.cast.spawn || item.containerAmount != 0)) {
                                    suggestedCastModifier = item;
                                }
                            } else if (suggestedModifier == null || suggestedModifier.dnaState.dna.modifyHealth > dna.modifyHealth) {
                                suggestedModifier = item;
                            }
                        } else if (dna.modifyHealth > 0) {
                            // Healing items are suggested only when the target is below max
                            // health, and they are put straight into the map, ahead of every
                            // damaging suggestion.
                            if (target.lifeState.health < target.dnaState.dna.maxHealth) {
                                suggestedActions.put(dna, new ModifyAction(item));
                            }
                        }
                    }
                }
            }

            // Fixed actions are added before any suggestion, so the cap of four trims suggestions
            // first.
            if ((actions & Action.PICK) == Action.PICK) {
                tempActions.add(Hud.PICK);
            }

            if ((actions & Action.VIEW) == Action.VIEW) {
                tempActions.add(Hud.VIEW);
            }

            // Recipes are not offered for targets whose controller is a PlayerEntityController.
            if (((actions & Action.CRAFT) == Action.CRAFT) && !(target.controller instanceof PlayerEntityController)) {
                tempActions.add(Hud.RECIPES);
            }

            if (target.dnaState.dna.equip > 0) {
                tempActions.add(Hud.EQUIP_RIGHT_HAND);
            }

            if ((actions & Action.SWITCH) == Action.SWITCH) {
                tempActions.add(Hud.SWITCH);
            }

            if ((actions & Action.ROTATE) == Action.ROTATE) {
                tempActions.add(Hud.ROTATE);
            }

            if ((actions & Action.LABEL) == Action.LABEL) {
                tempActions.add(Hud.LABEL);
            }

            // Strongest damaging modifier.
            if (suggestedModifier != null) {
                PlayerAction action = suggestedActions.get(suggestedModifier.dnaState.dna);
                if (action == null) {
                    suggestedActions.put(suggestedModifier.dnaState.dna, new ModifyAction(suggestedModifier));
                }
            }

            // Strongest casting modifier on top of existing suggestions.
            if (suggestedCastModifier != null) {
                PlayerAction action = suggestedActions.get(suggestedCastModifier.dnaState.dna);
                if (action == null) {
                    suggestedActions.put(suggestedCastModifier.dnaState.dna, new ModifyAction(suggestedCastModifier));
                }
            }

            // Players equipped modifier on top of existing suggestions.
            if (suggestedEquippedModifier != null) {
                // The get check keeps one entry per DNA, so an equipped item whose DNA is already
                // suggested adds nothing new.
                PlayerAction action = suggestedActions.get(suggestedEquippedModifier.dnaState.dna);
                if (action == null) {
                    suggestedActions.put(suggestedEquippedModifier.dnaState.dna, new ModifyAction(suggestedEquippedModifier));
                }
            }

            if (Group.match(C.player.dnaState.dna.modify, target.dnaState.dna.group) && target.id != C.playerId) {
                // The bare-handed player modify goes in last, so it is the first suggestion the
                // cap drops.
                suggestedActions.put(C.player.dna, new ModifyAction(C.player));
            }

            // Order: healing items in container order, strongest damage, strongest cast, equipped
            // item, then bare hands.
            tempActions.addAll(suggestedActions.values());
        }

        // Trims from the end: PICK, VIEW and EQUIP_RIGHT_HAND plus two suggestions keep only the
        // first suggestion.
        while (tempActions.size() > 4) {
            tempActions.remove(tempActions.size() - 1);
        }

        return tempActions;
    }

    public boolean isSame(PlayerAction action) {
        if (action == null) {
            return false;
        }

        // Compares the exact runtime class and ignores the target; subclasses such as ModifyAction
        // add stricter checks.
        return action.getClass().equals(this.getClass());
    }

    public abstract Drawable getIcon();
}
