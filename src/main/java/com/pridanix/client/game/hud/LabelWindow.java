/*
 * A rename dialog placed at the top center of the stage, with a text field and a confirm button.
 * show() fills the field with the target's current character name, or leaves it empty. apply()
 * writes the text into the target's CharState, creating one if none exists, and sends it as a
 * CHAR_STATE message. It then hides the on-screen keyboard and sets the HUD window state to NONE.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.M;
import com.pridanix.core.api.state.CharState;

import fabrica.ge.Ge;

public class LabelWindow extends Window
{
	private Entity target;
	private TextField nameField;
	private Button okButton;
	private Group group;

	public LabelWindow(Hud hud)
	{
		super(hud, 400, 150);

		setX((hud.stage.getWidth() - getWidth()) / 2);
		setY(hud.stage.getHeight() - getHeight());

		nameField = new TextField("", HudAssets.textFieldStyle);
		nameField.setName("LabelTextField");
		// The field leaves 60 px for the 50 px button plus its 5 px gap.
		nameField.setWidth(getContentWidth() - 60);
		nameField.setHeight(50);
		nameField.setY(10);

		okButton = new Button(HudAssets.iconCheckOn);
		okButton.setWidth(50);
		okButton.setHeight(50);
		okButton.setX(nameField.getWidth() + 5);
		okButton.setY(nameField.getY());
		okButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y)
			{
				apply();
			}
		});

		group = new Group();
		group.addActor(nameField);
		group.addActor(okButton);

		contents(group);
	}

	public void show(final Entity target)
	{
		setVisible(true);

		setTitle(Ge.translate("hud.Rename"));
		setIcon(C.context.getEntityIcon(target));

		this.target = target;

		if (target.charState != null && target.charState.name != null)
		{
			nameField.setText(target.charState.name);
		}
		else
		{
			nameField.setText("");
		}
	}

	public void apply()
	{
		String text = nameField.getText();

		if (target.charState == null)
		{
			target.setCharState(new CharState());
		}
		// The local CharState is changed before it is sent. An empty field is sent as an empty
		// name.
		target.charState.name = text;

		// Request target rename
		C.messenger.send(M.CHAR_STATE, target.charState);

		nameField.getOnscreenKeyboard().show(false);

		C.hud.setWindowState(Hud.WindowState.NONE);
	}
}
