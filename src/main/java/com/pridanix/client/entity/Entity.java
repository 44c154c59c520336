/*
 * Client-side game entity that turns server state groups, flagged bit by bit in modifiedStates,
 * into fields ready for drawing: position, facing, life ratios, controller, label and inventory.
 * Each frame update() advances the idle timer, the active-hours sleep check, path walking and
 * distance culling, then lets the controller and any emission act and registers lights. Reactions
 * from react() are queued in nextReaction and played back on the next visible update, or when the
 * entity is deactivated. Container contents are rebuilt lazily: pick-state changes set the owner's
 * containerChanged, and update(), inventory() or getContainer() rebuild by scanning every entity
 * whose parentId matches.
 */
package com.pridanix.client.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.controller.Emission;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.particle.ParticleController;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.entity.AbstractEntity;
import com.pridanix.core.api.inventory.Inventory;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.pathfind.Path;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Reaction;

import fabrica.ge.Ge;

import java.util.ArrayList;

public class Entity extends AbstractEntity implements Comparable<Entity> {

    /**
     * Seconds without a state update after which an unowned entity that is neither visible nor
     * shown on the map is removed in update().
     */
    static private final float MAX_IDLE = 30f;//seconds
    /**
     * Compared against squared distance times zoom in isVisible(); at zoom 1 an entity 13 units
     * away is visible (169 < 182.25) and one 14 away is not (196).
     */
    public static float CULL_DISTANCE = 182.25f;
    /**
     * On the same 0..1 scale as life, which holds health divided by maxHealth.
     */
    public static float DANGER_LIFE_LEVEL = 35f / 100f;
    public final Color color = new Color(1, 1, 1, 1);
    public final Vector2 pos = new Vector2();
    public final Vector2 dir = new Vector2(0, 1);
    public final Vector2 scale = new Vector2(1, 1);
    public final Vector2 offset = new Vector2(0, 0);
    /**
     * Octant index from dir.angle() / 45, so 0..7; the default dir (0,1) is 90 degrees, giving 2.
     */
    public int angle;
    public String name = "Unnamed";
    public float frameRate = 0.25f;
    /**
     * viewDistance is the squared distance from VIEW_ORIGIN, recomputed in updatePosition() and
     * used by compareTo() for ordering.
     */
    public float velocity, viewDistance;
    public int layer, frame;
    public boolean shadowed;
    public float height;
    public boolean blood;
    //entity attributes
    public float life;
    public float stamina;
    public float containerAmount;
    public boolean dropping;
    public Sprite sprite;
    public Sprite equipSprite, equipSprites[][];
    public Entity equipped;
    public Dna dna, terrainDna;
    public EntityController controller;
    public int walkFrame;
    public float emissionSoundTime;
    public float emissionParticleTime;
    public float frameTime;
    private boolean walking;
    /**
     * Pending reaction byte, where 0 means none; consumed by updateIfVisible(), the hidden branch
     * of update(), or deactivated().
     */
    private byte nextReaction;
    public Emission emitting;
    public ParticleController particleController;
    public float emittingTime;
    public float emittingRateTime;
    public int pickPriority;
    public Runnable executeAfterPicking;
    /**
     * Squared action range, so inActionRange() compares squared distances without a square root.
     */
    public float actionRange2;
    public float actionAnimationTime;
    public boolean awake;
    public Inventory<Entity> inventory;
    public long containerLastModified;
    /**
     * Countdown of loading() calls before the next entity query; 0 forces an immediate send.
     */
    private int queryRequested;
    public Label label;
    //internal
    private static final Vector2 VIEW_ORIGIN = new Vector2(-500, 500);
    private static final float WHITE = Color.WHITE.toFloatBits();
    /**
     * Seconds since the last state update or visible frame; drives removal after MAX_IDLE.
     */
    private float idleTime;
    public float lightColor;
    public long statesLastModified;
    private float speed;
    /**
     * Entity whose container holds this one, or null when this entity lies in the world.
     */
    private Entity owner;
    private boolean containerChanged;
    private boolean showInMap;
    /**
     * Countdown in seconds until updateIfActiveHours() re-evaluates awake.
     */
    private float sleepCheckTime;

