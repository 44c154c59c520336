/*
 * Drives a character-style entity each frame. update sets scale and layer, fires timed sound and
 * particle emissions, and picks walking or swimming frame rows from terrain height and facing
 * angle. It then advances the walk cycle by velocity with footstep effects and chooses an
 * equipment overlay sprite. setup loads the icon and sprite sheets that update reads, so it must
 * run before update; addReaction, addEmission and addCause fill the tables that react, update and
 * cause consult.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.CharSprite;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.types.Reaction;

public class CharEntityController implements EntityController {

    public static final int FRAME_WALK_LEFT = 0;
    public static final int FRAME_STAND = 1;
    public static final int FRAME_WALK_RIGHT = 2;
    public static final int FRAME_MODIFY = 3;

    /**
     * One walk cycle runs left, stand, right, stand; entity.walkFrame indexes this array.
     */
    private static final int[] FRAMESET_WALK = new int[] {
        FRAME_WALK_LEFT,
        FRAME_STAND,
        FRAME_WALK_RIGHT,
        FRAME_STAND
    };

    private float scale;
    private int layer;
    private Drawable icon;

	private CharSprite charSprite;
    private int pickPriority;
    private boolean showInMap;
    /**
     * Both tables are indexed directly by the action byte, so an action must lie in 0 to
     * Reaction.MAX - 1, and a second registration for the same action replaces the first.
     */
    Effect[] reactions = new Effect[Reaction.MAX];
    Emission[] causes = new Emission[Reaction.MAX];
    private Effect emission;
    private float emissionSoundRate;
    private float emissionParticleRate;
    String equip;

    @Override
    public void init(Entity entity) {
        entity.blood = false;
        // Each init draws a fresh small offset, with x in 0 to 0.4 and y in -0.4 to 0, replacing
        // any earlier one.
        entity.offset.set(MathUtils.random(0.4f), -MathUtils.random(0.4f));
        entity.setColor(1, 1, 1, 1);
        entity.pickPriority = pickPriority;
    }

    @Override
    public void update(Entity entity, float dt) {

        boolean footstep = true;
        entity.scale.x = scale;
        entity.scale.y = scale;
        entity.layer = layer;

        if (emission != null) {
            entity.emissionSoundTime += dt;
            // Each timer resets to 0 rather than subtracting the rate, so time past the threshold
            // is dropped.
            if (entity.emissionSoundTime > emissionSoundRate) {
                entity.emissionSoundTime = 0;
                emission.emitSound(entity);
            }

            entity.emissionParticleTime += dt;
            if (entity.emissionParticleTime > emissionParticleRate) {
                entity.emissionParticleTime = 0;
                emission.emitParticles(entity);
            }

        }

		//Sprite animation
        boolean swimming = false;
        Sprite[][] frames;
        // Terrain height below 30 switches to the swimming rows, which also changes footstep
        // spacing and hides equipment.
        if (entity.terrainDna != null && entity.terrainDna.height < 30) {
            frames = charSprite.swimming;
            swimming = true;
        } else {
            frames = charSprite.walking;
        }

		// rotateByAngle also mirrors scale.x, which was set to scale just above, and returns row 0
		// or 1.
		int frameDirection = rotateByAngle(entity.scale, entity.angle);
		Sprite[] frameDir = frames[frameDirection];

		if (entity.actionAnimationTime > 0) {
			entity.actionAnimationTime -= dt;
			entity.frame = FRAME_MODIFY;
		} else {
			entity.frameTime += dt;

			if (entity.frameTime > entity.frameRate) {
				entity.frameTime = 0;

				// Setting walkFrame to -1 makes the next moving step start at index 0, a left
				// step.
				if (entity.velocity < 0.05f) {
					entity.frameRate = 0.1f;// TODO make depend of dt :/
					entity.frame = FRAME_STAND;
					entity.walkFrame = -1;
				} else {
					// Faster movement shortens each frame: velocity 1 gives 1 / (2.25 * 2), about
					// 0.22 s, and velocity 0.05 gives about 0.42 s.
					entity.frameRate = 1f / (2.25f * (entity.velocity + 1));
					entity.walkFrame = (entity.walkFrame + 1) % FRAMESET_WALK.length;
					entity.frame = FRAMESET_WALK[entity.walkFrame];

                    // Swimming triggers one footstep effect per four-frame cycle; walking triggers
                    // two, on each left and right step.
                    if (swimming) {
                        footstep = entity.walkFrame == 0;
                    } else {
                        footstep = entity.walkFrame == 0 || entity.walkFrame == 2;
                    }

                    if (footstep) {
                        Effect footstepEffect = C.context.footsteps.get(entity.terrainDna);
                        if (footstepEffect != null)
                            footstepEffect.execute(entity);
                    }
                }

            }

        }
        // frame can be FRAME_MODIFY (3), so each direction row needs four sprites, matching the
        // four columns requested in setup.
        entity.sprite = frameDir[entity.frame];

        if (swimming) {
            entity.equipSprite = null;
        } else if (entity.equipped != null) {
            // The overlay set is looked up once and cached on the entity, and later frames reuse
            // it.
            if (entity.equipSprites == null)
                entity.equipSprites = C.context.equip.get(entity.equipped.dna.name);
            entity.equipSprite = entity.equipSprites[frameDirection][entity.frame];
        } else if (equip != null) {
            if (entity.equipSprites == null)
                entity.equipSprites = C.context.equip.get(equip);
            entity.equipSprite = entity.equipSprites[frameDirection][entity.frame];
        }

        // This block runs after the branches above and sets equipSprite again, clearing it when
        // swimming or when there is neither an equipped item nor a default equip name.
        if (swimming || (entity.equipped == null && equip == null)) {
            entity.equipSprite = null;
        } else {
            if (entity.equipSprites == null)
                entity.equipSprites = C.context.equip.get(entity.equipped.dna.name);
            entity.equipSprite = entity.equipSprites[frameDirection][entity.frame];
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

    @Override
    public void setup(
            int x, int y, int size,
            float r, float g, float b, float a,
            float scale, int layer,
            int iconX, int iconY,
            int frames, float frameRate,
            boolean snap, boolean hasOffset, float offsetX, float offsetY,
            int craftIconX, int craftIconY,
            boolean showInMap, int pickPriority, int recipePriority, boolean floating, boolean blood, String equip) {

        this.showInMap = showInMap;
        this.pickPriority = pickPriority;

		//icon
		icon = HudAssets.getIcon(iconX, iconY);

		//sprite
        this.layer = layer;
		this.scale = scale;
        this.equip = equip;
		charSprite = new CharSprite();
		charSprite.walking = EntityAssets.charFrames(x, y, 4, size);
		// Swimming frames come from one fixed sheet position for every character, whatever x and y
		// are.
		charSprite.swimming = EntityAssets.charFrames(0, 1024 - size, 4, size);
    }

    @Override
    public void addReaction(byte action, Effect effect) {
        reactions[action] = effect;
    }

    @Override
    public void addEmission(float soundRate, float particleRate, Effect effect) {
        emissionSoundRate=  soundRate;
        emissionParticleRate = particleRate;
        emission = effect;
    }

    @Override
    public void react(Entity entity, byte action) {
        Effect effect = reactions[action];
        if (effect != null)
            effect.execute(entity);
    }

    @Override
    public boolean snap() {
        return false;
    }

    /**
     * Mirrors the sprite horizontally to face the given angle and returns the frame direction row.
     */
    public int rotateByAngle(Vector2 scaleVector, int angle) {
        // Angles 0 and 7 keep scale positive and return row 1; 1 and 2 flip to -scale and return
        // row 0; 3 and 4 stay positive with row 0; 5 and 6 flip and return row 1. Any other angle
        // leaves scale.x alone and returns 0.
        int flipped = 0;
        switch (angle) {
            case 7:
            case 0:
                scaleVector.x = scale;
                flipped = 1;
                break;
            case 1:
            case 2:
                scaleVector.x = -scale;
                break;
            case 3:
            case 4:
                scaleVector.x = scale;
                break;
            case 5:
            case 6:
                scaleVector.x = -scale;
                flipped = 1;
                break;
        }

        return flipped;
    }

    @Override
    public int recipePriority() {
        // Always 0, because the recipePriority passed to setup is not stored here.
        return 0;
    }

    @Override
    public void addCause(byte action, Emission cause) {
        causes[action] = cause;
    }

    @Override
    public void cause(Entity entity, Entity target, byte action) {
        Emission cause = causes[action];
        // The emission is applied to the target entity, not to the entity causing the action.
        if (cause != null)
            cause.apply(target);
    }
}
