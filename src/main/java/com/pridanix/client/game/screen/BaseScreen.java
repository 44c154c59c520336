/*
 * Base for menu-style screens that draw a scene2d stage and play menu music. The constructor wraps
 * the stage so key and touch releases reach the subclass hooks before normal stage handling, with
 * the back key also routed to back(), and plays a click sound whenever a Button is clicked. render
 * draws the stage each frame and starts the music named by playMusic once. show makes the stage
 * the input processor, and hide disposes the stage.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;

public abstract class BaseScreen implements Screen {
    private static Vector2 uvVector = new Vector2();
    public String playMusic = "Menu";

    private boolean musicStarted = false;

    public final Stage stage;

    public BaseScreen() {

        // The stage works in a virtual space 500 wide and C.VIEWPORT_HEIGHT high, scaled to fill
        // the screen with cropping where the aspect differs.
        stage = new Stage(new FillViewport(500f, C.VIEWPORT_HEIGHT)) {
            @Override
            public boolean keyUp(int keyCode) {
                // Back calls back() and then still reaches keyUp and the stage like any other key.
                if (keyCode == Keys.BACK) {
                    back();
                }
                BaseScreen.this.keyUp(keyCode);
                return super.keyUp(keyCode);
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                BaseScreen.this.touchUp(screenX, screenY, pointer, button);
                return super.touchUp(screenX, screenY, pointer, button);
            }
        };

        stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener sits on the stage, so it sees clicks from every actor; only those
                // whose target is a Button play a sound.
                if (event.getTarget() instanceof Button) {
                    Sounds.playClick();
                }
            }
        });
    }

    protected void touchUp(int screenX, int screenY, int pointer, int button) {

    }

    /**
     * Loads the background and sizes it to the whole stage; actors added after it are drawn on
     * top.
     */
    protected void addBackground() {
        HudAssets.loadBackgroundTexture();

        Image bg = new Image(HudAssets.backgroundTexture);
        bg.setScaling(Scaling.fill);
        bg.setHeight(stage.getHeight());
        bg.setWidth(stage.getWidth());
        bg.setPosition(0, 0);

        stage.addActor(bg);
    }

    public void keyUp(int keyCode) {
        // Empty by default
    }

    @Override
    public void render(float dt) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(dt);
        stage.draw();

        // A null playMusic keeps the screen silent and also skips Sounds.update; the music starts
        // on the first rendered frame, not on show.
        if (playMusic != null) {
            if (!musicStarted) {
                musicStarted = true;
                Sounds.playMusic(playMusic, true);
            }

            Sounds.update(dt);
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);

        C.analytics.trackScreen(getClass().getSimpleName());
    }

    /**
     * Hiding disposes the stage, so the stage cannot be drawn again after the screen is hidden.
     */
    @Override
    public void hide() {
        dispose();
    }

    protected abstract void back();
}
