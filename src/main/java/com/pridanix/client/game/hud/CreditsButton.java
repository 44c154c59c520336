/*
 * Shows the player's credit balance under a gem icon, and toggles the STORE window on click. act()
 * rewrites the label only when balance() changes. It also shows a "not enough credits" panel below
 * the button while a timer started by showWarning() is running.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

public class CreditsButton extends Group {

	private final Label label;
	public final Image icon;
	private Group warningGroup;

	private final float spacing = 10;
	private float showWarningTimer;
	/**
	 * Starts at -1, so the first act() writes the label unless balance() itself returns -1.
	 */
	private int lastCredits = -1;

	public CreditsButton(float w, float h) {
		setSize(w, h);

		icon = new Image(HudAssets.iconGem);
		icon.setSize(50f, 50f);
		icon.setPosition(w - icon.getWidth(), h - icon.getHeight());

		label = new Label("", HudAssets.labelSmallLightStyle);
		label.setAlignment(Align.center);
		// A 10px strip directly below the icon, as wide as the icon.
		label.setBounds(icon.getX(), icon.getY() - spacing, icon.getWidth(), spacing);

		addActor(icon);
		addActor(label);

		warningGroup = new Group();
		warningGroup.setVisible(false);
		// The warning panel hangs one button height below the button, right-aligned with it and
		// 200 wide.
		warningGroup.setBounds(-200f + w, -h, 200f, h);
		addActor(warningGroup);

		Image warningButton = new Image(HudAssets.white);
		warningButton.setColor(.5f, .1f, .4f, .5f);
		warningButton.setSize(warningGroup.getWidth(), warningGroup.getHeight());
		warningGroup.addActor(warningButton);

		Label warningLabel = new Label(Ge.translate("hud.NotEnoughCredits"), HudAssets.labelLightStyle);
		warningLabel.setAlignment(Align.center, Align.center);
		warningLabel.setWrap(true);
		warningLabel.setBounds(10f, 10f, warningGroup.getWidth() - 10f * 2,
				warningGroup.getHeight() - 10f * 2);
		warningGroup.addActor(warningLabel);

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				C.hud.toggleWindowState(Hud.WindowState.STORE);
			}
		});
	}

	public void showWarning() {
		// Each call restarts the warning at 5 seconds rather than adding to the remaining time.
		showWarningTimer = 5;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		if (lastCredits != C.credits.balance()) {
			lastCredits = C.credits.balance();
			label.setText(lastCredits + " x");
		}

		// Counts down by frame time; the panel stays visible on every frame that starts with time
		// left, and the timer may end slightly below zero.
		if (showWarningTimer > 0) {
			showWarningTimer -= delta;
			warningGroup.setVisible(true);
		} else {
			warningGroup.setVisible(false);
		}
	}

}