    @Override
    protected void init() {
        dna = null;
        color.set(1, 1, 1, 1);
        sprite = null;
        equipSprite = null;
        equipSprites = null;
        pos.set(0, 0);
        dir.set(0, 1);
        angle = 0;
        scale.set(1, 1);
        offset.set(0, 0);
        velocity = 0;
        viewDistance = 0;
        layer = 0;
        frame = 0;
        lightColor = 0;
        name = "Unnamed";
        queryRequested = 10;
        idleTime = 0;
        frameTime = 0;
        frameRate = 0.25f;
        walkFrame = 0;
        terrainDna = null;
        controller = null;
        actionAnimationTime = 0;
        awake = false;
        sleepCheckTime = 0;
        dropping = false;
        walking = false;
        executeAfterPicking = null;
        equipped = null;
        containerAmount = 0;
        containerChanged = false;
        shadowed = false;
        height = 0;
        nextReaction = 0;
        emissionSoundTime = 0;
        emissionParticleTime = 0;
        owner = null;
        path = null;
        pickPriority = 0;
        label = null;
        blood = true;
        emitting = null;
    }

    @Override
    protected void activated() {
        // Binds the shared player reference when this entity carries the player id.
        idleTime = 0;
        if (id == C.playerId) {
            C.player = this;
        }
    }

    @Override
    protected void deactivated() {
        // Flushes a queued reaction so it is still played when the entity leaves, then marks the
        // owner's container for rebuild because this item no longer counts.
        if (nextReaction > 0) {
            if (controller != null) {
                controller.react(this, nextReaction);
            }
            nextReaction = 0;
        }

        if (owner != null && owner.inventory != null) {
            owner.containerChanged = true;
        }

        deselect();
    }

    @Override
    protected void loading() {
        // Throttles queries: after a send the counter is set to 100, so later sends happen at most
        // once per 101 calls.
        if (queryRequested <= 0) {
            queryRequested = 100;
            query.id = C.playerId;
            query.entityId = id;
            if (C.messenger != null) {
                C.messenger.send(M.QUERY_ENTITY, query);
            }
        } else {
            queryRequested--;
        }
    }

    /**
     * One query object is shared by all entities and overwritten before each send.
     */
    static private EntityQuery query = new EntityQuery();

