/*
 * Contract for per-type entity behaviour. setup configures a type once from its data, init
 * prepares each new entity, and update runs every frame. react and cause look up the effects and
 * emissions registered for an event byte.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.entity.Entity;

public interface EntityController {

	void init(Entity entity);

	void update(Entity entity, float dt);

    boolean isVisibleOnTheMap(Entity entity);

	Drawable icon(Entity entity);

    Drawable craftIcon();

    /**
     * setup receives every visual and gameplay attribute in one call, and an implementation may
     * ignore some of them.
     */
    void setup(
            int x, int y, int size,
            float r, float g, float b, float a,
            float scale, int layerZ,
            int iconX, int iconY,
            int frameCount, float frameRate,
            boolean snap, boolean hasOffset,
            float offsetX, float offsetY,
            int craftIconX, int craftIconY,
            boolean showInMap, int pickPriority, int recipePriority, boolean floating, boolean blood, String equip);

    void addReaction(byte event, Effect effect);

    void addEmission(float soundRate, float particleRate, Effect effect);

    void addCause(byte event, Emission cause);

    void react(Entity entity, byte event);

    void cause(Entity entity, Entity target, byte event);

    boolean snap();

    int recipePriority();
}
