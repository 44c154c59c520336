/*
 * Floats a panel over the selected entity, showing its name, health and stamina bars and a row of
 * buttons for the actions that entity offers. Each frame act re-runs update when the selected
 * entity's statesLastModified stamp changes, and re-centres the panel on the entity's projected
 * screen position. update rebuilds the action buttons from PlayerAction.listActions and decides
 * which bars to show. currentAction is shared with the nested ActionButton instances: a click sets
 * it, the matching button pulses its icon, and a change of selection or cancelHighlight clears it.
 * The panel starts hidden; show makes it visible and act hides it when nothing is selected.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RotateAction;
import com.pridanix.client.game.assets.HudAssets;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;

import java.util.List;

public class ActionsPanel extends Group {
    /**
     * Seconds added by act while something is selected; being static, every ActionButton's pulse
     * reads the same clock.
     */
    static float timer;
    /**
     * The bars hang from the top edge of this box, and the action row is placed at y = HEIGHT,
     * directly above it.
     */
    static float WIDTH = 150f, HEIGHT = 135f;
    /**
     * Scratch vector reused by act for each projection, so no vector is allocated per frame.
     */
    static Vector3 tempV3 = new Vector3();

    /**
     * Action whose button is highlighted; written by ActionButton.execute and read by every
     * ActionButton.act.
     */
    public PlayerAction currentAction;

    private Entity focused;
    /**
     * Last statesLastModified seen on the selected entity; act compares it to decide when to call
     * update.
     */
    private long lastModified;
    private Group actionGroup;
    private Image healthBarBg;
    private Image healthBar;
    private Label titleLabel;
    private Image staminaBar;
    private Image staminaBarBg;


    public ActionsPanel() {
        setWidth(WIDTH);
        setHeight(HEIGHT);
        setTouchable(Touchable.childrenOnly);
        setVisible(false);

        actionGroup = new Group();
        actionGroup.setTouchable(Touchable.childrenOnly);
        actionGroup.setBounds(0, 0, WIDTH, HEIGHT);
        addActor(actionGroup);

        // health bar

        healthBarBg = new Image(HudAssets.white);
        healthBarBg.setTouchable(Touchable.disabled);
        healthBarBg.setColor(0, 0, 0, 0.5f);

        // A 24-pixel strip along the top: with HEIGHT 135 it spans y 111 to 135.
        healthBarBg.setBounds(0, HEIGHT - 24, getWidth(), 24);
        addActor(healthBarBg);

        healthBar = new Image(HudAssets.white);
        healthBar.setTouchable(Touchable.disabled);
        healthBar.setColor(1, 0.3f, 0.2f, 0.9f);
        // Starts at full width; update shrinks it to the health fraction.
        healthBar.setBounds(healthBarBg.getX(), healthBarBg.getY(), healthBarBg.getWidth(),
                healthBarBg.getHeight());
        addActor(healthBar);

        titleLabel = new Label("", HudAssets.labelSmallLightStyle);
        titleLabel.setTouchable(Touchable.disabled);
        // centered text and lines
        titleLabel.setAlignment(Align.center, Align.center);
        // The title is drawn over the health strip, lifted 2 pixels.
        titleLabel.setBounds(healthBarBg.getX(), healthBarBg.getY() + 2, healthBarBg.getWidth(),
                healthBarBg.getHeight());
        addActor(titleLabel);

        // stamina bar

        staminaBarBg = new Image(HudAssets.white);
        staminaBarBg.setTouchable(Touchable.disabled);
        staminaBarBg.setColor(0, 0, 0, 0.5f);
        staminaBarBg.setWidth(healthBarBg.getWidth());
        staminaBarBg.setHeight(8);
        staminaBarBg.setX(titleLabel.getX());
        // Sits 2 pixels below the health strip: 111 - 8 - 2 = 101.
        staminaBarBg.setY(healthBarBg.getY() - staminaBarBg.getHeight() - 2f);
        addActor(staminaBarBg);

        staminaBar = new Image(HudAssets.white);
        staminaBar.setTouchable(Touchable.disabled);
        staminaBar.setColor(0.3f, 0.6f, 0.9f, 0.9f);
        staminaBar.setWidth(staminaBarBg.getWidth());
        staminaBar.setHeight(staminaBarBg.getHeight());
        staminaBar.setX(staminaBarBg.getX());
        staminaBar.setY(staminaBarBg.getY());
        addActor(staminaBar);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // while no entity is hovered, the panel itself takes no hits, only its children
        if (C.hud != null && C.hud.hudLayer.lastEntity == null) {
            Actor hit = super.hit(x, y, touchable);
            // Returning null lets the stage offer the touch to actors underneath; when C.hud is
            // null or an entity is hovered, the ordinary hit result is kept.
            return hit == this ? null : hit;
        } else {
            return super.hit(x, y, touchable);
        }
    }

    public void update() {
        // Compared before focused is overwritten, so a new selection drops the old highlight
        // instead of leaving a stale button pulsing.
        if (focused != C.selected) {
            currentAction = null;
        }

        focused = C.selected;
        C.hud.applyWindowState();

        if (focused != null) {
            boolean canModify = false;

            // set title
            if (focused == C.player && focused.equipped != null) {
                titleLabel.setText(focused.equipped.name);
            } else {
                titleLabel.setText(focused.name);
            }

            // Buttons are discarded and rebuilt on every update, so each pass gets fresh
            // ActionButtons for the current action list.
            actionGroup.clear();
            List<PlayerAction> actions = PlayerAction.listActions(focused);
            int size = actions.size();

            actionGroup.setHeight(80);

            float x = 0;
            float y = 0;
            for (int i = 0; i < size; i++) {
                final PlayerAction action = actions.get(i);
                if (action instanceof ModifyAction) {
                    canModify = true;
                }
                // prepare runs before the button is built, so the getIcon call in the ActionButton
                // constructor sees the prepared action.
                action.prepare(focused);
                ActionButton button = new ActionButton(action, 80f);
                button.setBounds(x, y, 80, 80);
                actionGroup.addActor(button);
                // Buttons are 80 wide on an 85 step, leaving 5-pixel gaps; three actions sit at x
                // 0, 85 and 170, giving a row width of 250.
                actionGroup.setWidth(80 + x);
                x += 85f;
            }

            actionGroup.setY(HEIGHT);
            // Centred on the panel even when wider: a 250-wide row gets x = (150 - 250) / 2 = -50
            // and overhangs both sides.
            actionGroup.setX((WIDTH - actionGroup.getWidth()) / 2f);


            // Bars are touched only for a non-player entity with dna; otherwise they keep their
            // previous width and visibility.
            if (focused != null && focused.dna != null && focused != C.player) {


                // Equivalent to canModify || starve: health shows for modifiable entities and for
                // those that starve.
                boolean showHealth = !canModify && !focused.dna.starve ? false : true;
                // Entities whose group matches HOME also show health, but only once below max
                // health.
                if (com.pridanix.core.types.Group.match(focused.dna.group, com.pridanix.core.types.Group.HOME)
                        && focused.lifeState.health < focused.dna.maxHealth) {
                    showHealth = true;
                }

                // health
                if (showHealth) {
                    // Clamped to 1 so health above maximum cannot overflow the background; 30 of
                    // 40 gives 0.75, a width of 112.5.
                    float health = Math.min(1, focused.lifeState.health / (float) focused.dna.maxHealth);
                    healthBar.setWidth(healthBarBg.getWidth() * health);
                    healthBarBg.setVisible(true);
                    healthBar.setVisible(true);
                    healthBar.layout();
                } else {
                    healthBarBg.setVisible(false);
                    healthBar.setVisible(false);
                }

                // stamina
                if (focused.dna.starve) {
                    // Same scaling as health, using stamina over maxStamina.
                    float stamina = Math.min(1, focused.lifeState.stamina / (float) focused.dna.maxStamina);
                    staminaBar.setWidth(staminaBarBg.getWidth() * stamina);
                    staminaBar.setVisible(true);
                    staminaBarBg.setVisible(true);
                    staminaBar.layout();
                } else {
                    staminaBar.setVisible(false);
                    staminaBarBg.setVisible(false);
                }
            }
        }
    }

    public void show() {
        setVisible(true);
    }

    @Override
    public void act(float delta) {
        if (C.selected != null) {
            // Rebuilding only when the stamp changes keeps the buttons from being recreated every
            // frame.
            if (lastModified != C.selected.statesLastModified) {
                lastModified = C.selected.statesLastModified;
                update();
            }

            timer += delta;
            Entity entity = C.selected;

            // The entity's 2D position is placed on the ground plane (world x, 0, z) and project
            // turns it into screen coordinates in place.
            tempV3.set(entity.pos.x, 0, entity.pos.y);
            C.gameScreen.project(tempV3);

            setX(tempV3.x - (WIDTH / 2f));
            // Centred on the projected point and raised 25 pixels per unit of scale.y, so scale.y
            // 2 lifts it by 50.
            setY(tempV3.y - (HEIGHT / 2f) + (entity.scale.y * 25f));
        } else {
            if (isVisible()) setVisible(false);
        }

        super.act(delta);
    }


    /**
     * Inner class so each button can read and write the panel's currentAction.
     */
    class ActionButton extends Button {
        public boolean clicked;
        public final PlayerAction action;
        final Image icon;

        ActionButton(final PlayerAction action, float size) {
            super(HudAssets.buttonActionOff, HudAssets.buttonActionOn, HudAssets.buttonActionOn);
            this.action = action;
            setTouchable(Touchable.enabled);

            icon = new Image(action.getIcon());
            icon.setSize(50, 50);
            icon.setOrigin(25, 25);
            // Centres the 50-pixel icon: with size 80 both offsets are (80 - 50) / 2 = 15.
            icon.setPosition((size - icon.getWidth()) / 2f, (size - icon.getHeight()) / 2f);
            addActor(icon);

            addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            execute();
                        }
                    }
            );
        }

        public void execute() {
            // The highlight is set even when the branch below does not run the action.
            currentAction = action;

            // use all selected, or selected only?
            if ((!clicked || action instanceof RotateAction) && C.selected != null) {
                // Runs when clicked is false, or always for a RotateAction, provided something is
                // selected.
                action.execute(C.selected);
            }

        }

        @Override
        public void act(float delta) {
            super.act(delta);

            // currentAction may be null; the pulse is 1 ± 0.15 at 10 radians per second, a period
            // of about 0.63 seconds.
            if (action.isSame(currentAction)) {
                float scale = 1 + MathUtils.sin(timer * 10f) * 0.15f;
                icon.setScale(scale);
                setChecked(true);
            } else {
                setChecked(false);
                icon.setScale(1f);
            }
        }
    }

    /**
     * Every button unchecks and resets its icon scale on its next act.
     */
    public void cancelHighlight() {
        currentAction = null;
    }
}
