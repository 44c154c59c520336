/*
 * A character window where the player edits a display name and picks one of four fixed player dna
 * models. show must run before any button is used, since every listener reads the entity it
 * stores. Picking a model sends a DNA_STATE message and closes the window. Resume sends CHAR_STATE
 * only if the name text changed, then closes. Quit ends the session. The chars map links each dna
 * to its button so that select can mark the current choice.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud.WindowState;
import com.pridanix.client.util.HudUtils;
import com.pridanix.core.api.M;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.state.DnaState;
import com.pridanix.core.dna.DnaMap;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CharWindow extends Window {

  private Entity entity;
  protected Dna selectedDna;
  /**
   * One button per offered dna, filled by charButton and read by select to keep exactly the chosen
   * one checked.
   */
  private final Map<Dna, Button> chars = new HashMap<Dna, Button>();
  private final TextField nameField;

  public CharWindow(Hud hud, float w, float h) {
    super(hud, w, h);

    Group group = new Group();
    group.setBounds(10, 10, getContentWidth() - 20, getContentHeight() - 20);

    nameField = new TextField("", HudAssets.textFieldStyle);
    nameField.setName("NAME TEXT FIELD");
    nameField.setTouchable(Touchable.enabled);
    nameField.setWidth(group.getWidth());
    nameField.setHeight(50);
    nameField.setY(group.getHeight() - nameField.getHeight());

    // Tapping the field gives it stage keyboard focus and opens the onscreen keyboard.
    nameField.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        C.hud.stage.setKeyboardFocus(nameField);
        nameField.getOnscreenKeyboard().show(true);
      }
    });

    nameField.addListener(new InputListener() {
      @Override
      public boolean keyTyped(InputEvent event, char c) {
        return super.keyTyped(event, c);
      }
    });

    group.addActor(nameField);

    // Four buttons with 10 spacing between them fit the group width: 4 sizes plus 3 gaps is the
    // width minus 10.
    float size = group.getWidth() / 4 - 10;

    ArrayList<Dna> dnas = new ArrayList<Dna>();
    dnas.add( DnaMap.get("Player1"));
    dnas.add( DnaMap.get("Player2"));
    dnas.add( DnaMap.get("Player3"));
    dnas.add( DnaMap.get("Player4"));

    float x = 0;
    float y = nameField.getY() - size - 10;

    for (final Dna dna : dnas) {
      group.addActor(charButton(dna, x, y, size));
      x += 10 + size;
    }

    Button backButton = HudUtils.textButton( //
        Ge.translate("options.Resume"), //
        HudAssets.textButtonStyle//
    );
    backButton.setBounds( //
        0, 0, //
        (group.getWidth() - 10) / 2, 60);
    backButton.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        String newName = nameField.getText();
        // The name is compared with the stored one so that the server gets a message only when it
        // changed; show ensures the stored name is not null.
        if (!entity.charState.name.equals(newName)) {
          entity.charState.name = newName;
          C.messenger.send(M.CHAR_STATE, entity.charState);
        }
        C.hud.setWindowState(WindowState.NONE);
        nameField.getOnscreenKeyboard().show(false);
      }
    });

    group.addActor(backButton);

    Button quitButton = HudUtils.textButton( //
        Ge.translate("options.Quit"), //
        HudAssets.textButtonStyle //
    );
    quitButton.setColor(1, 0.7f, 0.7f, 1);
    quitButton.setBounds( //
        backButton.getWidth() + 5, 0, //
        (group.getWidth() - 10) / 2, 60);
    quitButton.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        nameField.getOnscreenKeyboard().show(false);
        C.stopSession(true);
      }
    });
    group.addActor(quitButton);

    contents(group);
  }

  private Button charButton(final Dna dna, float x, float y, float size) {
    // The third drawable is the checked look, which is how select shows the current choice.
    Button button = new Button( //
        HudAssets.skinButtonUp, //
        HudAssets.skinButtonUp, //
        HudAssets.skinButtonDown //
    );

    button.setBounds(x, y, size, size);

    button.add(new Image(C.context.entityControllers[dna.id].icon(C.player)));

    button.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        selectedDna = dna;
        select();

        // The dna is switched locally and on the server only when it differs from the entity's
        // current dna; the window closes either way.
        if (entity.dna != selectedDna) {
          Ge.log.v(entity + " changed DNA to " + selectedDna.name);
          entity.dnaState.dna = selectedDna;

          // The message holds just the entity id and the new dna, not the entity's whole state
          // object.
          DnaState dnaState = new DnaState();
          dnaState.dna = selectedDna;
          dnaState.id = entity.id;
          C.messenger.send(M.DNA_STATE, dnaState);
        }

        C.hud.setWindowState(WindowState.NONE);
      }
    });

    chars.put(dna, button);

    return button;
  }

  public void show(Entity entity) {
    setIcon(C.context.getEntityIcon(entity));
    setTitle("Character");
    this.entity = entity;
    this.selectedDna = entity.dna;

    // A null name becomes an empty string so that the field can show it and the Resume comparison
    // does not fail.
    if (entity.charState.name == null) {
      entity.charState.name = "";
    }
    nameField.setText(entity.charState.name);

    select();
    setVisible(true);
  }

  /**
   * Uses equals, so the button whose dna matches selectedDna is checked and every other button is
   * unchecked.
   */
  private void select() {
    for (Map.Entry<Dna, Button> entry : chars.entrySet()) {
      entry.getValue().setChecked(selectedDna.equals(entry.getKey()));
    }
  }
}
