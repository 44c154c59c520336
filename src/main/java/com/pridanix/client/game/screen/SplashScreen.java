/*
 * Shows a splash image that fades in, then runs all one-time startup on the render thread before
 * switching to MainScreen. render waits more than five frames and raises the logo alpha by each
 * frame's delta. Once alpha passes 1 it calls initialize, which loads translations, game XML,
 * assets, persisted credits, settings and objectives, then creates the GameManager. If any step
 * throws, the error is logged and reported through C.events, and the splash stays on screen.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pridanix.client.C;
import com.pridanix.client.game.GameManager;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.core.assets.SharedAssets;

import fabrica.ge.Ge;
import fabrica.ge.i18n.Translate;

import java.io.IOException;
import java.util.Locale;

public class SplashScreen extends BaseScreen {

    private int frame;
    /**
     * Owned by this screen and disposed in hide.
     */
    private final Texture texture = new Texture("data/splash.jpg");
    private final Image logo;
    private float alpha;

    public SplashScreen() {
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        logo = new Image(texture);
        logo.setX((stage.getWidth()-logo.getWidth())/2);
        logo.setY((stage.getHeight()-logo.getHeight())/2);
        alpha = 0f;
        // The logo starts fully transparent and is revealed by render.
        logo.getColor().a = alpha;

        stage.addActor(logo);

        playMusic = null;
    }

    private void initialize() throws IOException {
        Locale locale =  Locale.getDefault();
        Ge.translate = new Translate(locale, "en", "pt", "es", "it");
        Ge.translate.setDebug(C.debug);
        // Translation has to be ready before any screen calls Ge.translate, including MainScreen's
        // button labels.
        Ge.translate.loadFromFile(Ge.files.internal("data/translation.properties"));
        Ge.log.v("Locale: " + locale + " selected translation: " + Ge.translate.getLanguage());

        C.initGameXML();

        SharedAssets.create();
        Sounds.create();
        Sounds.loadFromGameXML();
        TerrainAssets.create();
        FrameBuffers.create();
        HudAssets.create();
        HudAssets.loadBackgroundTexture();

        C.credits.load();
        C.settings.load();
        C.objectives.init();
        // Created after settings, credits and objectives are loaded.
        C.gameManager = new GameManager();
        Ge.log.v("initialized");
    }

    @Override
    public void render(float dt) {
        // Frames 0 through 5 draw without fading; the counter keeps rising afterwards.
        if (frame > 5) {
            if (alpha < 1) {
                // Adding the frame delta makes the fade take about one second.
                alpha += dt;
                if (alpha > 1) {
                    alpha = 1;
                    try {
                        initialize();
                        C.game.setScreen(new MainScreen());
                        // setScreen hides this screen, and hide disposes its texture and stage, so
                        // returning skips rendering them this frame.
                        return;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Ge.log.e("Unable to load assets, please try reinstalling", e);
                        C.events.onDeviceError("Unable to load assets, please try reinstalling", e);
                    }
                }
            }

            logo.getColor().a = alpha;
        }
        frame++;

        super.render(dt);
    }

    @Override
    public void hide() {
        texture.dispose();
        // Disposing on hide means this screen instance can't be shown again.
        dispose();
    }

    @Override
    public void show() {
        // Routes input to the stage, presumably so back presses reach this screen.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    protected void back() {
        // Back during the splash exits the application.
        Gdx.app.exit();
    }


}
