/*
 * Animates a moving creature-style entity. After the shared common step it picks a direction row
 * from the facing angle. While the entity is awake it plays the walk cycle at a speed scaled by
 * velocity, with one footstep effect per cycle; otherwise it shows a single sleep frame.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;

public class DynamicController extends EntityControllerAdapter {

	public static final int FRAME_WALK_LEFT = 0;
	public static final int FRAME_STAND = 1;
	public static final int FRAME_WALK_RIGHT = 2;

	private static final int[] FRAMESET_WALK = new int[] {
		FRAME_WALK_LEFT,
		FRAME_STAND,
		FRAME_WALK_RIGHT,
		FRAME_STAND
	};

	private Sprite sleepFrame;
	private Sprite[][] frames;

	public static final int FRAME_MODIFY = 3;

	@Override
	protected void afterSetup() {
		frames = EntityAssets.framesAsSprites(x, y, 4, size);
		// The sleep frame sits eight sprite widths to the right of x on the same sheet row.
		sleepFrame = new Sprite(0, new TextureRegion(EntityAssets.texture, x + size * 8, y, size, size));
	}

	@Override
	public void update(Entity entity, float dt) {

		boolean footstep = true;

		common(entity, dt);

		int frameDirection = rotateByAngle(entity.scale, entity.angle);
		Sprite[] frameDir = frames[frameDirection];

		if (entity.awake) {
			if (entity.actionAnimationTime > 0) {
				entity.actionAnimationTime -= dt;
				entity.frame = FRAME_MODIFY;
			} else {
				entity.frameTime += dt;

				if (entity.frameTime > entity.frameRate) {
					entity.frameTime = 0;
					if (entity.velocity < 0.05f) {
						entity.frameRate = 0.1f;// TODO make depend of dt :/
						entity.frame = FRAME_STAND;
						// Setting walkFrame to -1 makes the next moving step start at index 0, a
						// left step.
						entity.walkFrame = -1;
					} else {
						// Example: velocity 1 gives 1 / (2.5 * 2) = 0.2 s per frame.
						entity.frameRate = 1f / (2.5f * (entity.velocity + 1));
						entity.walkFrame = (entity.walkFrame + 1) % FRAMESET_WALK.length;
						entity.frame = FRAMESET_WALK[entity.walkFrame];

						footstep = entity.walkFrame == 0;
						if (footstep) {
							Effect footstepEffect = C.context.footsteps.get(entity.terrainDna);
							if (footstepEffect != null)
								footstepEffect.execute(entity);
						}
					}
				}
			}
			entity.sprite = frameDir[entity.frame];
		} else {
			// A sleeping entity's frame timers and action time are left untouched.
			entity.sprite = sleepFrame;
		}

	}

}
