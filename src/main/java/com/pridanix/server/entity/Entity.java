/*
 * Simulates one server-side world object per instance: a creature, player character, item,
 * container or projectile, driven by its current Dna. Other code and this class's own methods
 * mostly set request flags, and the per-frame update consumes them: it handles pending death and
 * removal, then position and broadcasts, then movement along a path or a cast trajectory, then
 * tasks or AI, and finally health, stamina and speed modifiers and starvation. A slower evolve
 * tick drives spawning, resource generation, morphing, expiry and the awake state. Inventory
 * methods keep owner, pickState and the Inventory in step and flag both sides for rebroadcast.
 * QUERY and the cast vectors are static and reused by every instance between calls.
 */
package com.pridanix.server.entity;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.inventory.Inventory;
import com.pridanix.core.api.inventory.InventorySlot;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.player.Recipes;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.LifeState;
import com.pridanix.core.api.state.MotionState;
import com.pridanix.core.api.state.PickState;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Node;
import com.pridanix.core.pathfind.Path;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.Constants;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Reaction;
import com.pridanix.server.S;
import com.pridanix.server.session.Session;
import com.pridanix.server.task.CraftTask;
import com.pridanix.server.task.FollowTask;
import com.pridanix.server.task.ModifyTask;
import com.pridanix.server.task.TaskManager;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Messenger;

import java.util.ArrayList;

public class Entity extends AbstractEntity {

    /**
     * Dna of the terrain node under this entity, refreshed by updatePosition when the entity moves
     * or when it is still null.
     */
    public Dna terrainDna;
    /**
     * Active Dna taken from dnaState in applyStates; it is null after init and deactivated, and
     * update logs and stops early while it is null.
     */
    public Dna dna;

    /**
     * Container entity holding this one, set by addToInventory and cleared by removeFromInventory;
     * while it is set, update copies the owner's cell onto this entity.
     */
    public Entity owner;
    public InventorySlot<Entity> slot;
    /**
     * Created in applyStates only when the dna defines a container and set back to null when it
     * does not, so every inventory access must allow for null.
     */
    private Inventory<Entity> inventory;

    /**
     * Set on a thrown item by cast(); while castTarget is non-null, update runs handleCastMovement
     * instead of normal movement and AI.
     */
    private Entity castSource, castTarget;
    /**
     * When true the item requests its own death as soon as its cast ends, whether or not it hit.
     */
    private boolean castSpawned;
    /**
     * Speed used by path.move and reported in the motion state while a cast is in flight.
     */
    private float castSpeed;

    /**
     * Created on first use and reused as the message handed to taskManager for evade and follow.
     */
    private Act act;
    /**
     * Created on first use and reused for every attack request passed to taskManager.modify.
     */
    private Modify modify;

    /**
     * Multiplier on dna.intelligence.pathRange that grows by one after each failed findPath and
     * returns to 1 on success; with pathRange 10, the third attempt after two failures searches
     * range 30.
     */
    private int pathFindRangeScale;
    /**
     * Pending effects from accumulateModifier, each clamped to [-100, 100] and moved toward zero
     * once per ACCUMULATED_RATE seconds (speed in steps of SPEED_MODIFIER_FACTOR).
     */
    private int healthModifier, staminaModifier, speedModifier;
    /**
     * Movement factor derived from speedModifier as 1 + speedModifier/100; a speedModifier of -50
     * gives 0.5.
     */
    private float speedMultiplier;

    public boolean walking;
    /**
     * Set when an accumulated effect carries a speed part, so that the end of the current walk
     * triggers a new path request.
     */
    private boolean speedAffected;

    public boolean enemy, connected;

    /**
     * Refreshed on each long AI cycle; it picks the short cycle length and lets AI decisions be
     * skipped when no player can see the entity.
     */
    private boolean isVisibleByPlayers;
    /**
     * Seconds counted toward the next starvation stamina drop; it resets after every
     * STAMINA_DROP_RATE seconds.
     */
    private float lifeTime;

    /**
     * Seconds between two steps of the pending health, stamina and speed modifiers.
     */
    private static final float ACCUMULATED_RATE = 1;
    /**
     * Amount speedModifier moves toward zero on each modifier step.
     */
    private static final int SPEED_MODIFIER_FACTOR = 5;

    /**
     * Per-drop stamina loss for starving player-controlled entities, while STAMINA_DROP_AMOUNT
     * applies to all others, once every STAMINA_DROP_RATE seconds.
     */
    private static final int STAMINA_DROP_PLAYER_AMOUNT = -3;
    private static final int STAMINA_DROP_AMOUNT = -1;
    private static final int STAMINA_DROP_RATE = 60;

    /**
     * Shared by all entities: each AI decision overwrites every field it relies on before calling
     * queryTarget, so no setting carries over from a previous query.
     */
    private static final TargetQuery QUERY = new TargetQuery();

    // update requests
    private boolean requestDeath;
    /**
     * A pending move target, consumed by handleMovement on the next update; requestMoveNear is
     * passed through to findPath.
     */
    private boolean requestMove, requestMoveNear;
    private int requestMoveX, requestMoveY;
    /**
     * Set by sendRecipes and consumed by broadcastRecipes during the next update, together with
     * requestCrafterId.
     */
    private boolean requestSendRecipes;
    private int requestCrafterId;
    /**
     * Set by applyStates when the position state changed, so update re-registers the entity at
     * positionState in the spatial index.
     */
    private boolean requestPositionChanged;

    /**
     * Makes the next inventory() call recount occupied slots into lifeState.container.
     */
    public boolean requestUpdateInventory;
    /**
     * Makes the next update dispose the entity and return straight away.
     */
    public boolean requestRemoval;
    /**
     * Makes broadcastStates send to every session, not only to players that can see the entity.
     */
    public boolean requestForceBroadcastStates;
    /**
     * Makes the next update send lifeState and all contained items to every active session.
     */
    public boolean requestBroadcastContainer;
    public boolean requestBroadcastStates;

    // range, speed, awaking
    public int range2;
    /**
     * Squared dna.actionRange, used by the inActionRange checks.
     */
    public float actionRange2;
    /**
     * awake gates AI decisions and task updates; canReachTarget holds the result of the last
     * findPath and changes the result type of chase queries.
     */
    public boolean awake, canReachTarget;
    /**
     * Countdown to the next long AI cycle, where visibility and decisions are re-evaluated.
     */
    public float longCycleTime;
    /**
     * Countdown to the next task update; shortCycleTimeAccumulated collects the elapsed time
     * handed to that update.
     */
    private float shortCycleTime;
    private float shortCycleTimeAccumulated;

    // respond to network event helper
    private Act responseAct;

    // generic modifier
    public float rateTime;
    /**
     * Seconds since the last modifier step; it resets to zero whenever no effect is pending.
     */
    private float accumulatedModifiersTimer;
    public int lastAppliedRotation;

    /**
     * Marks a player-controlled entity: it runs tasks every frame, is frozen while not connected
     * and loses stamina faster when starving.
     */
    public boolean controlled;
    /**
     * Set in applyStates to a random value from 0 to 58 inclusive each time the dna changes.
     */
    public byte evolveGroup;
    /**
     * When non-null, sendAllStates emits a CRAFT reaction that targets this entity;
     * broadcastStates clears it, so the reaction goes out with one round of state broadcasts.
     */
    public Entity requestBroadcastCraftReaction;
    /**
     * Multiplier on the health and stamina effects this entity receives in modify; init sets it to
     * 1.
     */
    public float modifyFactor;
    /**
     * Counter advanced by evolve; spawn, generate, morph and expire intervals are tested with
     * modulo on it.
     */
    public int tickCount;

    /**
     * Reused LEAVE message sent by deactivated.
     */
    private final Leave leave = new Leave();

    public final TaskManager taskManager = new TaskManager(this);

    /**
     * Resets per-instance state so the object starts clean, stopping any running task and clearing
     * a leftover path.
     */
    @Override
    public void init() {
        dna = null;
        owner = null;
        slot = null;
        inventory = null;
        castTarget = null;
        terrainDna = null;
        healthModifier = 0;
        staminaModifier = 0;
        modifyFactor = 1f;
        speedModifier = 0;
        speedMultiplier = 1f;
        pathFindRangeScale = 1;
        requestBroadcastStates = false;
        requestBroadcastContainer = false;
        requestBroadcastCraftReaction = null;
        requestForceBroadcastStates = false;
        requestUpdateInventory = false;
        requestMove = false;
        requestRemoval = false;
        canReachTarget = true;
        walking = false;
        speedAffected = false;
        enemy = false;
        connected = false;
        requestDeath = false;
        taskManager.stop();
        if(path != null) path.clear();
    }

