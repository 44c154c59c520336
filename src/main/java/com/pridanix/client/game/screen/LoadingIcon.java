/*
 * Image whose alpha follows the progress that its LoadingListener reports on every act() call, so
 * a faint icon marks an unfinished loading stage.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pridanix.client.util.LoadingListener;

public class LoadingIcon extends Image {

	private final LoadingListener listener;
	
	public LoadingIcon(Drawable icon, LoadingListener listener) {
		super(icon);
		this.listener = listener;
	}
	
	/**
	 * Sets the icon's alpha to the listener's progress.
	 */
	@Override
	public void act(float delta) {
		setColor(getColor().r, getColor().g, getColor().b, listener.progress());
		
		super.act(delta);
	}
}
