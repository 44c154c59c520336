/*
 * Shows a fixed or looping sprite. A single-frame entity stays on frame 0, and other entities loop
 * on frameRate. Entities with active hours loop only while awake and keep frame 0 for sleep.
 */
package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class StaticController extends EntityControllerAdapter {
    
    private Sprite[] frames;
    
    @Override
    protected void afterSetup() {
        frames = EntityAssets.getFramesAsSprites(x, y, frameCount, size);
    }
    
    @Override
    public void update(Entity entity, float deltaTime) {
        common(entity, deltaTime);
        
        if (frameCount == 1) {
            entity.sprite = frames[0];
        } else {
            // Without active hours, all frames loop, including frame 0.
            if (entity.dna.activeHours == null) {
                entity.frameTime += deltaTime;
                if (entity.frameTime > frameRate) {
                    entity.frameTime = 0;
                    entity.frame = (entity.frame + 1) % frameCount;
                }
            } else {
                if (entity.awake) {
                    entity.frameTime += deltaTime;
                    if (entity.frameTime > frameRate) {
                        entity.frameTime = 0;
                        // Cycles from 1 to frameCount - 1 and skips 0. With 4 frames, 3 goes back
                        // to 1, and a frame of 0 becomes 1.
                        entity.frame = (entity.frame % (frameCount - 1)) + 1;
                    }
                } else {
                    entity.frame = 0;
                }
            }
            entity.sprite = frames[entity.frame];
        }
    }
}
