/*
 * A hidden-by-default HUD window with a tinted background, a top-left icon, an "X" label, a
 * centered title and a scroll pane around a content group sized to the viewport. Color calls and
 * getColor go to the background image alone, so color and alpha actions run on the window tint
 * only the background. Clicking the title sets the HUD window state to NONE. contents replaces
 * what is shown, and setWidth carries a new width through to the scroller, content, background and
 * title.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;

public class Window extends Group {
    final Hud hud;

    private Image windowBg;
    private Image icon;
    private Label titleLabel;
    public Group windowContent;
    ScrollPane windowScroller;

    public Window(final Hud hud, final float w, final float h) {
        this.hud = hud;

        // The super calls skip the overridden setWidth, which uses windowScroller and windowBg
        // while they are still null here.
        super.setWidth(w);
        super.setHeight(h);
        setVisible(false);

        // background
        windowBg = new Image(HudAssets.skinWindow);
        windowBg.setWidth(getWidth());
        windowBg.setHeight(getHeight());
        addActor(windowBg);

        // icon
        icon = new Image();
        icon.setWidth(50f);
        icon.setHeight(50f);
        icon.setX(10f);
        icon.setY(getHeight() - icon.getHeight());
        addActor(icon);

        // close icon (centered)
        Label closeIcon = new Label("X", HudAssets.labelLightStyle);
        closeIcon.setColor(1f, 1f, 1f, .75f);
        closeIcon.setAlignment(Align.center);
        closeIcon.setSize(50f, 50f);
        // The X label has no listener. Closing is handled by the full-width title label, which is
        // added later and so is hit first where the two overlap.
        closeIcon.setPosition(w - closeIcon.getWidth() - 10f, getHeight() - closeIcon.getHeight());
        addActor(closeIcon);

        // title (centered)
        titleLabel = new Label("", HudAssets.labelLightStyle);
        titleLabel.setHeight(22f);
        titleLabel.setX(0f);
        titleLabel.setWidth(getWidth());
        // The title is 22 high, with its top 14 units below the window top.
        titleLabel.setY(getHeight() - titleLabel.getHeight() - 14f);
        titleLabel.setAlignment(Align.center, Align.center);
        titleLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.hud.setWindowState(Hud.WindowState.NONE);
            }
        });
        addActor(titleLabel);

        // window contents
        windowContent = new Group();

        windowScroller = new ScrollPane(windowContent);
        windowScroller.setY(10f);
        windowScroller.setX(10f);
        windowScroller.setWidth(getWidth() - 20f);
        // With h=300, the title sits at y=264 and the scroller is 237 high. Its top is then at
        // 247, 17 units under the title.
        windowScroller.setHeight(titleLabel.getY() - titleLabel.getHeight() - 5f);
        addActor(windowScroller);

        // The content group is not a Layout, so the pane reads its width and height directly. It
        // scrolls only if callers make the group larger than the viewport.
        windowContent.setWidth(windowScroller.getWidth());
        windowContent.setHeight(windowScroller.getHeight());
    }

    /**
     * Alpha is forced to 1.
     */
    public void setColor(float r, float g, float b) {
        windowBg.setColor(r, g, b, 1f);
    }

    @Override
    public void setColor(Color color) {
        windowBg.setColor(color);
    }

    /**
     * Returns the background's own Color, so changes through it affect only the background.
     */
    @Override
    public Color getColor() {
        return windowBg.getColor();
    }

    public void setIcon(Drawable region) {
        icon.setDrawable(region);
    }

    public void setTitle(String text) {
        titleLabel.setText(text);
    }

    /**
     * Empties the content, then adds each actor stretched to the content width, keeping the
     * position and height the caller gave it. With no actors, the content is simply left empty.
     */
    public void contents(Actor... actors) {
        windowContent.clear();

        for (int i = 0; i < actors.length; i++) {
            windowContent.addActor(actors[i]);
            actors[i].setWidth(windowContent.getWidth());
        }
    }

    public float getContentWidth() {
        return windowContent.getWidth();
    }

    /**
     * The height of the visible viewport, not of the content group.
     */
    public float getContentHeight() {
        return windowScroller.getHeight();
    }

    @Override
    public void setWidth(float w) {
        // Keeps the 10-unit side margins: width 400 gives 380 for the scroller and content.
        // layout() then re-lays the pane for the new size.
        super.setWidth(w);
        windowScroller.setWidth(getWidth() - 20f);
        windowContent.setWidth(windowScroller.getWidth());
        windowScroller.layout();
        windowBg.setWidth(w);
        titleLabel.setWidth(w);
    }
}
