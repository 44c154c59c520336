/*
 * Plays a timed intro: a background image that fades in, slowly zooms and pans, and a story text
 * that fades in and out, with the intro music. A 30 second timer counts down in render. When it
 * reaches zero, by time or because a touch or the back key set it to zero, the callback runs
 * instead of drawing.
 */
package com.pridanix.client.game.screen;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.game.assets.HudAssets;

import fabrica.ge.Ge;

public class IntroScreen extends BaseScreen {
    private final Texture texture;
    private final Image logo;
    private final Label label;
    private final Runnable callback;
    /**
     * Read when the actions are built, so changing it after construction shortens the countdown
     * but not the animations.
     */
    public float timer = 30f;

    private int frame;

    public IntroScreen(Runnable callback) {
        this.callback = callback;
        texture = new Texture("data/intro.jpg");
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        logo = new Image(texture);
        logo.setWidth(stage.getWidth());
        // Square image as wide as the stage, aligned to the top of the stage.
        logo.setHeight(stage.getWidth());
        logo.setY(stage.getHeight() - logo.getHeight());
        logo.setScaling(Scaling.fill);
        logo.getColor().a = 0f;
        // Over 30 seconds the image fades in during the first 3, grows to 1.3 times and slides
        // left by 15 percent of its width; the fade out starts only after that.
        logo.addAction(sequence(
            parallel(
                fadeIn(3f),
                scaleTo(1.3f, 1.3f, timer),
                moveTo(-logo.getWidth() * 0.15f, logo.getY(), 30f)
            ),
            fadeOut(1f)
        ));
        stage.addActor(logo);

        label = new Label(Ge.translate("intro.Story"), HudAssets.labelLightStyle);
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setX(20.0f);
        label.setWidth(stage.getWidth() - 40.0f);
        label.setHeight(stage.getHeight() / 2f);
        label.getColor().a = 0f;
        // Label timing adds up to the timer: 3 s fade in, 26 s hold, 1 s fade out.
        label.addAction(sequence(
            fadeIn(3f),
            alpha(1f, timer - 4f),
            fadeOut(1f))
        );
        stage.addActor(label);

        playMusic = "Intro";
    }

    @Override
    public void render(float dt) {
        // The first six calls neither count down nor react to touches.
        if (frame > 5) {
            timer -= dt;

            if (timer <= 0f) {
                // Returns right after the callback, so nothing is drawn on this frame.
                callback.run();
                return;
            }

            if (Gdx.input.justTouched()) {
                // A touch ends the intro on the next frame, not this one.
                timer = 0f;
            }
        }
        frame++;
        super.render(dt);
    }

    @Override
    public void hide() {
        // The intro texture is freed before the base class disposes the stage.
        texture.dispose();
        super.hide();
    }

    @Override
    public void show() {
        // Unlike the base show, no screen analytics event is sent.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    protected void back() {
        timer = 0f;
    }
}
