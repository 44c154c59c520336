/*
 * A 50x50 image that waits out an optional delay unseen, then, over 0.3 seconds, moves so its
 * center reaches (toX, toY), swells to 1.2 scale and back, and removes itself from the stage.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class FlyingIcon extends Image
{
	public FlyingIcon(Drawable icon, float fromX, float fromY, float toX, float toY, float delay)
	{
		super(icon);

		setBounds(fromX, fromY, 50, 50);
		setOrigin(25, 25);

		// With a delay the icon starts fully transparent, so it stays hidden until the fade-in
		// step runs.
		if (delay > 0)
		{
			setColor(1, 1, 1, 0);
		}

		addAction(Actions.sequence(
			Actions.alpha(0, delay),
			Actions.parallel(
				Actions.sequence(
					Actions.fadeIn(0.05f),
					Actions.alpha(1, 0.3f),
					Actions.removeActor()
				),
				Actions.sequence(
					Actions.scaleTo(1.2f, 1.2f, 0.2f, Interpolation.smooth),
					Actions.scaleTo(1, 1, 0.1f, Interpolation.smooth)
				),
				Actions.moveTo(toX - 25, toY - 25, 0.3f, Interpolation.smooth)
			)
		));
	}
}