    @Override
    protected void applyStates() {
        if (modifiedStates != 0) {
            statesLastModified = System.currentTimeMillis();
        }

        // dna state
        if ((modifiedStates & 1) == 1) {
            boolean dnaChanged = dna != dnaState.dna;
            dna = dnaState.dna;

            if (dnaChanged) {
                // A new dna forces an immediate query instead of waiting out the countdown.
                queryRequested = 0;
                loading();
            }

            // The inventory is recreated only when the dna changes, so repeated dna updates keep
            // the existing contents.
            if (dna.container == null) {
                inventory = null;
            } else if (dnaChanged) {
                inventory = new Inventory<Entity>(this);
            }

            // The dna name is used only when no characteristics state is present; the lookup
            // result is cached on the Dna so it runs once per dna.
            if (!hasState(2)) {
                if (dna.translatedName == null) {
                    dna.translatedName = Ge.translate("dna." + dna.name);
                }
                name = dna.translatedName;
            }

            idleTime = 0;
            actionRange2 = dna.actionRange * dna.actionRange;
            controller = C.context.entityControllers[dna.id];

            if (controller != null) {
                controller.init(this);
                showInMap = controller.isVisibleOnTheMap(this);
            } else {
                showInMap = false;
                Ge.log.e("Controller not found for dna " + dna.name);
            }

            if (dna.light != null) {
                final Light light = dna.light;
                lightColor = Color.toFloatBits(light.r, light.g, light.b, 1);
            } else {
                lightColor = 0;
            }

            // Example: health 50 with maxHealth 200 gives life 0.25.
            life = (float) lifeState.health / dna.maxHealth;
            stamina = (float) lifeState.stamina / dna.maxStamina;
        }

        // characteristics state
        if ((modifiedStates & 2) == 2) {
            // Without a custom name the raw dna name is shown and the label is dropped; the
            // player's own entity never gets a label.
            if (charState.name == null) {
                name = dnaState.dna.name;
                label = null;
            } else {
                name = charState.name;
                if (id != C.playerId) {
                    if (label == null) {
                        label = new Label(name, HudAssets.labelSmallLightStyle);
                        label.setSize(100, 20);
                        label.setAlignment(Align.center);
                    } else {
                        label.setText(name);
                    }
                }
            }
            idleTime = 0;
        }

        // position state
        if ((modifiedStates & 4) == 4) {
            idleTime = 0;

            // Only entities whose dna speed is 0 snap to the state position here; moving ones take
            // their position from the path in updateIfMoving().
            if (dna.speed == 0) {
                updatePosition(positionState.x, positionState.y);
            }

            if (positionState.terrainDna > 0) {
                terrainDna = DnaMap.get(positionState.terrainDna);
            }
        }

        // motion state
        if ((modifiedStates & 8) == 8) {
            idleTime = 0;

            // Motion sent for a different dna id than the one held triggers a re-query.
            if (motionState.dnaId != dna.id) {
                queryRequested = 0;
                loading();
            }

            // The path is created on first motion, starting at the current state position.
            if (path == null) {
                path = new Path(positionState.x, positionState.y);
            }

            speed = motionState.speed;

            if (motionState.count == 0) {
                walking = false;
                path.clear();
            } else {
                path.fromMotionState(motionState);
                // At least two points are needed to walk; a moving entity is woken and kept awake
                // for 5 seconds before the next schedule check.
                walking = path.count >= 2;
                if (walking) {
                    awake = true;
                    sleepCheckTime = 5;
                }
            }
        }

        // life state
        if ((modifiedStates & 0x10) == 0x10) {
            idleTime = 0;
            life = (float) lifeState.health / dna.maxHealth;
            stamina = (float) lifeState.stamina / dna.maxStamina;

            if (dnaState.dna.container != null) {
                // Example: container 15 with size 20 gives 0.75; isContainerFull() is true from 1.
                containerAmount = (float) lifeState.container / dnaState.dna.container.size;
            } else {
                containerAmount = 0;
            }

            if (controller != null) {
                controller.update(this, 0);
            }
        }

        // pick state
        if ((modifiedStates & 0x20) == 0x20) {
            idleTime = 0;

            Entity newOwner = null;

            // Inside a container the owner is fetched or created by parent id, and a selected item
            // that is not equipped is deselected.
            if (pickState.isInsideContainer()) {
                newOwner = C.entities.getOrCreate(pickState.parentId);
                if (C.selected == this && pickState.equipped == 0) {
                    deselect();
                }
            }

            updatePosition(positionState.x, positionState.y);

            // When the owner changes, both the old and the new owner rebuild their containers;
            // with the same owner it still rebuilds, since slot or equip state may differ.
            if (owner != newOwner) {
                if (C.selected == this) {
                    deselect();
                }

                if (owner != null) {
                    owner.containerChanged = true;
                    owner = null;
                }

                if (newOwner != null) {
                    owner = newOwner;
                    owner.containerChanged = true;
                }
            } else if (owner != null) {
                owner.containerChanged = true;
            }
        }
    }

    @Override
    protected void update(float delta) {
        if (containerChanged) {
            onContainerChanged();
        }

        if (owner == null) {
            // Past MAX_IDLE a visible entity just restarts its timer, while a hidden one not shown
            // on the map is disposed and the method returns at once.
            if (idleTime > MAX_IDLE) {
                if (isVisible()) {
                    idleTime = 0;
                } else {
                    if (!showInMap) {
                        remove();
                        return;
                    }
                }
            } else if (!dropping) {
                // While dropping, the idle timer is frozen.
                idleTime += delta;
            }

            if (dna.activeHours != null) {
                updateIfActiveHours(delta);
            } else {
                awake = true;
            }

            if (walking && awake) {
                updateIfMoving(delta);
            } else {
                if (velocity > 0) {
                    // Brakes at 25 units per second; velocity 5 reaches 0 after 0.2 seconds and is
                    // clamped there.
                    velocity -= 25 * delta;
                    if (velocity < 0) {
                        velocity = 0;
                    }
                }
            }

            if (showInMap && C.vision != null) {
                C.vision.addToMap(this);
            }
        }

        if (isVisible()) {
            updateIfVisible(delta);
        } else {
            // When hidden, the emission is cleared and a pending reaction is discarded, unless
            // this is an equipped item of a visible owner: then it plays at the owner's position.
            emitting = null;
            if (nextReaction > 0) {
                if (pickState.equipped != 0 && owner != null && owner.isVisible() && controller != null) {
                    pos.set(owner.pos);
                    controller.react(this, nextReaction);
                }
            }
            nextReaction = 0;
        }
    }

