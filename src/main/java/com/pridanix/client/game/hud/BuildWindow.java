/*
 * A hidden window listing every recipe that the current crafter and the player's container yield,
 * as a scrollable grid of BuildItemButton tiles three columns wide. show stores the crafter and
 * mode and calls update, which rebuilds all tiles from scratch. Clicking the title closes the
 * window through the HUD.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud.WindowState;
import com.pridanix.client.util.RecipeHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BuildWindow extends Group {
  private Image bg;
  private Image icon;
  private Label titleLabel;
  private Entity crafter;
  private Entity lastCrafter;

  public final Group itemsPanel;
  private final ScrollPane scrollPane;
  private boolean isBuildType;
  private final int columns = 3;
  final float pad = 5;

  /**
   * Orders by dna level ascending, then by the controller's recipePriority ascending, then by dna
   * name.
   */
  Comparator<RecipeHolder> recipeComparator = new Comparator<RecipeHolder>() {
    @Override
    public int compare(RecipeHolder a, RecipeHolder b) {

      int r = -1;
      if (a.dna.level < b.dna.level) {
        // lower level first, r stays -1
      } else if (a.dna.level > b.dna.level) {
        r = 1;
      } else {
        EntityController ca = C.context.getController(a.dna);
        EntityController cb = C.context.getController(b.dna);

        if (ca.recipePriority() > cb.recipePriority()) {
          r = 1;
        } else if (ca.recipePriority() >= cb.recipePriority()) {
          r = a.dna.name.compareTo(b.dna.name);
        }
      }

      return r;
    }
  };


  public BuildWindow( //
      float w, // width
      float h // height
  ) {
    setSize(w, h);

    bg = new Image(HudAssets.skinWindow);
    bg.setColor(0.35f, 0.55f, 0.75f, 1);
    bg.setSize(w, h);
    addActor(bg);

    // The "X" label only marks a corner; it has no listener of its own, and closing goes through
    // the title label.
    Label closeIcon = new Label( //
        "X",
        HudAssets.labelLightStyle);
    closeIcon.setColor(1, 1, 1, 0.75f);
    closeIcon.setAlignment(Align.center);
    closeIcon.setSize(50, 50);
    closeIcon.setPosition( //
        w - closeIcon.getWidth() - 10, //
        getHeight() - closeIcon.getHeight() //
    );
    addActor(closeIcon);

    icon = new Image();
    icon.setWidth(50f);
    icon.setHeight(50f);
    icon.setX(10f);
    icon.setY(getHeight() - icon.getHeight());
    addActor(icon);

    titleLabel = new Label("", //
        HudAssets.labelLightStyle //
    );
    titleLabel.setBounds(0, getHeight() - icon.getHeight(), w, icon.getHeight());
    titleLabel.setAlignment(Align.center, Align.center);
    titleLabel.addListener(new ClickListener() {
      public void clicked(InputEvent event, float x, float y) {
        C.hud.setWindowState(WindowState.NONE);
      }
    });
    addActor(titleLabel);

    itemsPanel = new Group();
    scrollPane = new ScrollPane(itemsPanel);
    scrollPane.setBounds(5, 5, w - 10, h - 10 - icon.getHeight());
    addActor(scrollPane);

    setVisible(false);
  }

  public void show(Entity crafter, boolean isBuildType) {
    setVisible(true);
    this.crafter = crafter;
    this.isBuildType = isBuildType;
    update();
  }

  /**
   * Safe to call again while open; all tiles are discarded and recreated so they reflect the
   * current recipes, balance and level.
   */
  public void update() {
    ArrayList<RecipeHolder> recipes; //
    recipes = RecipeHolder.getAllRecipesFrom(crafter, C.player.getContainer());

    Collections.sort(recipes, recipeComparator);

    float w = scrollPane.getWidth() / columns;
    itemsPanel.setWidth(scrollPane.getWidth());
    // Rows are 180 high and one extra row is always added; e.g. 7 recipes give 7/3 + 1 = 3 rows,
    // or 540.
    float itemsHeight = 180 * (recipes.size() / columns + 1);
    // The panel is at least as tall as the viewport, so tiles laid out from the top edge stay at
    // the top when the list is short.
    itemsPanel.setHeight( //
        Math.max(itemsHeight, scrollPane.getHeight()) //
    );

    float y = itemsPanel.getHeight() - 180;
    float x = 0;

    int col = 0;

    itemsPanel.clear();

    for (int i = 0; i < recipes.size(); i++) {
      BuildItemButton slot = new BuildItemButton(w, 180, recipes.get(i), crafter, isBuildType);
      slot.setPosition(x, y);
      itemsPanel.addActor(slot);

      if (++col == columns) {
        col = 0;
        x = 0;
        y -= 180;
      } else {
        x += w;
      }
    }

    // Title, icon and scroll position are reset only when the crafter changes, so refreshing for
    // the same crafter keeps the scroll offset.
    if (lastCrafter != crafter) {
      lastCrafter = crafter;

      titleLabel.setText(crafter.name);

      icon.setDrawable(C.context.getEntityIcon(crafter.dna));

      scrollPane.setScrollY(0);
    }

    scrollPane.layout();
  }

  @Override
  public void act(float delta) {
    super.act(delta);
  }
}
