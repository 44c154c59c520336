/*
 * A translucent HUD banner showing one objective: its icon, its description and, for a positive
 * reward, a gem row along the bottom. Each frame act compares a stored timestamp with
 * C.objectives.lastModified. When it changes, the panel hides itself and drops running actions.
 * Then, depending on showCompleted, it shows either the last completed objective with a fade-in,
 * hold and fade-out that ends hidden, or the next objective with a delayed fade-in that stays. For
 * a completed objective, setObjective also pays out any pending rewards once; a click anywhere
 * hides the panel.
 */
package com.pridanix.client.game.hud;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.hide;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.objectives.Objective;

import fabrica.ge.Ge;

public class ObjectivePanel extends Group {
    /**
     * Copy of C.objectives.lastModified at the last refresh; it starts at 0, so the first act
     * refreshes only if the objectives timestamp is non-zero.
     */
    private long lastModified;

    private final boolean showCompleted;
    private final Image icon;
    private final Image rewardIcon;
    private final Label rewardLabel;
    private final Group rewardGroup;
    private final Label label;

    public ObjectivePanel(float w, float h, boolean showCompleted) {
        setSize(w, h);
        this.showCompleted = showCompleted;

        // background
        Image bg = new Image(HudAssets.white);
        bg.setColor(0f, 0f, 0f, .4f);
        bg.setSize(getWidth(), getHeight());
        addActor(bg);

        // icon
        icon = new Image();
        icon.setSize(50f, 50f);
        // Centers the 50-unit icon vertically; with a panel height of 70 it sits at y=10.
        icon.setPosition(10f, (getHeight() - icon.getHeight()) / 2f);
        addActor(icon);

        // The text column starts 10 units right of the icon: 10 + 50 + 10 = 70.
        float labelLeft = icon.getX() + icon.getWidth() + 10f;

        // reward icon
        rewardIcon = new Image(HudAssets.iconGem);
        rewardIcon.setSize(50f, 50f);

        // reward label (left aligned)
        rewardLabel = new Label("", HudAssets.labelSmallLightStyle);
        rewardLabel.setAlignment(Align.left);

        // reward group for layout
        rewardGroup = new Group();
        // The reward row is a 25-unit strip at y=10 that runs from the text column to 10 units
        // short of the right edge.
        rewardGroup.setBounds(labelLeft, 10f, getWidth() - labelLeft - 10f, 25f);
        rewardGroup.addActor(rewardIcon);
        rewardGroup.addActor(rewardLabel);

        // The reward icon becomes a square of the row height (25x25), replacing the 50x50 set
        // above; the label takes the rest of the row after a 10-unit gap.
        rewardIcon.setBounds(0f, 0f, rewardGroup.getHeight(), rewardGroup.getHeight());
        rewardLabel.setBounds(rewardIcon.getWidth() + 10f, 0f, rewardGroup.getWidth() - rewardIcon.getWidth() - 10f, rewardGroup.getHeight());

        addActor(rewardGroup);

        // objective label (left aligned)
        label = new Label("", showCompleted ? HudAssets.labelSmallLightStyle : HudAssets.labelLightStyle);
        label.setAlignment(Align.left);
        label.setWrap(true);
        // This default layout assumes a reward row; setObjective recomputes the label's y and
        // height for each objective.
        label.setBounds(labelLeft, rewardGroup.getHeight(), getWidth() - labelLeft - 10f, getHeight() - rewardGroup.getHeight());

        addActor(label);

        // Stays hidden until act sees an objectives change with something to show.
        setVisible(false);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Hides the panel until the next objectives change makes act show it again.
                ObjectivePanel.this.setVisible(false);
            }
        });
    }

    public void setObjective(Objective objective) {
        // icon
        icon.setDrawable(objective.icon());

        // reward
        rewardGroup.setVisible(objective.reward > 0);
        rewardLabel.setText(objective.reward + "");

        // label
        if (rewardGroup.isVisible()) {
            label.setY(rewardGroup.getHeight());
            label.setHeight(getHeight() - rewardGroup.getHeight());
        } else {
            label.setY(0f);
            label.setHeight(getHeight());
        }

        if (showCompleted) {
            if (objective.failed) {
                label.setText(Ge.translateFormat("hud.Objective.Failed", objective.description));
            } else {
                label.setText(Ge.translateFormat("hud.Objective.Completed", objective.description));

                // collect rewards
                if (C.objectives.pendingRewards > 0) {
                    for (int i = 0; i < C.objectives.pendingRewards; i++) {
                        C.hud.flyingIcon(
                                HudAssets.iconGem,
                                rewardIcon,
                                C.hud.creditsButton.icon,
                                0f,
                                0f,
                                1f + 0.1f * i);
                    }

                    C.credits.earnReward(C.objectives.pendingRewards);
                    // Zeroed and saved right after crediting, so a later completed message finds
                    // nothing left to pay.
                    C.objectives.pendingRewards = 0;
                    C.objectives.save();
                }
            }
        } else {
            label.setText(objective.description);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (lastModified != C.objectives.lastModified) {
            lastModified = C.objectives.lastModified;
            // Hide first and drop a running fade, so the panel stays hidden when there is nothing
            // to show and an earlier sequence cannot hide or fade the new message.
            setVisible(false);
            clearActions();

            // Completed sequence: start transparent, fade in over 0.5s, hold at full opacity for
            // 3s, fade out over 1s, then hide. That is about 4.5s in all.
            if (showCompleted) {
                if (C.objectives.lastCompleteObjective != null) {
                    setVisible(true);
                    setObjective(C.objectives.lastCompleteObjective);
                    addAction(sequence(
                            alpha(0f),
                            fadeIn(.5f),
                            alpha(1f, 3f),
                            fadeOut(1f),
                            hide()));
                }
            } else {
                // The next objective fades in over 1s after a 0.25s delay. It stays until clicked
                // or until the objectives change again.
                if (C.objectives.nextObjective != null) {
                    setVisible(true);
                    setObjective(C.objectives.nextObjective);
                    addAction(sequence(
                            alpha(0f),
                            delay(.25f),
                            fadeIn(1f)));
                }
            }
        }
    }
}