    @Override
    protected void loading() {
    }

    @Override
    public void activated() {
        requestBroadcastStates = true;
    }

    /**
     * Detaches the entity from its owner, flags its contents for removal, stops tasks and tells
     * all sessions that a non-player entity left.
     */
    @Override
    public void deactivated() {
        // Leaving the owner's inventory first keeps the parent from holding a reference to a
        // deactivated item.
        if(owner != null) {
            owner.removeFromInventory(this);
        }

        // Children are only flagged here; each is disposed in its own next update, and the
        // inventory is cleared so none of them stays linked.
        if(inventory != null) {
            final ArrayList<Entity> container = inventory.items;
            for(int i=0; i<container.size(); i++) {
                container.get(i).requestRemoval = true;
            }
            inventory.clear();
        }

        taskManager.stop();

        // Only non-controlled entities broadcast LEAVE here, with user id 0.
        if(!controlled) {
            leave.charId = id;
            leave.userId = 0;
            S.sessions.broadcast(M.LEAVE, leave);
        }

        dna = null;
    }

    /**
     * Copies derived values out of the base states whose bits are set in modifiedStates.
     */
    @Override
    public void applyStates() {
        // The 0x01 bit carries a new dnaState.dna; group flags, squared ranges and the inventory
        // are recomputed from it.
        if((modifiedStates & 0x01) == 0x01) {
            dna = dnaState.dna;
            enemy = (dna.group & Group.ENEMY) == Group.ENEMY;
            // Example: range 6 gives range2 36 and actionRange 1.5 gives actionRange2 2.25.
            range2 = dna.range * dna.range;
            actionRange2 = dna.actionRange * dna.actionRange;
            evolveGroup = (byte) MathUtils.random(58);
            // An existing inventory is kept when the new dna is still a container, so contents
            // survive the change; a non-container dna drops the inventory reference.
            if(dna.container != null) {
                if(inventory == null) {
                    inventory = new Inventory<Entity>(this);
                }
                requestUpdateInventory = true;
            }
            else {
                inventory = null;
            }

            // A dna change wakes the entity until evolve next recomputes awake.
            awake = true;
        }

        // The 0x04 bit marks a position change that update applies later through updatePosition.
        if((modifiedStates & 0x04) == 0x04) {
            requestPositionChanged = true;
        }
    }

    /**
     * Runs once per frame; the order matters: death first, then removal, then the frozen-player
     * check, pending updates and broadcasts, movement, tasks or AI, modifiers and the health
     * check.
     */
    @Override
    protected void update(float dt) {
        // Death set during the previous frame is handled here: split releases contents and spawns,
        // then a wave entity is healed and its wave stopped, a respawning entity is moved, and
        // anything else is flagged for removal.
        if(requestDeath) {
            requestDeath = false;
            split();
            if(dna.wave > 0) {
                lifeState.health = dna.maxHealth;
                lifeState.stamina = dna.maxStamina;
                setLifeState(lifeState);
                S.logic.stopWave();
            }
            else if(dna.respawn != null) {
                respawn();
            }
            else {
                remove();
            }
        }

        // Checked after the death branch, so an entity removed by death is disposed in the same
        // update; returning prevents any further work on a disposed entity.
        if(requestRemoval) {
            S.world.entities.dispose(id);
            return;
        }

        // A player whose session is not connected keeps its state untouched until it reconnects.
        if(controlled && !connected) {
            // skip update
            return;
        }

        if(requestPositionChanged) {
            updatePosition(positionState.x, positionState.y);
        }

        if(requestBroadcastStates) {
            broadcastStates();
        }

        if(requestBroadcastContainer) {
            broadcastContentItems();
        }

        if(requestSendRecipes) {
            broadcastRecipes();
        }

        if(dna == null) {
            Ge.log.e("dna is null for " + toString());
            return;
        }

        // A cast in flight replaces both normal movement and AI for this frame.
        if(castTarget != null) {
            handleCastMovement(dt);
        }
        else if(dna.speed > 0) {
            // Movement errors are logged and swallowed, so one failing entity does not stop the
            // rest of the update.
            try {
                handleMovement(dt);
            }
            catch(Throwable e) {
                Ge.log.e("Warning! handle movement failed for " + toString(), e);
            }
        }

        // Players run their tasks every frame, contained items follow their owner's cell and run
        // tasks only while equipped, and free non-player entities get AI only when they have
        // speed, starvation, active hours or a cast.
        if(controlled) {
            taskManager.update(dt);
        }
        else if(owner != null) {
            this.posX = owner.posX;
            this.posY = owner.posY;
            if(this.pickState.isEquipped()) {
                taskManager.update(dt);
            }
        }
        else if(castTarget == null) {
            final boolean hasStats = dna.speed > 0 || dna.starve || dna.activeHours != null || dna.cast != null;
            if(hasStats) {
                handleAI(dt);
            }
        }

        // Natural healing scales with stamina: heal 10 at stamina 50 of 100 gives 5 health per
        // step, truncated to an int.
        int healModifier = 0;
        if(dna.heal > 0 && lifeState.health < dna.maxHealth) {
            healModifier = (int) (((float)(dna.heal * lifeState.stamina)) / dna.maxStamina);
        }

        // The timer runs only while an effect is pending; each step after more than one second
        // moves every modifier toward zero before applying health and stamina.
        if(healthModifier != 0 || staminaModifier != 0 || speedModifier != 0 || healModifier != 0) {
            accumulatedModifiersTimer += dt;
            if(accumulatedModifiersTimer > ACCUMULATED_RATE) {
                accumulatedModifiersTimer = 0;

                boolean react = false;
                // The value applied is the one after the step, so an accumulated health effect of
                // -4 applies -3, -2, -1 and 0 on four steps, 6 in total.
                if(healthModifier < 0) {
                    healthModifier++;
                    react = true;
                }
                else if(healthModifier > 0) {
                    healthModifier--;
                    react = true;
                }

                if(staminaModifier < 0) {
                    staminaModifier++;
                    react = true;
                }
                else if(staminaModifier > 0) {
                    staminaModifier--;
                    react = true;
                }

                // Speed moves by 5 per step and is clamped at zero, e.g. -12 becomes -7, -2 and
                // then 0.
                if(speedModifier < 0) {
                    speedModifier += SPEED_MODIFIER_FACTOR;
                    if(speedModifier > 0) {
                        speedModifier = 0;
                    }
                    react = true;
                }
                else if(speedModifier > 0) {
                    speedModifier -= SPEED_MODIFIER_FACTOR;
                    if(speedModifier < 0) {
                        speedModifier = 0;
                    }
                    react = true;
                }

                // The new life state is broadcast only when clamped health or stamina actually
                // changed, and MODIFY is sent only when some modifier stepped.
                if(changeLifeState(healthModifier + healModifier, staminaModifier)) {
                    if(react) {
                        react(Reaction.MODIFY, id);
                    }

                    S.sessions.broadcastIfVisible(this, M.LIFE_STATE, lifeState);
                }

                // Recomputed after the step: a speedModifier of -50 becomes -45 and gives a
                // multiplier of 0.55.
                speedMultiplier = 1.f + (speedModifier / 100.f);
            }
        }
        else {
            // With nothing pending, the timer and the speed multiplier return to neutral.
            accumulatedModifiersTimer = 0;
            speedMultiplier = 1f;
        }

        // damage effects
        if(lifeState.health > 0) {
            // Starvation happens only outside containers: every 60 seconds stamina drops by 1, or
            // by 3 for players, clamped at zero by changeLifeState.
            if (dna.starve && !pickState.isInsideContainer()) {
                lifeTime += dt;
                if (lifeTime > STAMINA_DROP_RATE) {
                    lifeTime = 0;
                    if(changeLifeState(0, controlled ? STAMINA_DROP_PLAYER_AMOUNT : STAMINA_DROP_AMOUNT)) {
                        S.sessions.broadcastIfVisible(this, M.LIFE_STATE, lifeState);
                    }
                }
            }
        } else {
            // At zero health the death is only scheduled; it is processed at the start of the next
            // update, after the owner's rebroadcast request and the DEAD reaction, with walking
            // stopped and the path cleared.
            if(owner != null) {
                owner.requestBroadcastStates = true;
            }
            react(Reaction.DEAD, id);
            this.requestDeath = true;
            walking = false;
            if(path != null) {
                path.clear();
            }
        }
    }

