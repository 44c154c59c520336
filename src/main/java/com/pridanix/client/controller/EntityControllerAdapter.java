/*
 * Shared base for data-driven entity controllers. setup copies the type's sheet position, offsets,
 * colour, scale, layer and flags, builds both icons, then calls afterSetup so a subclass can load
 * frames from the stored fields. init places each entity's offset. Subclasses call common at the
 * start of update to apply colour, scale, layer, shallow-terrain transparency and timed emissions.
 * addReaction and addCause fill the tables that react and cause read.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.types.Reaction;

public abstract class EntityControllerAdapter implements EntityController {

	//model
	int x;
	int y;
	int size;

	/**
	 * Indexed directly by the event byte, so events must lie in 0 to Reaction.MAX - 1; registering
	 * the same event again replaces the earlier entry.
	 */
	Effect[] reactions = new Effect[Reaction.MAX];
	Emission[] causes = new Emission[Reaction.MAX];
	boolean snap;
	boolean hasOffset;
	float offsetX;
	float offsetY;

	Color color;
	/**
	 * Packed once in setup so common can pass it to setColor each frame without packing it again.
	 */
	float colorBits;
	float scale;
	int layer;
	Drawable icon;
	Drawable craftIcon;
	int iconX;
	int iconY;
	int frameCount;
	float frameRate;
	private boolean showInMap;
	Effect emission;

    private float emissionSoundRate;
    private float emissionParticleRate;
    private int pickPriority;
    private boolean floating;
    private boolean blood;
    private int recipePriority;

    @Override
	public void setup(
            int x, int y, int size,
            float r, float g, float b, float a,
            float scale, int layerZ,
            int iconX, int iconY,
            int frameCount, float frameRate,
            boolean snap, boolean hasOffset, float offsetX, float offsetY,
            int craftIconX, int craftIconY,
            boolean showInMap, int pickPriority, int recipePriority, boolean floating, boolean blood, String equip) {
		this.x = x;
		this.y = y;
		this.size = size;
		this.snap = snap;
		this.hasOffset = hasOffset;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.iconX = iconX;
		this.iconY = iconY;
		this.showInMap = showInMap;
        this.pickPriority = pickPriority;
        this.recipePriority = recipePriority;
        this.floating = floating;
        this.blood = blood;


		icon = HudAssets.getIcon(this.iconX, this.iconY);
		craftIcon = HudAssets.getIcon(craftIconX, craftIconY);
		color = new Color(r, g, b, a);
		colorBits = color.toFloatBits();

		this.scale = scale;
		layer = layerZ;

        this.frameCount = frameCount;
        this.frameRate = frameRate;

        // Runs last so subclasses see every field set above, including frameCount and size.
        afterSetup();
	}

	@Override
	public void addReaction(byte event, Effect effect) {
		reactions[event] = effect;
	}

    @Override
    public void addEmission(float soundRate, float particleRate, Effect effect) {
	    emissionSoundRate = soundRate;
        emissionParticleRate = particleRate;
        emission = effect;
    }

    @Override
	public void addCause(byte event, Emission cause) {
		this.causes[event] = cause;
	}

	@Override
	public void cause(Entity entity, Entity target, byte action) {
		Emission cause = causes[action];
		if (cause != null)
			cause.apply(target);
	}

	@Override
	public void react(Entity entity, byte event) {
		Effect effect = reactions[event];
		if (effect != null)
			effect.execute(entity);
	}

	@Override
	public void init(Entity entity) {
        entity.blood = blood;
		// hasOffset takes precedence over snap. Without either, an offset that is already set is
		// kept, so a second init does not move the entity.
		if (hasOffset) { // fixed entity position offset
			entity.offset.x = offsetX;
			entity.offset.y = offsetY;
		} else if (snap) { // snap to tile start position
			entity.offset.x = 0;
			entity.offset.y = 0;
		} else if (entity.offset.x == 0 && entity.offset.y == 0) {// offset hasn't been initialized yet
            // The random offset has x in 0 to 0.4 and y in -0.4 to 0.
            entity.offset.set(MathUtils.random(.4f), -MathUtils.random(.4f));
        }
        entity.pickPriority = pickPriority;
	}

	protected abstract void afterSetup();

	@Override
	public Drawable icon(Entity entity) {
		return icon;
	}

    @Override
    public Drawable craftIcon() {
        return craftIcon;
    }

    protected void common(Entity entity, float dt) {
        // Colour, including alpha, is reset every frame, so the half alpha below lasts only while
        // the entity stays on low terrain.
        entity.setColor(color.r, color.g, color.b, color.a, colorBits);
        entity.scale.x = scale;
        entity.scale.y = scale;
        entity.layer = layer;

        // Terrain height below 30 makes non-floating entities half transparent.
        if (!floating && entity.terrainDna != null && entity.terrainDna.height < 30)
            entity.setAlpha(0.5f);

        if (emission != null) {
            entity.emissionSoundTime += dt;
            // Timers reset to 0 rather than subtracting the rate, so any overshoot is dropped.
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
    }

	@Override
	public boolean isVisibleOnTheMap(Entity entity) {
		return showInMap;
	}

	/**
	 * Flips the scale vector on both axes so the sprite faces the given angle.
	 */
	public void flipByAngle(Vector2 scaleVector, int angle) {
		// Angles 0 and 7 keep both axes positive; 1 and 2 flip y; 3 and 4 flip both, turning the
		// sprite 180 degrees; 5 and 6 flip x. Any other angle leaves the vector unchanged.
		switch (angle) {
			case 7:
			case 0:
				scaleVector.x = scale;
				scaleVector.y = scale;
				break;
			case 1:
			case 2:
				scaleVector.x = scale;
				scaleVector.y = -scale;
				break;
			case 3:
			case 4:
				scaleVector.x = -scale;
				scaleVector.y = -scale;
				break;
			case 5:
			case 6:
				scaleVector.x = -scale;
				scaleVector.y = scale;
				break;
		}
	}

	/**
	 * Mirrors the sprite horizontally to face the given angle and returns the frame direction row.
	 */
	public int rotateByAngle(Vector2 scaleVector, int angle) {
        // Same mapping as in CharEntityController: angles 0, 7, 5 and 6 return row 1 and the rest
        // return 0, and angles 1, 2, 5 and 6 set scale.x to -scale.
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
	public boolean snap() {
		return this.snap;
	}

    @Override
    public int recipePriority() {
        return recipePriority;
    }
}
