/*
 * Each frame runs the usual static update, then flips the sprite to match the rotation the server
 * set.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;

/**
 * A static entity the player can rotate: the server turns positionState.rotation in 90 degree
 * steps, and each step flips the sprite to the next quarter (0, 90, 180, 270 give angles 0, 2, 4,
 * 6 of flipByAngle).
 */
public class StaticRotatedController extends StaticController {

    @Override
    public void update(Entity entity, float deltaTime) {
        super.update(entity, deltaTime);
        flipByAngle(entity.scale, entity.positionState.rotation / 45);
    }
}
