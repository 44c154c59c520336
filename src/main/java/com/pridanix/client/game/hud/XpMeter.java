/*
 * A level label that rewrites its translated text only when C.vision.worldState.level differs from
 * the last level it showed.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

public class XpMeter extends Group {
    private float progress;
    private float progressWidth;
    /**
     * -1 means the first act always sets the text, unless the level itself is -1.
     */
    private int lastLevel = -1;

    private float barWidth;

    private Image xpBarBg;
    private Image xpBar;
    private Label xpLabel;

    public XpMeter(float w, float h) {
        setSize(w, h);

        barWidth = w;

        xpBarBg = new Image(HudAssets.white);
        xpBarBg.setBounds(0f, 0f, w, h);
        xpBarBg.setColor(0f, 0f, 0f, .5f);

        xpBar = new Image(HudAssets.white);
        xpBar.setBounds(0f, 0f, 0f, h);
        xpBar.setColor(.9f, .9f, .9f, .9f);

        // level label (centered)
        xpLabel = new Label("", HudAssets.labelSmallLightStyle);
        // The label covers the whole meter, centered both ways.
        xpLabel.setBounds(0f, 0f, w, h);
        xpLabel.setAlignment(Align.center, Align.center);
        addActor(xpLabel);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (C.vision.worldState.level != lastLevel) {
            lastLevel = C.vision.worldState.level;
            // Checking for a change first avoids rebuilding the translated text every frame.
            xpLabel.setText(Ge.translateFormat("hud.Level", C.vision.worldState.level));
        }
    }
}
