/*
 * Each frame runs the usual static update and then sets the flip, height and shadow, so these
 * three values win over anything super.update set.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;

/**
 * A projectile cast by the server: drawn like a static entity, raised over its shadow and turned
 * to face its flight.
 */
public class CastController extends StaticController {
    private static final float HEIGHT = 0.5f;

    @Override
    public void update(Entity entity, float deltaTime) {
        super.update(entity, deltaTime);
        flipByAngle(entity.scale, entity.angle);
        entity.height = HEIGHT;
        entity.shadowed = true;
    }
}
