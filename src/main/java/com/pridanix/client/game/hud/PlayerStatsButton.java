/*
 * A player portrait with health and stamina bars beside it, refreshed every frame from C.player.
 * Each bar is a tinted white image whose width is the bar width times the ratio of the current
 * value to its maximum in the entity's DNA. Child order puts dark backgrounds below the fills and
 * small icons above them. While C.player is null, nothing is updated.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.core.api.dna.Dna;

public class PlayerStatsButton extends Group {
    private long lastModified;

    private Image icon;

    private float barWidth;

    private Image lifeIcon;
    private Image lifeBarBg;
    private Image lifeBar;

    private Image staminaIcon;
    private Image staminaBarBg;
    private Image staminaBar;

    public PlayerStatsButton(float w, float h) {
        setSize(w, h);
        setTouchable(Touchable.enabled);

        // player icon
        icon = new Image();
        // The 50x50 portrait is anchored in the top-left corner.
        icon.setBounds(0f, h - 50f, 50f, 50f);
        addActor(icon);

        // meters with icons
        final float spacing = 5f;
        // The small icons are 45% of the portrait size, 22.5 units.
        final float smallIconSize = 50f * .45f;

        // Bars run from 5 units right of the portrait to the right edge: w=200 gives 145. The
        // small icons share the bars' left edge and overlay their start.
        barWidth = w - icon.getX() - icon.getWidth() - spacing;

        float smallIconLeft = icon.getX() + icon.getWidth() + spacing;
        float barLeft = smallIconLeft;

        // life icon with bar
        lifeIcon = new Image(HudAssets.iconHealth);
        // Life row at the top and stamina row at the bottom; with h=50 they sit at y=27.5 and y=0.
        lifeIcon.setBounds(smallIconLeft, h - smallIconSize, smallIconSize, smallIconSize);

        lifeBarBg = new Image(HudAssets.white);
        lifeBarBg.setBounds(barLeft, lifeIcon.getY(), barWidth, smallIconSize);
        lifeBarBg.setColor(0f, 0f, 0f, .5f);

        lifeBar = new Image(HudAssets.white);
        // The fill starts at zero width; act sets its real width.
        lifeBar.setBounds(barLeft, lifeIcon.getY(), 0f, smallIconSize);
        lifeBar.setColor(.8f, .2f, .2f, .9f);
        // Order of adding sets draw order: background, then fill, then icon on top.
        addActor(lifeBarBg);
        addActor(lifeBar);
        addActor(lifeIcon);

        // stamina icon with bar
        staminaIcon = new Image(HudAssets.iconStamina);
        staminaIcon.setBounds(smallIconLeft, 0f, smallIconSize, smallIconSize);

        staminaBarBg = new Image(HudAssets.white);
        staminaBarBg.setBounds(barLeft, staminaIcon.getY(), barWidth, smallIconSize);
        staminaBarBg.setColor(0f, 0f, 0f, .5f);

        staminaBar = new Image(HudAssets.white);
        staminaBar.setBounds(barLeft, staminaIcon.getY(), 0f, smallIconSize);
        staminaBar.setColor(.3f, .5f, .9f, .9f);
        addActor(staminaBarBg);
        addActor(staminaBar);
        addActor(staminaIcon);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (C.player != null) {
            Entity entity = C.player;

            if (lastModified != entity.statesLastModified) {
                lastModified = entity.statesLastModified;
            }

            icon.setDrawable(C.context.getEntityIcon(entity));

            Dna dna = entity.dnaState.dna;

            if (entity.lifeState != null) {
                // Width is barWidth × health / maxHealth: 30 of 120 on a 145-unit bar gives 36.25.
                // The float cast keeps the division fractional.
                float life = entity.lifeState.health / (float) dna.maxHealth;
                lifeBar.setWidth(barWidth * life);

                float stamina = entity.lifeState.stamina / (float) dna.maxStamina;
                staminaBar.setWidth(barWidth * stamina);
            } else {
                // Without a life state, both bars are drawn full.
                lifeBar.setWidth(barWidth);
                staminaBar.setWidth(barWidth);
            }
        }
    }
}