    private void updateIfMoving(float delta) {
        // path.move returns whether walking continues, and dna.fly is passed to it as a flag;
        // facing follows the normalized path delta.
        walking = path.move(path.x, path.y, speed, delta, dna.fly > 0);
        updatePosition(path.x, path.y);
        velocity = path.vel;
        terrainDna = path.terrainDna;
        dir.x = path.deltaX;
        dir.y = path.deltaY;
        dir.nor();
        angle = (int) (dir.angle() / 45);
    }

    private void updateIfActiveHours(float delta) {
        // Re-evaluated every 5 seconds. Example with start 20 and end 4: hour 22 or 3 is awake,
        // hour 10 is not. Equal start and end take the second branch, which is true for every
        // hour.
        sleepCheckTime -= delta;
        if (sleepCheckTime < 0) {
            sleepCheckTime = 5;
            awake = true;
            int s = dna.activeHours.start;
            int e = dna.activeHours.end;
            int now = C.vision.worldState.getHours();
            if (s < e) {
                awake = now >= s && now <= e;
            } else {
                // active hours wrap around midnight
                awake = now >= s || now <= e;
            }
        }
    }

    private void updateIfVisible(float delta) {
        // The queued reaction plays before the controller update of the same frame.
        if (nextReaction > 0) {
            if (controller != null) {
                controller.react(this, nextReaction);
            }
            nextReaction = 0;
        }
        // Color is reset to opaque white each visible frame, so a tint lasts only if reapplied,
        // for example by the controller update that follows.
        setColor(1, 1, 1, 1, WHITE);

        if (controller != null) {
            controller.update(this, delta);
        }

        if (C.vision != null) {
            C.vision.add(this);
        }

        if (dna.light != null) {
            // An entity with active hours emits its own light only while awake.
            if (dna.activeHours == null) {
                C.lights.add(pos.x, pos.y,
                        dna.light.range, lightColor,
                        dna.light.r, dna.light.g, dna.light.b);
            } else if (awake) {
                C.lights.add(pos.x, pos.y,
                        dna.light.range, lightColor,
                        dna.light.r, dna.light.g, dna.light.b);
            }
        }

        // An equipped item's light is placed at the holder's position, using the item's own color
        // bits.
        if (equipped != null && equipped.dnaState.dna.light != null) {
            final Light light = equipped.dnaState.dna.light;
            C.lights.add(pos.x, pos.y,
                    light.range, equipped.lightColor,
                    light.r, light.g, light.b);
        }

        if (emitting != null) {
            emitting.update(this, delta);
        }
    }

    /**
     * A dropping entity always counts as visible. Otherwise a dead entity with maxHealth above 0
     * is hidden, an owned item is hidden, and anything else is visible within the zoomed cull
     * distance of the player.
     */
    private boolean isVisible() {
        boolean visible = true;
        if (!dropping) {
            if (dna != null && dna.maxHealth > 0 && lifeState != null && lifeState.health <= 0) {
                visible = false;
            } else if (owner == null && C.player != null) {
                final float dx = C.player.pos.x - pos.x;
                final float dy = C.player.pos.y - pos.y;
                visible = dx * dx + dy * dy < CULL_DISTANCE * C.settings.zoom;
            } else {
                visible = false;
            }
        }
        return visible;
    }

    public void setColor(float r, float g, float b, float a, float f) {
        color.r = r;
        color.g = g;
        color.b = b;
        color.a = a;
    }

    /**
     * Components are written only when one of them differs from the current color.
     */
    public void setColor(float r, float g, float b, float a) {
        if (color.r != r || color.g != g || color.b != b || color.a != a) {
            color.r = r;
            color.g = g;
            color.b = b;
            color.a = a;
        }
    }

