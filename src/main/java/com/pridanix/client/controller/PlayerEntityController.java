/*
 * Drives a character entity each frame: it applies the configured scale and layer, fires timed
 * sound and particle emissions, and switches between walking and swimming frames by terrain
 * height. It then advances the walk cycle with footstep effects and picks an equipment overlay
 * sprite. setup must run before init and update, because it builds the sprite sheets, the icon and
 * the settings they read. Reactions and causes are registered per action type and dispatched by
 * react and cause.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.CharSprite;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.types.Reaction;

public class PlayerEntityController implements EntityController {
    public static final int FRAME_WALK_LEFT = 0;
    public static final int FRAME_STAND = 1;
    public static final int FRAME_WALK_RIGHT = 2;
    public static final int FRAME_MODIFY = 3;
    private static final int[] FRAMESET_WALK = {FRAME_WALK_LEFT, FRAME_STAND, FRAME_WALK_RIGHT, FRAME_STAND};
    private CharSprite charSprite;
    private Drawable icon;
    private boolean showInMap;
    private int pickPriority;
    /**
     * Both arrays are indexed by an action type byte, so every type passed in must lie between 0
     * and Reaction.MAX - 1.
     */
    Effect[] reactions = new Effect[Reaction.MAX];
    Emission[] causes = new Emission[Reaction.MAX];
    private Effect emission;
    private float emissionSoundRate;
    private float emissionParticleRate;
    private float scale;
    private int layer;
    /**
     * Default equipment name, used when the entity has no equipped item with a dna.
     */
    String equip;
    
    @Override
    public void init(Entity entity) {
        entity.blood = false;
        entity.offset.set(0, 0);
        entity.setColor(1, 1, 1, 1);
        entity.pickPriority = pickPriority;
    }
    
    @Override
    public void update(Entity entity, float deltaTime) {
        // The magnitude is reset every frame, and rotateByAngle below then sets the sign of x for
        // facing.
        entity.scale.x = scale;
        entity.scale.y = scale;
        entity.layer = layer;
        
        if (emission != null) {
            // The timers live on the entity, so each entity sharing this controller keeps its own
            // emission rhythm.
            entity.emissionSoundTime += deltaTime;
            if (entity.emissionSoundTime > emissionSoundRate) {
                entity.emissionSoundTime = 0;
                emission.emitSound(entity);
            }
            
            entity.emissionParticleTime += deltaTime;
            if (entity.emissionParticleTime > emissionParticleRate) {
                entity.emissionParticleTime = 0;
                emission.emitParticles(entity);
            }
        }
        
        boolean swimming = false;
        Sprite[][] frames;
        // Terrain with a height below 30 counts as water; with no terrainDna the walking frames
        // are used.
        if (entity.terrainDna != null && entity.terrainDna.height < 30) {
            frames = charSprite.swimming;
            swimming = true;
        } else {
            frames = charSprite.walking;
        }
        
        int frameDirection = rotateByAngle(entity.scale, entity.angle);
        Sprite[] frameDir = frames[frameDirection];
        
        if (entity.actionAnimationTime > 0) {
            entity.actionAnimationTime -= deltaTime;
            entity.frame = PlayerEntityController.FRAME_MODIFY;
        } else {
            entity.frameTime += deltaTime;
            if (entity.frameTime > entity.frameRate) {
                entity.frameTime = 0;
                if (entity.velocity < 0.05f) {
                    entity.frameRate = 0.1f;
                    entity.frame = PlayerEntityController.FRAME_STAND;
                    entity.walkFrame = -1;
                } else {
                    // Example: velocity 1 gives 1 / 4.5, about 0.22 s per frame, while velocity 0
                    // would give about 0.44 s.
                    entity.frameRate = 1 / (2.25f * (entity.velocity + 1));
                    entity.walkFrame = (entity.walkFrame + 1) % PlayerEntityController.FRAMESET_WALK.length;
                    entity.frame = PlayerEntityController.FRAMESET_WALK[entity.walkFrame];
                    boolean step = false;
                    // Walking plays a footstep on the left and right frames of each four-frame
                    // cycle; swimming plays one only once per cycle, at index 0.
                    if (swimming) {
                        if (entity.walkFrame == 0) {
                            step = true;
                        }
                    } else if (entity.walkFrame == 0 || entity.walkFrame == 2) {
                        step = true;
                    }
                    if (step) {
                        // The lookup is keyed by terrain, and a missing entry means no footstep
                        // effect.
                        Effect footstep = C.context.footsteps.get(entity.terrainDna);
                        if (footstep != null) {
                            footstep.execute(entity);
                        }
                    }
                }
            }
        }
        
        entity.sprite = frameDir[entity.frame];
        
        String equipName;
        if (entity.equipped != null && entity.equipped.dna != null) {
            equipName = entity.equipped.dna.name;
        } else {
            equipName = equip;
        }
        if (equipName != null) {
            // The overlay set is fetched only while equipSprites is null, and that first frame
            // shows no overlay. Later frames reuse the fetched set.
            if (entity.equipSprites == null) {
                entity.equipSprites = C.context.equip.get(equipName);
                entity.equipSprite = null;
            } else if (swimming) {
                // While swimming, equipment shows only in the action pose.
                if (entity.frame == FRAME_MODIFY) {
                    entity.equipSprite = entity.equipSprites[frameDirection][entity.frame];
                } else {
                    entity.equipSprite = null;
                }
            } else {
                entity.equipSprite = entity.equipSprites[frameDirection][entity.frame];
            }
        } else {
            entity.equipSprite = null;
        }
    }
    
    @Override
    public boolean isVisibleOnTheMap(Entity entity) {
        return showInMap;
    }
    
    @Override
    public Drawable icon(Entity entity) {
        return icon;
    }
    
    @Override
    public Drawable craftIcon() {
        return icon;
    }
    
    /**
     * Keeps only the map, pick, layer, scale, icon and equip settings. The swimming frames come
     * from column 0, one sprite height below the walking row.
     */
    @Override
    public void setup(int x, int y, int size, float r, float g, float b, float a, float scale, int layer, int iconX, int iconY, int frames, float frameRate, boolean snap, boolean hasOffset, float offsetX, float offsetY, int craftIconX, int craftIconY, boolean showInMap, int pickPriority, int recipePriority, boolean floating, boolean blood, String equip) {
        this.showInMap = showInMap;
        this.pickPriority = pickPriority;
        icon = HudAssets.getIcon(iconX, iconY);
        this.layer = layer;
        this.scale = scale;
        this.equip = equip;
        charSprite = new CharSprite();
        charSprite.walking = EntityAssets.charFrames(x, y, 4, size);
        charSprite.swimming = EntityAssets.charFrames(0, y + size, 4, size);
    }
    
    @Override
    public void addReaction(byte type, Effect reaction) {
        reactions[type] = reaction;
    }
    
    /**
     * Only one emission is kept, so a later call replaces both rates and the effect.
     */
    @Override
    public void addEmission(float soundRate, float particleRate, Effect effect) {
        emissionSoundRate = soundRate;
        emissionParticleRate = particleRate;
        emission = effect;
    }
    
    /**
     * Action types without a registered reaction do nothing.
     */
    @Override
    public void react(Entity entity, byte actionType) {
        Effect effect = reactions[actionType];
        if (effect != null) {
            effect.execute(entity);
        }
    }
    
    @Override
    public boolean snap() {
        return false;
    }
    
    /**
     * Maps eight angles to two sprite rows. Angles 0, 7, 5 and 6 use row 1 and the rest use row 0,
     * with the x scale negated for 1, 2, 5 and 6 to mirror the sprite. Any other angle leaves
     * scale.x as it is and returns 0. Example: angle 6 sets scale.x to -scale and returns 1.
     */
    public int rotateByAngle(Vector2 scale, int angle) {
        int flipped = 0;
        switch (angle) {
            case 0:
            case 7:
                scale.x = this.scale;
                flipped = 1;
                break;
            case 1:
            case 2:
                scale.x = -this.scale;
                break;
            case 3:
            case 4:
                scale.x = this.scale;
                break;
            case 5:
            case 6:
                scale.x = -this.scale;
                flipped = 1;
                break;
        }
        return flipped;
    }
    
    @Override
    public int recipePriority() {
        return 0;
    }
    
    @Override
    public void addCause(byte type, Emission cause) {
        causes[type] = cause;
    }
    
    @Override
    public void cause(Entity source, Entity target, byte actionType) {
        // The registered emission is applied to the target only.
        Emission emission = causes[actionType];
        if (emission != null) {
            emission.apply(target);
        }
    }
}