    /**
     * Puts a dead entity back at a location from findSpawnLocation with full health and stamina
     * and an empty container count, and broadcasts the result right away.
     */
    private void respawn() {
        S.world.findSpawnLocation(this, positionState);
        lifeState.health = dna.maxHealth;
        lifeState.stamina = dna.maxStamina;
        lifeState.container = 0;
        setPositionState(positionState);
        setLifeState(lifeState);

        walking = false;
        requestMove = false;

        // stopTasks also stops the tasks of every contained item.
        stopTasks();

        requestBroadcastStates = true;
        requestBroadcastContainer = true;

        updatePosition(positionState.x, positionState.y);

        // inventory() recounts occupied slots into lifeState.container before broadcastStates
        // sends it, because requestUpdateInventory may still be set.
        inventory();
        broadcastStates();

        react(Reaction.RESPAWN, id);

        S.logic.stopWave();
    }

    /**
     * Returns whether the world's spatial index accepted the new cell; returns false when there
     * are no entities yet or when the update throws, in which case the error is logged.
     */
    public boolean updatePosition(int x, int y) {
        boolean updated = false;
        if(S.world.entities == null) {
            return false;
        }

        try {
            updated = S.world.entities.updatePosition(this, x, y);
            // The terrain lookup runs only on an actual move or when no terrain is known, and its
            // id is mirrored into positionState.
            if (updated || this.terrainDna == null) {
                terrainDna = S.pathFinder.getDnaAt(x, y);
                positionState.terrainDna = (short) terrainDna.id;
            }
        }
        catch(Throwable e) {
            Ge.log.e("Failed to update position " + toString(), e);
            updated = false;
        }
        return updated;
    }

    /**
     * Releases an entity's contents and offspring on death.
     */
    private void split() {
        if(inventory != null) {
            // This group bit is the same Group.ENEMY bit that marks enemies in applyStates. Such
            // entities keep each contained item with only about 10% chance.
            final boolean randomize = Group.match(dna.group, Group.ENEMY);
            // Iterates a copy, because drop removes items from inventory.items during the loop.
            final ArrayList<Entity> container = new ArrayList<Entity>(inventory.items);
            for(int i=0; i<container.size(); i++) {
                final Entity item = container.get(i);
                if(randomize && MathUtils.random() > 0.1f) {
                    item.requestRemoval = true;
                }
                else {
                    // Each kept item is dropped on this entity's cell and its states are broadcast
                    // at once; an item that cannot be placed there is removed instead.
                    boolean dropped = drop(item, posX, posY);
                    item.broadcastStates();
                    if(!dropped) {
                        item.requestRemoval = true;
                    }
                }
            }
        }

        // One optional drop, rolled against its abundancy: MathUtils.random(100) yields 0 to 100,
        // so abundancy 30 succeeds on 31 of 101 values; force skips all placement checks.
        if(dna.drop > 0) {
            Dna spawnDna = DnaMap.get(dna.drop);
            if(MathUtils.random(100) <= spawnDna.abundancy) {
                spawn(spawnDna, 0, true);
            }
        }

        // Split data is a flat list of [amount, dnaId] pairs read at odd indices; {2, 7, 1, 9}
        // spawns two of dna 7 and one of dna 9 within the split range, each rolled by abundancy
        // when split.random is set, and nothing is split inside a container.
        if(dna != null && dna.split != null && pickState != null && !pickState.isInsideContainer()) {
            short[] amountsAndDnas = dna.split.amountsAndDnas;
            short range = dna.split.range;
            for(int i=0; i<amountsAndDnas.length; i++) {
                // ignore amounts
                if(i % 2 != 0) {
                    int amount = amountsAndDnas[i - 1];
                    int dnaId = amountsAndDnas[i];
                    final Dna spawnDna = DnaMap.get(dnaId);
                    while(amount > 0) {
                        if(!dna.split.random || MathUtils.random(100) <= spawnDna.abundancy) {
                            spawn(spawnDna, range, true);
                        }
                        amount--;
                    }
                }
            }
        }
    }

    /**
     * Broadcasts a reaction with this entity as the source to sessions that can see it, reusing
     * one Act object.
     */
    public void react(byte reaction, int targetId) {
        if(responseAct == null) {
            responseAct = new Act();
        }

        responseAct.id = id;
        responseAct.action = reaction;
        responseAct.targetId = targetId;

        S.sessions.broadcastIfVisible(this, M.ACT, responseAct);
    }

    /**
     * Keeps rotation inside 0..359 for angles within one turn: positive turns wrap by modulo (350
     * + 20 gives 10) and a negative result gets one +360 correction (10 - 30 gives 340).
     */
    public void rotate(int angle) {
        if(angle > 0) {
            positionState.rotation = (positionState.rotation + angle) % 360;
        }
        else {
            positionState.rotation += angle;
            if(positionState.rotation < 0) {
                positionState.rotation = positionState.rotation+360;
            }
        }

        Ge.log.v(toString() + " rotated to " + positionState.rotation);
        S.sessions.broadcastIfVisible(this, M.POSITION_STATE, positionState);
    }

    /**
     * A switchTo of 0 means there is nothing to switch to; otherwise the entity morphs and
     * schedules a state broadcast.
     */
    public void switchDna() {
        if(dna.switchTo > 0) {
            Dna newDna = DnaMap.get(dna.switchTo);
            Ge.log.s(dna.name + " switching to " + newDna.name);
            morph(newDna);
            this.requestBroadcastStates = true;
        }
    }

    /**
     * Turns this entity into newDna in place, keeping its health and stamina ratios, character
     * state and container placement.
     */
    public void morph(Dna newDna) {
        // The entity's density is taken off the path finder first and registered again at the end;
        // the early exits below remove the entity without registering it again.
        S.pathFinder.removeDensity(this);

        // A contained entity that morphs into something unpickable, lacking Action.PICK, is removed
        // instead.
        if(pickState.isInsideContainer() && !Action.match(newDna.actions, Action.PICK)) {
            Ge.log.v(toString() + " morphing inside a container, but cannot be picked");
            remove();
            return;
        }

        // check if a new entity can be placed at this position (keeps track of density!)
        if(!S.pathFinder.isValidLocation(newDna, posX, posY)) {
            // check if agent is standing on the node and can move still
            Node node = S.pathFinder.nodes[posY][posX];
            if(!node.isCollider(this)) {
                Ge.log.v(toString() + " tried to morph to " + newDna.name + " at an invalid location: " + posX + ":" + posY + " " + node.dna.name + " density=" + node.dna.density + " surface=" + node.dna.surface + " mobility=" + newDna.mobility);
                remove();
                return;
            }
        }

        // remember previous states before morphing into new dna
        final Dna oldDna = dna;
        final CharState oldCharState = charState;
        final LifeState oldLifeState = lifeState;
        final PickState oldPickState = pickState;

        // drop items if old dna is a container when morphing
        if(newDna.container == null && dna.container != null) {
            final ArrayList<Entity> container = new ArrayList<Entity>(getContainer());
            if(container != null) {
                for(Entity child : container) {
                    final int x = posX + MathUtils.random(-1, 1);
                    final int y = posY + MathUtils.random(-1, 1);
                    if(!drop(child, x, y)) {
                        child.requestRemoval = true;
                    }
                }
                container.clear();
            }
        }

        // calculate previous dna healthpoints and staminapoints ratio
        final float health = (float) oldLifeState.health / oldDna.maxHealth;
        final float stamina = (float) oldLifeState.stamina / oldDna.maxStamina;

        // reset with new dna
        reset(newDna, posX, posY, positionState.rotation, newDna.maxHealth, newDna.maxStamina);

        // apply ratio from old dna
        dna = newDna;
        this.lifeState.health = (short) (newDna.maxHealth * health);
        this.lifeState.stamina = (short) (newDna.maxStamina * stamina);
        // The clamps cover ratios above 1, when old values exceeded the old maximums.
        if(this.lifeState.health > newDna.maxHealth) {
            this.lifeState.health = newDna.maxHealth;
        }
        if(this.lifeState.stamina > newDna.maxStamina) {
            this.lifeState.stamina = newDna.maxStamina;
        }
        setLifeState(lifeState);

        // restore previous charState
        if(oldCharState != null) {
            charState = oldCharState;
            setCharState(charState);
        }

        // restore previous pickState
        if(oldPickState.isInsideContainer()) {
            Entity parent = S.entity(oldPickState.parentId);
            setPickState(oldPickState);
            if(pickState.isEquipped() && !parent.canEquip(this, pickState.equipped)) {
                parent.strip(this, -1);
            }
        }

        // Any pending move is dropped and applyStates refreshes the values derived from the new
        // states.
        requestMove = false;
        requestBroadcastStates = true;
        applyStates();

        // register density at the current position
        S.pathFinder.updateDensity(this, posX, posY);

        // A wave dna starts its wave as soon as the morph completes.
        if(dna.wave > 0) {
            S.logic.startWave(this);
        }
    }

