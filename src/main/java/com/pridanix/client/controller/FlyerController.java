/*
 * Animates a flying entity each frame. After the shared per-frame work in common, it picks a
 * direction row of sprites and advances either a walk frame or an action frame. While the entity
 * moves it raises its height, and that height lifts the draw layer from the configured base toward
 * 9. A sleeping entity shows one fixed sprite at the base layer while it sinks.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class FlyerController extends EntityControllerAdapter {
    public static final int FRAME_WALK_LEFT = 0;
    public static final int FRAME_STAND = 1;
    public static final int FRAME_WALK_RIGHT = 2;
    public static final int FRAME_MODIFY = 3;
    private static final int[] FRAMESET_WALK = {FRAME_WALK_LEFT, FRAME_STAND, FRAME_WALK_RIGHT, FRAME_STAND};
    /**
     * Indexed first by the row rotateByAngle returns, then by a frame constant.
     */
    private Sprite[][] frames;
    private Sprite sleepFrame;
    
    @Override
    protected void afterSetup() {
        frames = EntityAssets.framesAsSprites(x, y, 4, size);
        // The sleeping sprite is the single cell 8 sizes to the right of x on the same row.
        sleepFrame = new Sprite(0, new TextureRegion(EntityAssets.texture, x + size * 8, y, size, size));
    }
    
    @Override
    public void update(Entity entity, float deltaTime) {
        common(entity, deltaTime);
        int frameDirection = rotateByAngle(entity.scale, entity.angle);
        Sprite[] frameDir = frames[frameDirection];
        
        if (entity.awake) {
            if (entity.actionAnimationTime > 0) {
                entity.actionAnimationTime -= deltaTime;
                entity.frame = FRAME_MODIFY;
            } else {
                entity.frameTime += deltaTime;
                if (entity.frameTime > entity.frameRate) {
                    entity.frameTime = 0;
                    if (entity.velocity < 0.05f) {
                        entity.frameRate = 0.1f;
                        entity.frame = FRAME_STAND;
                        // Setting -1 makes the next walking step start the cycle at index 0.
                        entity.walkFrame = -1;
                    } else {
                        // Faster movement shortens the step: velocity 0.05 gives about 0.24 s per
                        // frame, and velocity 1 gives 0.125 s.
                        entity.frameRate = 1 / (4f * (entity.velocity + 1));
                        entity.walkFrame = (entity.walkFrame + 1) % FRAMESET_WALK.length;
                        entity.frame = FRAMESET_WALK[entity.walkFrame];
                    }
                }
            }
            
            entity.sprite = frameDir[entity.frame];
            
            // Rises at 1 per second and falls twice as fast, clamped at 1 and 0, so that a long
            // frame keeps the layer within 9.
            if (entity.velocity > 0) {
                if (entity.height < 1) {
                    entity.height += deltaTime;
                    if (entity.height > 1) {
                        entity.height = 1;
                    }
                }
            } else {
                if (entity.height > 0) {
                    entity.height -= deltaTime * 2f;
                    if (entity.height < 0) {
                        entity.height = 0;
                    }
                }
            }
            
            // Example: a base layer of 3 at half height gives 3 + round(0.5 * 6) = 6, and full
            // height always reaches 9.
            entity.layer = layer + MathUtils.round(entity.height * (9 - layer));
        } else {
            entity.sprite = sleepFrame;
            // The layer drops to the base at once, while the height keeps sinking below.
            entity.layer = layer;
            if (entity.height > 0) {
                entity.height -= deltaTime * 2f;
                if (entity.height < 0) {
                    entity.height = 0;
                }
            }
        }
        
        entity.shadowed = true;
    }
}
