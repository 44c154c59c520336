/*
 * Builds scene2d text buttons with a shared default height and a minimum width. init reads the
 * screen width, so it must run before buttons are built for the narrower minimum of 50 to apply.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pridanix.client.game.assets.HudAssets;

public class HudUtils {

    public static final Color OK_COLOR = new Color(0.5f, 1, 0.5f, 1);

    private static int DEFAULT_BUTTON_HEIGHT = 60;
    private static int DEFAULT_BUTTON_WIDTH = 100;

    public static void init() {
        // narrower buttons on small screens
        if(Gdx.graphics.getWidth() < 800) {
            DEFAULT_BUTTON_WIDTH = 50;
        }
    }

    public static TextButton textButton(String text) {
        return textButton(text, HudAssets.textButtonStyle);
    }

    public static TextButton textButton(String text, TextButton.TextButtonStyle style) {
        TextButton btn = new TextButton(text, style);
        btn.setHeight(DEFAULT_BUTTON_HEIGHT);
        // Width only grows here: a label wider than the minimum keeps its own width.
        if (btn.getWidth() < DEFAULT_BUTTON_WIDTH)
            btn.setWidth(DEFAULT_BUTTON_WIDTH);
        return btn;
    }

}