    /**
     * Sends lifeState and every contained item's full states to every active session, without any
     * visibility check.
     */
    public void broadcastContentItems() {
        requestBroadcastContainer = false;

        final ArrayList<Entity> container = getContainer();

        for(int s=0; s<S.sessions.active.length; s++) {
            final Session session = S.sessions.active[s];
            if(session != null) {
                session.messenger.send(M.LIFE_STATE, lifeState);

                // send inventory
                if(container != null) {
                    final int count = container.size();
                    for (int i = 0; i < count; i++) {
                        final Entity child = container.get(i);
                        child.sendAllStates(session.messenger);
                    }
                    Ge.log.v(toString() + " sent " + container.size() + " items: broadcastContentItems()");
                }
            }
        }
    }

    /**
     * Adds a timed effect that update spends gradually; each total is clamped, so 80 plus 50
     * health becomes 100.
     */
    private void accumulateModifier(int health, int stamina, int speed) {
        this.healthModifier += health;
        this.staminaModifier += stamina;
        this.speedModifier += speed;

        if(healthModifier < -100) healthModifier = -100;
        else if(healthModifier > 100) healthModifier = 100;
        if(staminaModifier < -100) staminaModifier = -100;
        else if(staminaModifier > 100) staminaModifier = 100;
        if(speedModifier < -100) speedModifier = -100;
        else if(speedModifier > 100) speedModifier = 100;

        if(speed != 0) {
            speedAffected = true;
        }
    }

