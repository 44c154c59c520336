/*
 * Shows the chosen crafting recipe, or a faded placeholder when none, with either the owned amount
 * or the gem price beneath it. A click toggles the build window, or closes the craft window if
 * that is open; pressing with a recipe starts a drag through C.hud, and craft issues a CraftAction
 * at the drop point. Each frame act re-selects the matching recipe when the player's container
 * changes, keeping the amount current, and picks the recipe a crafting objective asks for when the
 * objectives change. getCrafting supplies a locally built preview entity that select throws away.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.CraftAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.objectives.Objective;
import com.pridanix.client.util.RecipeHolder;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.dna.DnaMap;
import com.pridanix.core.types.Reaction;

import java.util.ArrayList;

public class BuildButton extends Button implements Draggable {
    private final float spacing = 5;
    private float iconSize = 50;

    /**
     * Preview entity built lazily by getCrafting; set back to null by every select.
     */
    public Entity crafting;
    /**
     * Stamps compared in act against the player's container and the objectives to spot changes.
     */
    private long lastModified;
    private long lastObjectiveModified;
    public RecipeHolder recipeHolder;

    public final Image icon;
    private final Label amountLabel;
    private final Group priceGroup;
    private final Label priceLabel;

    public BuildButton(float size) {
        super(HudAssets.skinButtonUp, HudAssets.skinButtonDown);

        setSize(size, size);
        setColor(0.6f, 0.75f, 1f, 1);

        icon = new Image();

        icon.setSize(iconSize, iconSize);
        icon.setOrigin(iconSize / 2, iconSize / 2);
        addActor(icon);

        addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // With the craft window open a click closes it rather than switching
                            // to the build window.
                            if(C.hud.getWindowState() == Hud.WindowState.CRAFT) {
                                C.hud.setWindowState(Hud.WindowState.NONE);
                            } else {
                                C.hud.toggleWindowState(Hud.WindowState.BUILD);
                            }
                        }

                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // A drag starts only when a recipe is chosen; super.touchDown still
                            // runs so the click is still detected.
                            if(recipeHolder!=null) {
                                C.hud.drag(BuildButton.this);
                            }
                            return super.touchDown(event, x, y, pointer, button);
                        }
                    });

        amountLabel = new Label("", HudAssets.labelSmallLightStyle);
        // left-aligned text, centered lines
        amountLabel.setAlignment(Align.left, Align.center);
        // Spans the inner width with 5-pixel margins along the bottom, 25 pixels high.
        amountLabel.setBounds(spacing, spacing, getWidth() - spacing - spacing, 25);
        addActor(amountLabel);

        priceGroup = new Group();
        priceGroup.setBounds(spacing, spacing, getWidth() - spacing - spacing, 25);
        addActor(priceGroup);

        Image priceIcon = new Image(HudAssets.iconGem);
        priceIcon.setBounds(0,0,25,25);
        priceGroup.addActor(priceIcon);

        priceLabel = new Label("", HudAssets.labelSmallLightStyle);
        // Starts after the 25-pixel gem icon plus spacing, at x 30.
        priceLabel.setPosition(priceIcon.getX() + priceIcon.getWidth() + spacing, 0);
        priceLabel.setSize(priceGroup.getWidth() - priceLabel.getX(), priceGroup.getHeight());
        priceGroup.addActor(priceLabel);

        // Starts with no recipe so the placeholder icon is shown.
        select(null, false);
    }

    @Override
    public Drawable dragIcon() {
        // The drag image matches whatever icon is currently shown.
        return icon.getDrawable();
    }

    public void select(final RecipeHolder recipe, boolean animate) {
        crafting = null;
        recipeHolder = recipe;

        amountLabel.setVisible(false);
        priceGroup.setVisible(false);

        if(recipe!=null) {
            if(animate) {
                icon.setScale(0);
                // The icon pops from scale 0 to 1 after a 0.25-second pause, over half a second.
                icon.addAction(Actions.sequence(Actions.delay(0.25f), Actions.scaleTo(1,1, 0.5f, Interpolation.elasticOut)));
            }
            icon.setDrawable(C.context.getEntityIcon(recipe.dna));
            // Top-centred: with size 80 the icon sits at x 15, y 80 - 50 - 5 = 25, leaving room
            // for the label below.
            icon.setPosition((getWidth() - iconSize) / 2, getHeight() - iconSize - spacing);
            icon.setColor(1, 1, 1, 1);

            // The owned amount takes precedence; the price shows only when the amount is zero, and
            // neither shows if both are zero.
            if(recipeHolder.amount>0) {
                amountLabel.setVisible(true);
                amountLabel.setText(""+recipeHolder.amount);
            } else if(recipeHolder.recipe.price>0) {
                priceGroup.setVisible(true);
                priceLabel.setText(""+recipeHolder.recipe.price);
            }

        } else {
            icon.setDrawable(HudAssets.iconCraftAction);
            icon.setPosition((getWidth() - iconSize) / 2, (getHeight() - iconSize) / 2);
            // The placeholder is centred and half transparent.
            icon.setColor(1, 1, 1, 0.5f);
        }
    }

    public void craft(float x, float y) {
        // Needs recipeHolder to be set; crafts the recipe at x, y on behalf of the player.
        CraftAction action = new CraftAction(recipeHolder.dna, recipeHolder.recipeIndex, x, y, false, 1);
        action.execute(C.player);
    }

    public Entity getCrafting() {
        if(crafting==null) {
            crafting = new Entity();
            crafting.setupDnaLocally(recipeHolder.dna);
        }
        // Rotation is refreshed on every call, even when the preview entity is reused.
        crafting.positionState.rotation = C.lastCraftingAngle;
        return crafting;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Reads C.player without a null check, so act expects a player to exist.
        if(lastModified != C.player.containerLastModified) {
            lastModified = C.player.containerLastModified;
            if(recipeHolder!=null) {
                ArrayList<RecipeHolder> recipes = RecipeHolder.getAllRecipesFrom(C.player, C.player.getContainer());
                for(RecipeHolder r : recipes) {
                    // Recipes are matched by identity; the fresh holder carries the new amount,
                    // and if none matches the old holder stays shown.
                    if(r.recipe == recipeHolder.recipe) {
                        select(r, false);
                        break;
                    }
                }
            }
        }

        if(lastObjectiveModified != C.objectives.lastModified) {
            lastObjectiveModified = C.objectives.lastModified;

            Objective objective = C.objectives.nextObjective;
            // the objective asks for crafting
            if(objective!=null && objective.expectedReaction == Reaction.CRAFT) {
                // Only the objective's first dna is used, compared by identity with each recipe's
                // dna.
                Dna dnaToCraft = DnaMap.get(objective.dnas[0]);

                ArrayList<RecipeHolder> recipes = RecipeHolder.getAllRecipesFrom(C.player, C.player.getContainer());
                for(RecipeHolder r : recipes) {
                    if(dnaToCraft == r.dna) {
                        // If the player has no recipe for that dna, the selection is left
                        // unchanged.
                        select(r, false);
                        break;
                    }
                }
            }
        }
    }
}