    public void setAlpha(float a) {
        if (color.a != a) {
            color.a = a;
        }
    }

    /**
     * An inactive entity or one without an inventory returns with the flag still set, so the
     * rebuild is retried on later calls. Otherwise the contents are rebuilt from a full scan of
     * all entities, and only the right-hand item becomes equipped.
     */
    private void onContainerChanged() {
        if (!active) {
            return;
        }
        if (inventory == null) {
            return;
        }
        containerChanged = false;
        containerLastModified = System.currentTimeMillis();
        idleTime = 0;

        equipped = null;
        equipSprites = null;

        inventory.clear();

        for (int i = 0, n = C.entities.size; i < n; i++) {
            final Entity item = C.entities.items[i];
            if (item != null && item.active && item.pickState != null) {
                if (item.pickState.parentId == id) {
                    if (item.pickState.isEquipped()) {
                        inventory.addEquipped(item);
                        if (item.pickState.equipped == EquipSlot.RIGHT_HAND) {
                            equipped = item;
                        }
                    } else {
                        inventory.add(item, item.pickState.slot);
                    }
                }
            }
        }

        if (id == C.playerId) {
            controller.update(this, 0);
        }
    }

    /**
     * Returns the inventory after first applying any pending rebuild.
     */
    public Inventory<Entity> inventory() {
        if (inventory == null) {
            return null;
        }
        if (containerChanged) {
            onContainerChanged();
        }
        return inventory;
    }

    /**
     * Like inventory(), but returns the inventory's item list.
     */
    public ArrayList<Entity> getContainer() {
        if (inventory == null) {
            return null;
        }
        if (containerChanged) {
            onContainerChanged();
        }
        return inventory.items;
    }

    //Update position despite if it has changed or not
    public void updatePosition(float x, float y) {
        // The entity grid receives rounded coordinates, while pos keeps the offset; for example x
        // 3.6 is registered at cell 4.
        if (C.entities != null) {
            C.entities.updatePosition(this, MathUtils.round(x), MathUtils.round(y));
        }

        pos.x = offset.x + x;
        pos.y = offset.y + y;
        viewDistance = VIEW_ORIGIN.dst2(pos);
    }

    public void deselect() {
        if (C.selected == this) {
            C.selected = null;
        }
    }

    /**
     * Reactions in the first group are queued on this entity itself, and others are queued on the
     * target instead. Turning and animation apply to the owner when this entity is held, so the
     * holder faces the target.
     */
    public void react(byte reaction, Entity target) {
        final Entity reacting = owner == null ? this : owner;
        final boolean synced;
        boolean reacted = false;

        // reactions played back on this entity itself
        switch (reaction) {
            case Reaction.STRIP:
            case Reaction.EQUIP:
            case Reaction.ATTACK:
            case Reaction.HIT:
            case Reaction.DROP:
            case Reaction.CONSUME:
            case Reaction.DEAD:
            case Reaction.DENIED:
            case Reaction.RESPAWN:
            case Reaction.STUCK: {
                synced = true;
                break;
            }
            default: {
                synced = false;
            }
        }

        if (synced) {
            nextReaction = reaction;
            reacted = true;
            awake = true;
            sleepCheckTime = 10;

            if (id == C.playerId) {
                if (reaction == Reaction.DEAD) {
                    onPlayerDeath();
                } else if (reaction == Reaction.RESPAWN) {
                    C.vision.refreshVision();
                    containerChanged = true;
                }
            } else if (reaction == Reaction.DENIED) {
                // A DENIED reaction on an entity other than the player is not played back.
                nextReaction = 0;
            }
        }

        if (target != null) {
            // SWITCH and CRAFT reactions go straight to the target's controller, skipping turning and
            // animation time.
            if (reaction == Reaction.SWITCH || reaction == Reaction.CRAFT) {
                if (target.controller != null) {
                    target.controller.react(target, reaction);
                }
                return;
            }

            // The reacting entity turns toward the target, using the same octant rule as walking.
            reacting.dir.x = target.pos.x - reacting.pos.x;
            reacting.dir.y = target.pos.y - reacting.pos.y;
            reacting.dir.nor();
            reacting.angle = (int) (reacting.dir.angle() / 45);

            if (reaction == Reaction.ROTATE) {
                C.lastCraftingAngle = target.positionState.rotation;
            }

            // The target gets the reaction only when this entity did not already queue it on
            // itself.
            if (!reacted) {
                target.nextReaction = reaction;
            }

            if (controller != null) {
                controller.cause(this, target, reaction);
            }

            // The remaining side effects are player-only: opening a view rebuilds the target's
            // container, and picking deselects the target unless it is a stash, then runs the
            // one-shot callback.
            if (id == C.playerId) {
                if (reaction == Reaction.VIEW) {
                    target.containerChanged = true;
                } else if (reaction == Reaction.PICK) {
                    nextReaction = reaction;
                    if (target == C.selected) {
                        if (target.dna.container == null || !target.dna.container.stash) {
                            target.deselect();
                        }
                    }
                    if (executeAfterPicking != null) {
                        executeAfterPicking.run();
                        executeAfterPicking = null;
                    }
                } else if (reaction == Reaction.CRAFTED) {
                    C.hud.clearSelection();
                } else if (reaction == Reaction.EXTRACT) {
                    target.deselect();
                } else if (reaction == Reaction.DENIED) {
                    deselect();
                }
            }
        }

        // SWITCH and CRAFT return before this line, so they leave actionAnimationTime unchanged.
        reacting.actionAnimationTime = 0.25f;
    }