    /**
     * Applies deltas clamped to [0, max] and returns true only when a value really changed; adding
     * 5 health at full health returns false.
     */
    private boolean changeLifeState(int health, int stamina) {
        boolean changed = false;

        if(health != 0 || stamina != 0) {
            final int oldHealth = lifeState.health;
            final int oldStamina = lifeState.stamina;

            lifeState.health += health;
            lifeState.stamina += stamina;

            if(lifeState.health > dna.maxHealth) { lifeState.health = dna.maxHealth; }
            else if(lifeState.health < 0) { lifeState.health = 0; }

            if(lifeState.stamina > dna.maxStamina) { lifeState.stamina = dna.maxStamina; }
            else if(lifeState.stamina < 0) { lifeState.stamina = 0; }

            if(oldHealth != lifeState.health || oldStamina != lifeState.stamina) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Applies modifier's effect, scaled by this attacker's stamina, to target and optionally to
     * everything in the modifier's area; modifier is a weapon or the attacker itself.
     */
    public boolean modify(Entity target, Entity modifier) {
        boolean modified = false;

        Ge.log.v(toString() + " modify " +target + " modifier.dna.modifyHealth=" + (int) modifier.dna.modifyHealth);

        // An equippable modifier has no effect unless it is currently equipped.
        if(modifier.dna.equip != 0 && modifier.pickState.equipped == 0) {
            Ge.log.v(toString() + " cannot modify " + target + " with " + modifier + " because it's not equipped");
            return false;
        }

        // Attacker stamina scales the hit: twice the stamina ratio capped at 1, with 0.1 at zero
        // stamina; 30 of 100 gives 0.6 and 60 of 100 gives 1.
        float stamina = 2f * ((float)lifeState.stamina / dna.maxStamina);
        if(stamina > 1) stamina = 1;
        else if(stamina <= 0) stamina = 0.1f;

        // Example: modifyHealth -20 with factor 0.6, random 1.02 and modifyFactor 1 gives
        // round(-12.24), which is -12.
        final int modifyHealth = MathUtils.round(modifier.dna.modifyHealth * stamina * MathUtils.random(1f, 1.05f) * target.modifyFactor);
        final int modifyStamina = MathUtils.round(modifier.dna.modifyStamina * stamina * MathUtils.random(1f, 1.05f) * target.modifyFactor);

        // Area effect: every entity in modifyRange matching the modify groups, except attacker,
        // modifier and target, is woken and receives the same amounts, either as timed effects or
        // at once.
        if(modifier.dna.modifyRange > 0) {
            final EntityArray inRange = S.world.entities.queryTargetsInRange(this, modifier.dna.modifyRange, modifier.dna.modify, 0);
            for(int i=0; i<inRange.count; i++) {
                final Entity entity = inRange.items[i];
                if(entity != this && entity != modifier && entity != target) {
                    entity.awake = true;
                    if(modifier.dna.modifyAccumulate) {
                        modifier.react(Reaction.HIT, entity.id);
                        entity.accumulateModifier(modifyHealth, modifyStamina, modifier.dna.modifySpeed);
                    } else if (entity.changeLifeState(modifyHealth, modifyStamina)) {
                        modifier.react(Reaction.HIT, entity.id);
                    }
                    Ge.log.v(toString() + " modified " + entity + " with " + modifier + " explosion");
                }
            }
        }

        // modifier equipped by player and weapon has equipped flag, reduce it's health
        if(controlled && (modifier.pickState.equipped != 0)) {
            modifier.lifeState.health--;
            if(modifier.lifeState.health <= 0) {
                modifier.lifeState.health = 0;
                drop(modifier, posX, posY);
            }
            modifier.setLifeState(modifier.lifeState);
            S.sessions.getByPlayerId(id).messenger.send(M.LIFE_STATE, modifier.lifeState);
        }

        // Timed effects count as a successful modification even though health changes only on
        // later update steps.
        target.awake = true;
        if(modifier.dna.modifyAccumulate) {
            modified = true;
            target.accumulateModifier(modifyHealth, modifyStamina, modifier.dna.modifySpeed);
        }
        else {
            modified = target.changeLifeState(modifyHealth, modifyStamina);
        }

        return modified;
    }

    /**
     * Runs two timers: a long cycle of 2 to 7 seconds (10 during a ModifyTask) for visibility and
     * decisions, and a short cycle that feeds the accumulated time into taskManager.
     */
    private void handleAI(float dt) {
        longCycleTime -= dt;
        if(longCycleTime < 0) {
            isVisibleByPlayers = dna.cast != null || S.sessions.isVisible(this);
            // During an attack the next decision is 10 seconds away and decisions run even with no
            // player watching.
            if(taskManager.currentTask() instanceof ModifyTask) {
                longCycleTime = 10f;
            }
            else {
                longCycleTime = MathUtils.random(2f, 7f);

                // early break if no players are near, don't make AI decisions
                if(!isVisibleByPlayers) {
                    return;
                }
            }

            if(awake) { // only if agent is awake
                handleAIDecisions();
            }

        }
        shortCycleTime -= dt;
        shortCycleTimeAccumulated += dt;
        if(shortCycleTime < 0) {
            // Tasks update every half second when watched and every 5 seconds otherwise.
            shortCycleTime = isVisibleByPlayers ? 0.5f : 5f;

            if(awake) {
                taskManager.update(shortCycleTimeAccumulated);
            }
            else {
                // A sleeping entity stops its own tasks and those of its contained items.
                stopTasks();
            }
            shortCycleTimeAccumulated = 0;
        }
    }

    private static Vector2 castStart = new Vector2();
    private static Vector2 castEnd = new Vector2();
    private static Vector2 colliderCenter = new Vector2();
    /**
     * Builds a straight path from the cast item to its target and broadcasts it to all sessions at
     * castSpeed.
     */
    private void calculateCastMovement() {
        if(path == null) {path = new Path(posX, posY); }

        castStart.set(posX, posY);
        castEnd.set(castTarget.posX, castTarget.posY);

        // A ground cast, with fly 0, may hit something earlier: among nearby active, uncontained
        // entities whose group the cast can modify, other than the item and its source, the
        // nearest one whose 0.5-radius circle crosses the flight segment becomes the new target.
        if(dnaState.dna.fly == 0) {
            final EntityArray near = S.world.entities.queryNear(this, dnaState.dna.actionRange);
            Entity collider = null;
            float distance = Float.MAX_VALUE;
            for (int i = 0; i < near.count; i++) {
                final Entity entity = near.items[i];
                if (entity.id != id && castSource.id != entity.id && entity.dna != null && entity.isActive() && !entity.pickState.isInsideContainer()) {
                    if (entity.dna.group != 0 && Group.match(dnaState.dna.modify, entity.dna.group) && entity.id != id) {
                        colliderCenter.set(entity.posX, entity.posY);
                        float dst2 = dst2(entity);
                        if (dst2 < distance) {
                            // intersectSegmentCircle expects a squared radius, so 0.5 * 0.5 means
                            // a radius of half a cell.
                            if (Intersector.intersectSegmentCircle(castStart, castEnd, colliderCenter, 0.5f * 0.5f)) {
                                distance = dst2;
                                collider = entity;
                            }
                        }
                    }
                }
            }

            if (collider != null) {
                castTarget = collider;
            }
        }

        final Node node = S.pathFinder.nodes[posY][posX];

        // A single step from the current node to the target cell.
        path.begin();
        path.step(castTarget.posX, castTarget.posY, node.dna, node);
        path.end(posX, posY, node.dna, node);

        walking = true;

        final MotionState motionState = new MotionState(id);
        motionState.dnaId = dnaState.dna.id;
        motionState.speed = castSpeed;
        path.toMotionState(motionState);

        S.sessions.broadcast(M.MOTION_STATE, motionState);
    }

    /**
     * Chooses one action per long cycle in priority order: attack in place for stationary
     * entities, evade, chase, follow, then a random wander.
     */
    private void handleAIDecisions() {
        // Entities with zero speed only attack targets in range with their best modifier and never
        // move.
        if(dna.speed == 0) {
            if (dna.chase > 0) {
                QUERY.groups = dna.chase;
                QUERY.excludeGroups = dna.follow;
                QUERY.useGreaterRange = false;
                QUERY.useTerrain = false;
                QUERY.useRange = true;
                QUERY.resultType = 0;

                final Entity target = S.world.entities.queryTarget(this, QUERY);
                if (target != null) {
                    if (modify == null) {
                        modify = new Modify();
                    }

                    modify.id = id;
                    modify.targetId = target.id;
                    // getModifier picks the first equipped item that can affect the target's
                    // group, or the entity itself.
                    modify.modifierId = getModifier(target).id;
                    taskManager.modify(modify);
                }
            }
            return; // never move if dna.speed == 0
        }

        // find if any proximity group entities are near, run away!
        if(dna.evade > 0) {
            QUERY.groups = dna.evade;
            QUERY.excludeGroups = 0;
            QUERY.useGreaterRange = true;
            QUERY.useTerrain = false;
            QUERY.useRange = true;
            QUERY.resultType = 1;

            final Entity target = S.world.entities.queryTarget(this, QUERY);
            if(target != null) {
                if(act == null) {
                    act = new Act();
                }

                act.id = id;
                act.targetId = target.id;
                act.action = Action.EVADE;
                taskManager.evade(act);
                return;
            }
        }

        // [chase] starving entities only chase while not fully fed and healthy
        boolean canChase = false;
        if(dna.chase > 0) {
            if (dna.starve) {
                // A starving hunter stops chasing only when stamina is at least 95% and health is
                // full; 96 of 100 stamina at full health means no chase.
                final float stamina = (float)(lifeState.stamina * 100) / dna.maxStamina;
                final float health = (float)(lifeState.health * 100) / dna.maxHealth;
                if(stamina < 95 || health < 100) {
                    canChase = true;
                }
            }
            else {
                canChase = true;
            }

            // [find prey]
            if (canChase) {
                QUERY.groups = dna.chase;
                QUERY.excludeGroups = dna.follow;
                QUERY.useGreaterRange = false;
                QUERY.useTerrain = true;
                // With targeting 1 the query ignores range, and a failed path on the last move
                // switches resultType from 2 to 0.
                if(dna.intelligence.targeting == 1) {
                    QUERY.useRange = false;
                    QUERY.resultType = canReachTarget ? (byte) 2 : (byte) 0;
                }
                else {
                    QUERY.useRange = true;
                    QUERY.resultType = 0;
                }

                final Entity target = S.world.entities.queryTarget(this, QUERY);
                if (target != null) {
                    if (modify == null) {
                        modify = new Modify();
                    }

                    modify.id = id;
                    modify.targetId = target.id;
                    modify.modifierId = getModifier(target).id;
                    taskManager.modify(modify);
                    return;
                }
            }
        }

        // Following does not restart while a FollowTask runs, and starts only when the target is
        // farther than half of dna.range, an integer division, so range 5 gives 2.
        if(dna.follow > 0) {
            if(taskManager.currentTask() instanceof FollowTask) {
                return;
            }

            QUERY.groups = dna.follow;
            QUERY.excludeGroups = 0;
            QUERY.useGreaterRange = false;
            QUERY.useTerrain = true;
            QUERY.useRange = false;
            QUERY.resultType = 0;

            final Entity target = S.world.entities.queryTarget(this, QUERY);
            if(target != null && target.dst(this) > (dna.range / 2)) {
                if(act == null) {
                    act = new Act();
                }

                act.id = id;
                act.targetId = target.id;
                act.action = Action.FOLLOW;
                taskManager.follow(act);
                return;
            }
        }

        // [wander]
        if(MathUtils.randomBoolean()) {
            int wanderRange = 1;
            if(dna.fly > 0) {
                wanderRange = dna.fly;
            }

            if(S.pathFinder.findDirectPath(this, posX, posY, posX + MathUtils.random(-wanderRange, wanderRange), posY + MathUtils.random(-wanderRange, wanderRange))) {
                walking = path != null && path.count > 1;
                if(walking) {
                    final MotionState motionState = new MotionState(id);
                    motionState.dnaId = dnaState.dna.id;
                    path.toMotionState(motionState);

                    S.sessions.broadcastIfVisible(this, M.MOTION_STATE, motionState);
                }
            }
            // else - cannot travel to target
        }
    }

    /**
     * Turns a pending move request into a path, then advances the entity along it and keeps the
     * spatial index and clients in step.
     */
    private void handleMovement(float dt) {
        if(requestMove) {
            requestMove = false;
            // Flyers take a direct path; walkers use findPath with the scaled range, and a failure
            // widens the next search.
            if(dna.fly > 0) {
                S.pathFinder.findDirectPath(this, posX, posY, requestMoveX, requestMoveY);
            }
            else {
                int pathRange = dna.intelligence.pathRange * pathFindRangeScale;
                canReachTarget = S.pathFinder.findPath(this, posX, posY, requestMoveX, requestMoveY, pathRange, dna.intelligence.pathMode == 1, requestMoveNear);
                if(!canReachTarget) {
                    pathFindRangeScale++;
                }
                else {
                    pathFindRangeScale = 1;
                }

                // Players learn through a STUCK reaction that their destination could not be
                // reached.
                if(controlled && !canReachTarget) {
                    react(Reaction.STUCK, id);
                }
            }

            walking = path != null && path.count > 1;
            if(walking) {
                MotionState motionState = new MotionState(id);
                motionState.dnaId = dna.id;

                path.speed = dna.speed;
                path.toMotionState(motionState);

                S.sessions.broadcastIfVisible(this, M.MOTION_STATE, motionState);
            }
        }

        // Effective speed is dna.speed times the multiplier, halved at zero stamina, with a floor
        // of 0.01; speed 4 at multiplier 0.55 and zero stamina gives 1.1.
        if(walking) {
            float speed = dna.speed * speedMultiplier;
            if(lifeState.stamina == 0) {
                speed *= 0.5;
            }
            if(speed <= 0) { speed = 0.01f; }

            walking = path.move(path.x, path.y, speed, dt, dna.fly > 0);
            // When the walk ends and the path's density changed or a speed effect arrived, the
            // same requestMoveX/Y is requested again and the stopped motion state is broadcast.
            if(!walking && (path.densityChanged || speedAffected)) {
                speedAffected = false;
                requestMove = true;
                MotionState motionState = new MotionState(id);
                path.toMotionState(motionState);
                S.sessions.broadcastIfVisible(this, M.MOTION_STATE, motionState);
            }

            // The fractional path position is rounded to a cell; positionState follows only when
            // the spatial index accepts the cell, and is broadcast only when the path reports
            // movement.
            int x = MathUtils.round(path.x);
            int y = MathUtils.round(path.y);
            if(updatePosition(x, y)) {
                positionState.x = x;
                positionState.y = y;
                if(path.movementDetected) {
                    S.sessions.broadcastIfVisible(this, M.POSITION_STATE, positionState);
                }
            }
        }
    }

    /**
     * Flies a cast item toward castTarget and resolves the hit once the target is in action range.
     */
    private void handleCastMovement(float dt) {
        // The hit resolves only against a target that is active, not dying and not pending
        // removal.
        if(castTarget.active && !castTarget.requestDeath && !castTarget.requestRemoval && inActionRange(castTarget)) {

            if(modify(castTarget, this)) {
                S.sessions.broadcastIfVisible(castTarget, M.LIFE_STATE, castTarget.lifeState);
                react(Reaction.ATTACK, castTarget.id);
                castTarget.react(Reaction.HIT, this.id);
            }

            // A target whose modify groups match the cast's group strikes back at the cast item.
            if(Group.match(castTarget.dna.modify, dna.group)) {
                if(castTarget.modify(this, castTarget)) {
                    S.sessions.broadcastIfVisible(this, M.LIFE_STATE, lifeState);
                }
            }

            // Clearing castTarget ends the cast, so the next update goes back to normal movement
            // and AI.
            castTarget = null;
            if(castSpawned) {
                requestDeath = true;
            }
            walking = false;
        }
        else {
            // Casts always move in flying mode at castSpeed; reaching the path's end without a hit
            // also ends the cast.
            walking = path.move(path.x, path.y, castSpeed, dt, true);

            int x = MathUtils.round(path.x);
            int y = MathUtils.round(path.y);
            if(updatePosition(x, y)) {
                positionState.x = x;
                positionState.y = y;
            }

            if(!walking) {
                castTarget = null;
                // spawned casts die after the cast
                if(castSpawned) {
                    requestDeath = true;
                }
            }
        }
    }

    /**
     * Stops this entity's tasks and, recursively, those of every item it contains.
     */
    public void stopTasks() {
        taskManager.stop();
        final ArrayList<Entity> container = getContainer();
        if(container != null) {
            for(int i=0; i<container.size(); i++) {
                final Entity child = container.get(i);
                child.stopTasks();
            }
        }
    }

    public void move(int x, int y) {
        move(x, y, false);
    }

    /**
     * Only records the destination; the path is computed in the next update's handleMovement, and
     * a move to the current cell or from inside a container leaves no request.
     */
    public void move(int x, int y, boolean near) {
        requestMove = false;
        if(pickState.isInsideContainer()) {
            Ge.log.v(toString() + " cannot move, is inside a container");
            return;
        }
        if(x != posX || y != posY) {
            requestMove = true;
            requestMoveNear = near;
            requestMoveX = x;
            requestMoveY = y;
        }
    }

    /**
     * Checks whether this container, with crafter's help, holds the ingredients of recipe
     * recipeIndex of dnaToCraft, filling craftData with what to consume; when no ingredient is
     * available it falls back to the recipe price in credits.
     */
    public boolean canCraft(Entity crafter, Dna dnaToCraft, int recipeIndex, int credits, CraftTask.CraftData craftData) {
        final Dna crafterDna = crafter.dna;

        craftData.consumeCrafter = false;
        craftData.entitiesToConsume.clear();
        craftData.creditToConsume = 0;

        final ArrayList<Entity> container = inventory().items;
        final ArrayList<Entity> ingredientsFound = new ArrayList<Entity>();

        int availableToCraft = 0;

        final Recipe recipe = dnaToCraft.recipes[recipeIndex];
        final short[] ingredients = dnaToCraft.recipes[recipeIndex].ingredients;

        ingredientsFound.clear();

        // find items in craft target container matching requested item ids
        for(int i=0; i<ingredients.length-1; i+=2) {
            final short amountRequired = ingredients[i];
            final int dnaIdRequired = ingredients[i+1];

            // An ingredient with this container's own dna is skipped and counts for nothing.
            if(dnaIdRequired == dna.id) {
                continue;
            }

            short amountFound = 0;
            // The crafter counts as one unit of its own dna and is consumed only when the required
            // amount is positive; it does not raise availableToCraft.
            if(dnaIdRequired == crafterDna.id) {
                if(amountRequired > 0) {
                    craftData.consumeCrafter = true;
                }
                amountFound = 1;
            }
            else {
                for(int j=0; j<container.size(); j++) {
                    final Entity e = container.get(j);
                    if(e.dna.id == dnaIdRequired) {
                        // With an amount of zero or less the scan stops at the first match without
                        // collecting anything; the check below then passes with amountFound 0.
                        if(amountRequired <= 0) {
                            break; // presence of the ingredient is enough
                        }

                        ingredientsFound.add(e);
                        Ge.log.v(this + " will consume: " + e);
                        amountFound++;
                        if(amountFound == amountRequired) {
                            break;
                        }
                    }
                }

                // A shortfall in any ingredient discards everything collected so far and stops the
                // scan with availableToCraft at 0.
                if (amountFound >= amountRequired) {
                    availableToCraft++;
                    craftData.entitiesToConsume.addAll(ingredientsFound);
                }
                else {
                    Ge.log.v(this + " cannot craft: " + dnaToCraft.name + ", not enough items with dna id " + dnaIdRequired);
                    availableToCraft = 0;
                    craftData.entitiesToConsume.clear();
                    break;
                }
            }
        }

        // When an ingredient is missing, the recipe can still be bought if credits cover its
        // price.
        if (availableToCraft == 0) {
            // Example: price 50 with 40 credits fails, while 50 credits or more marks the price
            // for consumption.
            if(credits < recipe.price) {
                Ge.log.v(this + " cannot craft (0 available): " + dnaToCraft.name);
                return false;
            }
            else {
                craftData.creditToConsume = recipe.price;
            }
        }

        return true;
    }

    public void remove() {
        requestRemoval = true;
    }

    /**
     * Full means every slot is occupied; a non-container is never full.
     */
    public boolean isContainerFull() {
        return dnaState.dna.container != null && inventory().occupiedSlots() == inventory.totalSlots;
    }

    /**
     * Pickable items need Action.PICK. A non-empty container dna list acts as a whitelist. A player
     * may not take an item owned by a different player.
     */
    public boolean canPick(Entity entity) {
        boolean result = false;
        if(entity != null && entity.dna != null) {
            if(Action.match(entity.dna.actions, Action.PICK) && dna.container != null && inventory != null) {
                if(dna.container.dnas.length > 0) {
                    boolean isInDnaGroup = false;
                    for(int i=0; i<dna.container.dnas.length; i++) {
                        if(entity.dna.id == dna.container.dnas[i]) {
                            isInDnaGroup = true;
                            break;
                        }
                    }
                    if(!isInDnaGroup) {
                        return result;
                    }
                }

                // An entity cannot pick itself; a full inventory blocks the pick unless canStack
                // accepts the item's dna.
                if(id != entity.id) {
                    if(id != entity.pickState.id && !inventory.canStack(entity.dna)) {
                        Ge.log.v(toString() + " container is full");
                    }
                    else if(entity.pickState.parentId == id || !controlled || entity.owner == null || !entity.owner.controlled) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses slot -1 for the slot argument.
     */
    public boolean pick(Entity item) {
        return pick(item, -1);
    }

    public boolean pick(Entity item, int slot) {
        if(canPick(item)) {
            addToInventory(item, slot);
            return true;
        }
        return false;
    }

    /**
     * Allows a drop only on a location valid for the item, and forbids a player from dropping an
     * item owned by another player.
     */
    public boolean canDrop(Entity item, int x, int y) {
        boolean result = false;
        if(!S.pathFinder.isValidLocation(item, x, y)) {
            Ge.log.v(toString() + " cannot drop " + item + " at " + x + ":" + y + " - invalid location");
        }
        else {
            if(controlled && item.owner != null && item.owner.controlled && item.owner.id != id) {
                Ge.log.v(toString() + " cannot pick " + item + " from " + item.owner);
            }
            else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The item leaves the inventory before onDrop, so morph no longer sees it as contained.
     */
    public boolean drop(Entity item, int x, int y) {
        if(canDrop(item, x, y)) {
            removeFromInventory(item);
            item.onDrop(x, y);
            return true;
        }
        return false;
    }

    /**
     * A splash of 0 removes the item, a value between 0 and Short.MAX_VALUE morphs it first, and
     * any other value keeps its dna; the morph is checked at the item's current cell before it
     * moves to the drop cell.
     */
    private void onDrop(int x, int y) {
        // splash into another dna if defined, then place at the drop location
        if(dna == null) {
            Ge.log.e("onDrop " + this + " is not active!");
        }
        else if(dna.splash == 0){
            Ge.log.v(toString() + "splashed to nothing");
            remove();
        }
        else {
            if(dna.splash > 0 && dna.splash < Short.MAX_VALUE) {
                try {
                    Dna splashDna = DnaMap.get(dna.splash);
                    Ge.log.v(this + " splashed to " + splashDna.name);
                    morph(splashDna);
                }
                catch(Throwable e) {
                    Ge.log.e("Failed to drop (splash) " + dna.name, e);
                }
            }

            // try to move
            positionState.set(x, y);
            updatePosition(x, y);
            Ge.log.v(toString() + " was dropped @ " + x + ":" + y);
            requestBroadcastStates = true;
        }
    }

    /**
     * For an item not yet in this container, it must not be equipped elsewhere and must fit the
     * inventory; in every case dna.equip must contain all bits of equipSlot, so equip 0b0110
     * accepts slot 0b0010 but not 0b1000.
     */
    public boolean canEquip(Entity item, int equipSlot) {
        boolean result = false;
        if(item != null && id != item.id) {
            if(item.pickState.parentId != id) {
                if(item.pickState.equipped != 0) {
                    return result;
                }
                if(!inventory().canStack(item.dna)) {
                    Ge.log.v(this + " cannot equip " + item + " (cannot stack)");
                    return result;
                }
            }

            if((item.dna.equip & equipSlot) == equipSlot) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Equips the item in equipSlot, picking it first when needed and displacing whatever held that
     * slot before.
     */
    public boolean equip(Entity item, byte equipSlot) {
        if(canEquip(item, equipSlot)) {
            // Picking happens here, so the item is already in the inventory when the slot is
            // cleared.
            if(item.owner == this || pick(item)) {

                // remove previously equipped items to equipSlot
                final ArrayList<Entity> container = getContainer();
                Entity stripped = null;
                if(container != null) {
                    // Only the first item found in the slot is handled; when strip fails, the item
                    // has already been dropped and is picked back after the new item is equipped.
                    for(int i=0; i<container.size(); i++) {
                        final Entity child = container.get(i);
                        if(child.pickState.equipped == equipSlot) {
                            if(!strip(child, -1)) {
                                stripped = child; // get previous item and pick only if strip fails
                            }
                            break;
                        }
                    }
                }

                // equip the new one
                inventory.equip(item, item.pickState.slot);
                // The slot is recorded on the item and its position set to this entity's cell
                // before its states are broadcast.
                item.pickState.equipped = equipSlot;
                item.positionState.set(posX, posY);
                item.setPositionState(item.positionState);
                item.requestBroadcastStates = true;

                requestUpdateInventory = true;
                this.inventory();

                if(stripped != null) {
                    pick(stripped);
                }

                Ge.log.v(dna.name + " equipped " + item);
                return true;
            }

            Ge.log.v(dna.name + " can't pick/equip " + item);
        }
        return false;
    }

    /**
     * Only an equipped direct child of this entity can be stripped.
     */
    public boolean canStrip(Entity item) {
        return (item != null && id != item.id) && item.pickState.parentId == id && (item.pickState.equipped != 0);
    }

    /**
     * Moves an equipped item back into an ordinary inventory slot; when the inventory has no slot
     * for it, the item is dropped at this entity's cell and false is returned.
     */
    public boolean strip(Entity item, int toSlot) {
        if(item.pickState.isEquipped()) {
            final InventorySlot<Entity> inventorySlot = inventory.strip(item, toSlot);
            if(inventorySlot != null) {
                item.pickState.equipped = 0;
                item.pickState.slot = inventorySlot.slot;
                item.requestForceBroadcastStates = true;
                item.requestBroadcastStates = true;
                requestUpdateInventory = true;
                requestBroadcastStates = true;
                return true;
            }
            else {
                drop(item, posX, posY);
            }
        }
        return false;
    }

    /**
     * Slower life-cycle tick: counts ticks, spawns and generates offspring, morphs or expires the
     * entity, and recomputes whether it is awake.
     */
    public void evolve() {
        tickCount++;

        if(dna == null) { // not activated yet
            Ge.log.v(this + " dna is not activated yet");
            return;
        }
        if(S.world == null || S.world.entities == null) {
            Ge.log.e(this + " evolve failed, world is null");
            return;
        }

        final boolean insideContainer = pickState.isInsideContainer();
        // Offspring appear only from entities outside containers while the world is below
        // MAX_ENTITIES.
        if(!insideContainer && S.world.entities.count() < Constants.MAX_ENTITIES) {
            // generate offspring from spawn flag
            if (dna.spawn != null && tickCount % dna.spawn.interval == 0) {
                // optionally only create entities that have static location
                final int dnaId = dna.spawn.dnas[MathUtils.random(dna.spawn.dnas.length - 1)];
                final Dna childDna = DnaMap.get(dnaId);
                if (S.world.spawnOnlyStaticEntities) {
                    if(childDna.speed == 0) {
                        spawn(childDna, dna.spawn.range, false);
                    }
                }
                else {
                    spawn(childDna, dna.spawn.range, false);
                }
            }

            // generate offspring from a resource
            generate();
        }

        // A contained item finds its owner from pickState.parentId when needed; items in a stash
        // container are frozen and skip morphing, expiry, waking and waves.
        if(insideContainer) {
            if(owner == null) {
                owner = S.entity(pickState.parentId);
                if(owner == null) {
                    Ge.log.e("evolve(): " + this + " owner is null, expected " + pickState.parentId);
                    return;
                }
            }
            if(owner.dnaState.dna.container != null && owner.dnaState.dna.container.stash) {
                // dont morph or dump contents
                return;
            }
        }

        // Every morph.delay ticks the entity becomes a random listed dna, or is removed when the
        // list is empty; expiry is tested whenever no morph fired this tick.
        if(dna.morph != null && tickCount % dna.morph.delay == 0) {
            if(dna.morph.dnas.length > 0) {
                int dnaId = dna.morph.dnas[MathUtils.random(dna.morph.dnas.length - 1)];
                morph(DnaMap.get(dnaId));
            } else {
                // remove agent after time to live
                remove();
            }
        }
        // they didnt morph, make them expire after dna.expire ticks
        else if(dna.expire > 0 && tickCount % dna.expire == 0) {
            remove();
        }

        // if entity is starving, don't sleep if health < 100%
        if(dna.starve && lifeState.health < dna.maxHealth) {
            awake = true;
        }
        else {
            // check if nocturne animal is in it's activeHours period
            awake = true;
            if(dna.activeHours != null) {
                final int s = dna.activeHours.start;
                final int e = dna.activeHours.end;
                final int now = S.world.worldState.getHours();
                if(s < e) {
                    awake = now >= s && now <= e;
                }
                else {
                    awake = now >= s || now <= e;
                }
            }
        }

        // Wave entities start their wave on every tick, and spawnWave entities send their next
        // squad only while awake.
        if(dna.wave > 0) {
            S.logic.startWave(this);
        }

        if(dna.spawnWave && awake) {
            S.logic.spawnNextSquad(this);
        }
    }

    /**
     * Every generate.interval ticks, a container that is not full and not starved to zero stamina
     * creates a random listed dna on its own cell and picks it, subject to an abundancy roll; an
     * item it cannot pick is removed.
     */
    private void generate() {
        if(dna.generate != null && (!dna.starve || lifeState.stamina > 0) && !isContainerFull() && tickCount % dna.generate.interval == 0) {
            final int dnaId = dna.generate.dnas[MathUtils.random(dna.generate.dnas.length-1)];
            final Dna childDna = DnaMap.get(dnaId);
            if(MathUtils.random(100) <= childDna.abundancy) {
                Entity entity = S.world.entities.create(childDna, posX, posY);
                if(!pick(entity)) {
                    Ge.log.v(toString() + " generated " + entity + " but couldn't pick it");
                    entity.remove();
                }
            }
        }
    }

    /**
     * The parameter dna shadows the field, so within this method dna.mobility, dna.starve and
     * dna.abundancy refer to the spawned dna, while lifeState belongs to this entity.
     */
    private void spawn(Dna dna, int range, boolean force) {
        // The random offset is clamped to [1, size - 1]; with size 64, posX 63 and range 3, an x
        // of 66 becomes 63.
        int x = posX + MathUtils.random(-range, range);
        int y = posY + MathUtils.random(-range, range);
        
        if(x < 1) {
            x = 1;
        }
        else if(x >= S.world.size) {
            x = S.world.size - 1;
        }
        
        if(y < 1) {
            y = 1;
        }
        else if(y >= S.world.size) {
            y = S.world.size - 1;
        }

        if(!force) {
            final Node node = S.pathFinder.nodes[y][x];
            // Unforced spawns are dropped on cells with density 100 or more, a surface outside the
            // dna's mobility, an existing collider, while this entity is starved out, or when the
            // abundancy roll fails.
            if(node.dna.density >= 100 ||
               (dna.mobility > 0 && (node.dna.surface & dna.mobility) == 0) ||
               (node.getCollider() != null) ||
               (dna.starve && lifeState.stamina <= 0) ||
               (MathUtils.random(100) > dna.abundancy)) {
                return;
            }
        }

        S.world.entities.create(dna, x, y);
    }

    /**
     * A contained entity is visible only to its own container; any other entity must be strictly
     * inside range2, so range 10 excludes a target at dx 6, dy 8, exactly 10 away.
     */
    public boolean canSee(Entity entity) {
        boolean result = true;
        if(entity.pickState.isInsideContainer()) {
            if(entity.pickState.parentId != id) {
                result = false;
            }
        }
        else {
            final float dx = posX - entity.posX;
            final float dy = posY - entity.posY;
            if(!(dx*dx + dy*dy < range2)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Squared distance for comparisons that do not need a square root.
     */
    public float dst2(Entity entity) {
        final float dx = posX - entity.posX;
        final float dy = posY - entity.posY;
        return dx*dx + dy*dy;
    }

    public float dst(Entity entity) {
        final float dx = posX - entity.posX;
        final float dy = posY - entity.posY;
        return (float) Math.sqrt(dx*dx + dy*dy);
    }

    public float dst(float x, float y) {
        final float dx = posX - x;
        final float dy = posY - y;
        return (float) Math.sqrt(dx*dx + dy*dy);
    }
    
    /**
     * A diagonal neighbour counts as distance 1, so with range 1 the offset (1, 1) is in range
     * although its real squared distance is 2.
     */
    public boolean inRange(Entity target, float range) {
        boolean result = true;

        // don't penalize diagonal out of range!
        int dx = target.posX - posX;
        int dy = target.posY - posY;
        if((dx == 1 || dx == -1) && (dy == 1 || dy == -1)) {
            dx = 0;
        }
        
        if(!(dx*dx + dy*dy <= range*range)) {
            result = false;
        }
        return result;
    }

    /**
     * An entity is always in action range of itself and of its own contained items.
     */
    public boolean inActionRange(Entity target) {
        return target.id == id || target.pickState.parentId == id || inActionRange(target.posX, target.posY);
    }

    public boolean inActionRange(int x, int y) {
        boolean result = true;

        // don't penalize diagonal out of range!
        int dx = x - posX;
        int dy = y - posY;
        if((dx == 1 || dx == -1) && (dy == 1 || dy == -1)) {
            dx = 0;
        }

        if(!(dx*dx + dy*dy <= actionRange2)) {
            result = false;
        }
        return result;
    }

    /**
     * The float version has no diagonal allowance.
     */
    public boolean inActionRange(float x, float y) {
        final float dx = x - posX;
        final float dy = y - posY;
        return dx * dx + dy * dy <= actionRange2;
    }

    /**
     * Sends full states to every session whose player can see this entity, or to all sessions when
     * forced, then clears the broadcast flags and the pending craft reaction.
     */
    public void broadcastStates() {
        for(int i=0; i<S.sessions.active.length; i++) {
            final Session session = S.sessions.active[i];
            if(session != null) {
                final Entity player = session.player;
                if(player != null) {
                    if(requestForceBroadcastStates || player.canSee(this)) {
                        sendAllStates(session.messenger);
                    }
                }
            }
        }
        requestBroadcastStates = false;
        requestForceBroadcastStates = false;
        requestBroadcastCraftReaction = null;
    }

    /**
     * Recounts the inventory first so the LIFE_STATE sent carries the current container count; the
     * craft reaction goes out through react rather than through this messenger.
     */
    public void sendAllStates(Messenger messenger) {
        if(requestUpdateInventory) {
            this.inventory();
        }

        messenger.send(M.DNA_STATE, dnaState);
        messenger.send(M.POSITION_STATE, positionState);
        messenger.send(M.LIFE_STATE, lifeState);
        messenger.send(M.PICK_STATE, pickState);

        if(this.charState != null) {
            messenger.send(M.CHAR_STATE, charState);
        }

        if(requestBroadcastCraftReaction != null) {
            this.react(Reaction.CRAFT, requestBroadcastCraftReaction.id);
        }
    }

    public void sendRecipes(int crafterId) {
        requestCrafterId = crafterId;
        requestSendRecipes = true;
    }

    /**
     * Sends a Recipes message with an empty dna list to the session of the player with this
     * entity's id, if it has a messenger.
     */
    private void broadcastRecipes() {
        requestSendRecipes = false;
        final Recipes data = new Recipes();
        data.id = id;
        data.crafterId = requestCrafterId;
        data.dnas = new short[0];

        final Session session = S.sessions.getByPlayerId(id);
        if(session != null && session.messenger != null) {
            session.messenger.send(M.RECIPES, data);
        }
    }

    /**
     * A controlled entity counts as active only while its session is connected.
     */
    public boolean isActive() {
        return controlled ? connected && active : active;
    }

    /**
     * True for a created entity with no death or removal pending.
     */
    public boolean exists() {
        return created && !requestDeath && !requestRemoval;
    }

    /**
     * Returns the first equipped item whose modify groups match the target's group, or this entity
     * when none does.
     */
    public Entity getModifier(Entity target) {
        final ArrayList<Entity> container = getContainer();
        if(container != null) {
            final int size = container.size();
            for (int i = 0; i < size; i++) {
                final Entity entity = container.get(i);
                if(entity.pickState.equipped != 0 && Group.match(entity.dna.modify, target.dna.group)) {
                    return entity;
                }
            }
        }
        return this;
    }

    /**
     * Goes through inventory(), so a pending recount is applied; returns null without dna or
     * inventory.
     */
    public ArrayList<Entity> getContainer() {
        return dna != null && inventory != null ? inventory().items : null;
    }

    @Override
    public String toString() {
        // Falls back from dna to dnaState.dna to a placeholder, so it can be logged at any life
        // stage.
        return dna != null ? dna.name + ":" + id : dnaState != null && dnaState.dna != null ? dnaState.dna.name + ":" + id : "[NO-DNA]:" + id;
    }

    /**
     * Launches item from this entity toward target; the cast fields are set before
     * calculateCastMovement, which reads castTarget and castSource.
     */
    public void cast(Entity item, Entity target, boolean spawn, float speed) {
        item.castSource = this;
        item.castTarget = target;
        item.castSpeed = speed;
        item.castSpawned = spawn;

        // force broadcasting the cast item to all players
        item.requestForceBroadcastStates = true;
        item.requestBroadcastStates = true;

        // A held item leaves this entity's inventory, and its parent and equip slot are cleared,
        // so it flies as a free entity.
        if(item.owner != null) {
            removeFromInventory(item);
        }

        item.pickState.removeParent();
        item.pickState.equipped = 0;
        item.calculateCastMovement();
    }

    /**
     * Puts item into this container, taking it from any previous owner; a dna without a container
     * leaves the item with no parent.
     */
    public void addToInventory(Entity item, int slot) {
        if(inventory == null) {
            Ge.log.e(this + " is no longer a container entity");
            item.pickState.removeParent();
            return;
        }

        if(item.owner != null) {
            item.owner.removeFromInventory(item);
        }

        item.owner = this;

        // Equipped items go to the equipped list, while others take the requested slot or, if the
        // inventory picks another one, that slot is recorded.
        if(item.pickState.isEquipped()) {
            inventory.addEquipped(item);
        }
        else {
            final InventorySlot<Entity> inventorySlot = inventory.add(item, slot);
            if(inventorySlot == null) {
                Ge.log.e(this + " cannot add " + item + " to inventory");
                item.pickState.removeParent();
                return;
            }
            else if(slot != inventorySlot.slot) {
                slot = inventorySlot.slot;
            }
        }

        // The item takes this entity's id as parent and its position, and both sides are flagged
        // for rebroadcast.
        item.pickState.parentId = id;
        item.pickState.slot = slot;
        item.requestBroadcastStates = true;
        item.setPositionState(positionState);

        requestUpdateInventory = true;
        requestBroadcastStates = true;
    }

    /**
     * Clears the item's owner, parent, slot (-1) and equip slot even when this entity no longer
     * has an inventory.
     */
    public void removeFromInventory(Entity item) {
        item.owner = null;
        if(inventory == null) {
            Ge.log.e(this + "is not a container");
        }
        else {
            inventory.remove(item, item.pickState.slot);
        }

        item.pickState.removeParent();
        item.pickState.slot = -1;
        item.pickState.equipped = 0;
        item.requestBroadcastStates = true;

        requestUpdateInventory = true;
        requestBroadcastStates = true;
    }

    /**
     * Returns null for a dna without a container and clears the recount flag; otherwise, when
     * flagged, copies the occupied slot count into lifeState.container.
     */
    public Inventory<Entity> inventory() {
        if(dnaState.dna.container == null) {
            requestUpdateInventory = false;
            Ge.log.v(toString() + " is not a container");
            return null;
        }
        else if(requestUpdateInventory) {
            requestUpdateInventory = false;
            lifeState.container = (short) inventory.occupiedSlots();
        }
        return inventory;
    }

    /**
     * Returns the first contained item whose dna id is in dnasToCast, otherwise searches the owner
     * and its owners upward, ending with null at an entity without an owner.
     */
    public Entity findItemToCast(short[] dnasToCast) {
        Entity entity;
        final ArrayList<Entity> items = getContainer();
        if(items != null) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                entity = items.get(i);
                for(int j=0; j<dnasToCast.length; j++) {
                    if(entity.dnaState.dna.id == dnasToCast[j]) {
                        return entity;
                    }
                }
            }
        }
        if(owner != null) {
            entity = owner.findItemToCast(dnasToCast);
        }
        else {
            entity = null;
        }
        return entity;
    }
}
