/*
 * A grid tile for one recipe, laid out as an icon with a translated name, a row of ingredient
 * icons, and a footer that shows either a required level, a remaining amount or a gem price. The
 * constructor builds all child actors once, so the tile shows state as it was at creation. It
 * branches on whether the world level is high enough for the recipe's dna; only then is a click
 * listener attached. In build mode a click hands the recipe to the HUD. Otherwise clicks are
 * counted and the countdown in act sends one CraftAction carrying the total.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.CraftAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud.WindowState;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.types.Action;

import fabrica.ge.Ge;

public class BuildItemButton extends Button {
  /**
   * Seconds left before queued clicks are sent as one craft; zero or less means nothing is
   * pending.
   */
  private float waiting;
  private float spacing = 10;
  private float top = 0;
  private float left = spacing;
  private float bottom = spacing;
  private float contentWidth;
  private float iconSize = 40;
  private float labelSize = 20;
  private final RecipeHolder recipeHolder;
  private final Entity crafter;
  private final Image icon;
  private final Group footer;
  private Label amountLabel;
  private int amount;
  private int maxAmount;

  public BuildItemButton( //
      float w, //
      float h, //
      RecipeHolder recipeHolder, //
      Entity crafter, //
      final boolean isBuildType //
  ) {
    super( //
        HudAssets.skinPaper, //
        HudAssets.skinPaperActive //
    );

    this.recipeHolder = recipeHolder;
    this.crafter = crafter;

    setColor(0.6f, 0.75f, 1f, 1f);

    setSize(w, h);
    // Upper edge of the content area, 20 below the tile top; the icon hangs from it and the name
    // label sits under the icon.
    float top = h - spacing * 2;
    contentWidth = w - 2 * spacing;

    Dna dna = recipeHolder.dna;

    icon = new Image(C.context.getEntityIcon(dna));
    icon.setBounds((w - iconSize) / 2, top - iconSize, iconSize, iconSize);
    addActor(icon);

    Label nameLabel = new Label( //
        Ge.translate("dna." + dna.name), //
        HudAssets.labelSmallLightStyle);
    nameLabel.setAlignment(Align.center);
    nameLabel.setBounds(left, icon.getY() - spacing - labelSize, contentWidth, labelSize);
    addActor(nameLabel);

    footer = new Group();
    footer.setBounds(spacing / 2, spacing / 2, getWidth() - spacing, 35);
    addActor(footer);

    Image priceBg = new Image(HudAssets.white);
    priceBg.setColor(0, 0, 0, 0.25f);
    priceBg.setBounds(0, 0, footer.getWidth(), footer.getHeight());
    footer.addActor(priceBg);

    amountLabel = new Label( //
        "", //
        HudAssets.labelSmallLightStyle);
    amountLabel.setVisible(false);
    amountLabel.setAlignment(Align.center);
    amountLabel.setBounds(0, 0, footer.getWidth(), footer.getHeight());
    footer.addActor(amountLabel);

    // A recipe whose dna level is above the current world level gets only the level notice and no
    // click listener, so the tile cannot be used.
    if (dna.level > C.vision.worldState.level) {
      setupRequiredLevel();
    } else {
      setupIngredients();

      amount = 0;
      maxAmount = recipeHolder.amount;

      // A non-positive stock means the item must be paid for, and setupPrice then replaces
      // maxAmount with 1 or 0 depending on the balance.
      if (recipeHolder.amount <= 0) {
        setupPrice();
      }

      addListener(new ClickListener() {
        public void clicked(InputEvent event, float x, float y) {
          if (isBuildType) {
            C.hud.selectRecipe(recipeHolder);

            C.hud.flyingIcon(icon.getDrawable(), icon, C.hud.craftButton.icon);
          } else {
            // Each click restarts the countdown, so rapid clicks are batched into one craft; e.g.
            // with maxAmount 3, two quick clicks leave amount 2 and the label at "1", and 0.5s
            // later act sends one CraftAction for 2.
            if (amount < maxAmount) {
              int remaining = maxAmount - amount;
              // The last allowed click waits only 0.01s, since no further click can be added.
              waiting = remaining > 1 ? 0.5f : 0.01f;
              amount++;

              if (remaining > 1) {
                amountLabel.setText("" + (remaining - 1));
                amountLabel.setVisible(true);
              } else {
                amountLabel.setVisible(false);
              }
            } else {
              // Once the limit is reached (or nothing is affordable), further clicks close the
              // window and flag the credits button instead of queuing more.
              C.hud.setWindowState(WindowState.NONE);
              C.hud.creditsButton.showWarning();
            }
          }
        }
      });
    }
  }

  private void setupRequiredLevel() {
    setColor(0.5f, 0.65f, 0.9f, 0.75f);

    Label levelLabel = new Label( //
        Ge.translateFormat( //
            "hud.Level", //
            recipeHolder.dna.level //
        ), //
         HudAssets.labelSmallLightStyle);
    levelLabel.setColor(1, 0.6f, 0.6f, 1);
    levelLabel.setAlignment(Align.center);
    levelLabel.setBounds(0, 0, footer.getWidth(), footer.getHeight());
    footer.addActor(levelLabel);
  }

  /**
   * Ingredients are stored as flat (amount, dna id) pairs; an amount of 0 counts as 1, and a
   * trailing unpaired element is skipped by the length-1 bound.
   */
  private void setupIngredients() {
    Recipe recipe = recipeHolder.recipe;

    int totalIngredients = 0;

    for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {
      short amountRequired = recipe.ingredients[i];
      amountRequired = amountRequired == 0 ? 1 : amountRequired;

      totalIngredients += amountRequired;
    }

    float ingredientSize = 25;

    int rows = 2;

    float ingredientsHeight = rows * ingredientSize;
    float ingredientsWidth = 0;

    Group ingredients = new Group();
    addActor(ingredients);

    float ix = 0;
    // Two rows of height are reserved, but every icon is placed on the upper row.
    float iy = ingredientsHeight - ingredientSize ;
    for (int i = 0; i < recipe.ingredients.length - 1; i += 2) {

      short amountRequired = recipe.ingredients[i];
      short dnaIdRequired = recipe.ingredients[i + 1];

      amountRequired = amountRequired == 0 ? 1 : amountRequired;

      EntityController entityController = C.context.entityControllers[dnaIdRequired];
      Drawable ingredientIcon = entityController.icon(null);

      for (int j = 0; j < amountRequired; j++) {
        Image icon = new Image(ingredientIcon);
        icon.setBounds( //
            ix, //
            iy, //
            ingredientSize, //
            ingredientSize //
        );

        ingredientsWidth = Math.max(ix + ingredientSize, ingredientsWidth);

        ingredients.addActor(icon);

        // Copies of one ingredient overlap, each shifted by a quarter icon, and a full icon width
        // separates different ingredients; e.g. pairs {2, a, 1, b} put icons at x 0, 6.25 and
        // 31.25, giving a width of 56.25.
        if (j < amountRequired - 1) {
          ix += ingredientSize * 0.25f;
        } else {
          ix += ingredientSize;
        }
      }
    }

    // The icon strip is centred horizontally and sits 30 above the bottom, just over the 35-high
    // footer.
    ingredients.setBounds( //
        (getWidth() - ingredientsWidth) / 2, //
        bottom + spacing + spacing, //
        ingredientsWidth, //
        ingredientsHeight //
    );

    amount = 0;
    maxAmount = recipeHolder.amount;

    // A positive stock is shown in the footer; a non-positive one leaves the label hidden.
    if (recipeHolder.amount > 0) {
      amountLabel.setVisible(true);
      amountLabel.setText("" + recipeHolder.amount);
    }
  }

  /**
   * Only a positive price changes anything: the footer gets the price and a gem icon, and
   * maxAmount becomes 1 if the balance covers the price, else 0.
   */
  private void setupPrice() {
    if (recipeHolder.recipe.price > 0) {
      if (C.credits.balance() >= recipeHolder.recipe.price) {
        maxAmount = 1;
      } else {
        maxAmount = 0;
      }

      Label label = new Label( //
          "" + recipeHolder.recipe.price, //
          HudAssets.labelSmallLightStyle //
      );

      if (C.credits.balance() >= recipeHolder.recipe.price) {
        label.setColor(1, 0.7f, 1, 1);
      } else {
        label.setColor(1, 0.5f, 0.5f, 1);
      }

      label.setAlignment(Align.center, Align.center);
      label.setBounds(10, 0, footer.getWidth()-10, footer.getHeight());
      footer.addActor(label);

      Image priceIcon = new Image( //
          HudAssets.iconGem //
      );
      priceIcon.setBounds( //
          (footer.getWidth() - 20) / 2 - 15, //
          (footer.getHeight() - 20) / 2, //
          20, 20);

      footer.addActor(priceIcon);
    }
  }

  @Override
  public void act(float delta) {
    super.act(delta);

    // The countdown that clicks set is run down here, one frame delta at a time.
    if (waiting > 0) {
      waiting -= delta;

      if (waiting < 0) {
        // Whether the dna's actions include PICK is passed on to the craft.
        boolean pick = Action.match(recipeHolder.dna.actions, Action.PICK);

        CraftAction action = new CraftAction( //
            recipeHolder.dna, // dna
            recipeHolder.recipeIndex, // recipeIndex,
            crafter.posX, // x
            crafter.posY, // y
            pick, // pick
            amount // amount
            );

        action.execute(crafter);

        // One icon flies to the backpack per crafted unit, each starting 0.1s after the previous.
        for (int i = 0; i < amount; i++) {
        C.hud.flyingIcon(icon.getDrawable(), icon, C.hud.backPackButton,30,30, i * 0.1f);
        }

        amount = 0;

        // A tile that allows at most one unit closes the window after its craft.
        if (maxAmount <= 1) {
          C.hud.setWindowState(WindowState.NONE);
        }
      }
    }
  }
}