    private void onPlayerDeath() {
        // Clearing the path stops walking at once, and the container is marked so it is rebuilt.
        walking = false;
        path = null;
        containerChanged = true;
        if (C.hud != null) {
            C.hud.showDeadEffect();
        }
    }

    /**
     * Inside a container this sends DROP, otherwise DRAG. The offset keeps the fractional part, so
     * pos ends exactly at x,y: x 10.3 sends 10, stores offset 0.3 and puts pos at 10.3.
     */
    public void drop(float x, float y, int slot) {
        final Drop drop = new Drop();
        drop.id = C.playerId;
        drop.targetId = id;
        drop.x = MathUtils.round(x);
        drop.y = MathUtils.round(y);
        drop.fromSlot = slot;

        if (pickState.isInsideContainer()) {
            C.messenger.send(M.DROP, drop);
        } else {
            C.messenger.send(M.DRAG, drop);
        }

        offset.x = x - drop.x;
        offset.y = y - drop.y;
        updatePosition(drop.x, drop.y);
    }

    public void remove() {
        C.entities.dispose(id);
    }

    /**
     * Resets from a dna with no server round trip and applies its states; it relies on a
     * controller being registered for that dna, since update is called on it directly.
     */
    public void setupDnaLocally(Dna dna) {
        reset(dna, 0, 0, 0, 100, 100);
        applyStates();
        controller.update(this, 0);
    }

    @Override
    public String toString() {
        return dnaState == null ? "Entity Null DNA:" + id : dnaState.dna.name + ":" + id + " @ " + pos.x + ":" + pos.y;
    }

    public boolean isContainerFull() {
        return containerAmount >= 1f;
    }

    /**
     * A diagonal neighbour counts as distance 1, not 2: dx 1 and dy 1 give 0+1, so it is in range
     * whenever actionRange2 is at least 1.
     */
    public boolean inActionRange(int x, int y) {
        int dx = x - posX;
        int dy = y - posY;

        if ((dx == 1 || dx == -1) && (dy == 1 || dy == -1)) {
            dx = 0;
        }

        return dx * dx + dy * dy <= actionRange2;
    }

    /**
     * Same rule as the two-argument version, with an explicit squared range.
     */
    public boolean inActionRange(int x, int y, float range2) {
        int dx = x - posX;
        int dy = y - posY;

        if ((dx == 1 || dx == -1) && (dy == 1 || dy == -1)) {
            dx = 0;
        }

        return dx * dx + dy * dy <= range2;
    }

    @Override
    public int compareTo(Entity o) {
        return viewDistance < o.viewDistance ? 1 : viewDistance > o.viewDistance ? -1 : 0;
    }

    /**
     * Only marks the container for rebuild; the list itself is refreshed on the next access.
     */
    public void clearContainer() {
        if (inventory != null && dnaState.dna.container != null) {
            containerChanged = true;
        }
    }
}
