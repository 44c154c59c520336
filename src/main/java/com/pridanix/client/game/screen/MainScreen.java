/*
 * Builds the title menu as scene2d actors on the inherited stage, stacking logo, start/continue,
 * reset, join and social buttons from the top down, with a centred row of three toggles near the
 * bottom. Whether the "map" entity store exists decides the layout. On a first run only start and
 * join are shown, and start goes through IntroScreen. A returning player instead gets a continue
 * label and a reset button, with join moved below it. Toggle clicks flip and save fields on
 * C.settings, and a news overlay is added only when a stored preference flag equals 1.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;
import com.pridanix.server.world.EntityDao;

import fabrica.ge.Ge;

public class MainScreen extends BaseScreen {

    /**
     * Root of the news overlay, assigned only in addNewsPanel; the overlay and title listeners
     * remove it from the stage to dismiss it.
     */
    private Group newsPanel;
    /**
     * Side length of each square toggle in the options row.
     */
    private final float checkSize;
    private final float spacing;
    /**
     * Twice the base spacing (20), used for the larger vertical gaps and the news card margins.
     */
    private final float spacingDouble;

    public MainScreen() {
        checkSize=50;
        spacing=10;
        spacingDouble=spacing*2;

        addBackground();

        EntityDao entityDao = EntityDao.create("map");
        // Captured as final so the start listener can read it; true when no saved map exists yet.
        final boolean firstPlay = !entityDao.exists();

        Image logo = new Image(HudAssets.logo);
        logo.setScaling(Scaling.fit);
        // Only the width is changed, so the height stays at the size the Image took from the
        // texture, and Scaling.fit draws the logo inside that box without distortion.
        logo.setWidth(stage.getWidth() * 0.9f);
        logo.setX((stage.getWidth()-logo.getWidth())/2);
        logo.setY(stage.getHeight() - logo.getHeight() - spacingDouble);

        TextButton startButton = new TextButton(Ge.translate("main.StartGame"), HudAssets.textButtonStyle);
        startButton.setColor(0.25f, 1, 0.25f, 1);
        startButton.setWidth(300);
        startButton.setHeight(80);
        startButton.setX((stage.getWidth()-startButton.getWidth())/2);
        // The start button's top sits 80 units below the logo's bottom edge.
        startButton.setY(logo.getY() - startButton.getHeight() - 80);
        startButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A first run plays the intro and starts the game from its completion callback;
                // otherwise the game starts directly.
                if (firstPlay) {
                    C.game.setScreen(new IntroScreen(new Runnable() {
                        @Override
                        public void run() {
                            C.gameManager.startGame();
                        }
                    }));
                } else {
                    C.gameManager.startGame();
                }
            }
        });

        // Always built, but added to the stage only when a save exists.
        Button resetButton = new TextButton(Ge.translate("main.ResetGame"), HudAssets.textButtonStyle);
        resetButton.setColor(0.9f, 0.8f, 0.6f, 1);
        resetButton.setWidth(300);
        resetButton.setHeight(60);
        resetButton.setX((stage.getWidth()-resetButton.getWidth())/2);
        resetButton.setY(startButton.getY() - resetButton.getHeight() - spacingDouble);
        resetButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The wipe runs only after the player confirms. It is posted with postRunnable, so
                // it runs on the render thread. Save, credits and objectives are cleared before
                // the intro starts a fresh game.
                C.events.onConfirm(Ge.translate("main.ResetGame.Confirm"), new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                C.gameManager.delete("map");
                                C.credits.reset();
                                C.objectives.delete();
                                C.game.setScreen(new IntroScreen(new Runnable() {
                                    @Override
                                    public void run() {
                                        C.gameManager.startGame();
                                    }
                                }));
                            }
                        });
                    }
                });
            }
        });

        Button joinButton = new TextButton(Ge.translate("main.JoinGame"), HudAssets.textButtonStyle);
        joinButton.setColor(0.9f, 0.8f, 0.6f, 1);
        joinButton.setWidth(300);
        joinButton.setHeight(60);
        joinButton.setX((stage.getWidth()-joinButton.getWidth())/2);
        joinButton.setY(startButton.getY() - joinButton.getHeight() - spacingDouble - 30);
        joinButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.game.setScreen(new JoinGameScreen());
            }
        });

        Button siteButton = new TextButton(Ge.translate("main.Social"), HudAssets.textButtonStyle);
        siteButton.setColor(0.9f, 0.8f, 0.6f, 1);
        siteButton.setWidth(300);
        siteButton.setHeight(60);
        siteButton.setX((stage.getWidth()-siteButton.getWidth())/2);
        // Fixed 100 units above the bottom edge, independent of the stack above.
        siteButton.setY(100);
        siteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.events.onOpenSite();
            }
        });

        Group optionsGroup = new Group();
        optionsGroup.setHeight(50);
        // Width 170 fits exactly three 50-unit toggles with two 10-unit gaps, so centring the
        // group centres the row.
        optionsGroup.setWidth(170);
        optionsGroup.setY(20);
        optionsGroup.setX((stage.getWidth()-optionsGroup.getWidth())/2);


        // The checked drawable is the "on" icon, so the button's checked state mirrors whether the
        // setting is enabled.
        final Button musicButton = new Button(HudAssets.iconMusicOff, HudAssets.iconMusicOn, HudAssets.iconMusicOn);
        musicButton.setSize(checkSize, checkSize);
        musicButton.setX(0);
        musicButton.setChecked(C.settings.musicEnabled);
        musicButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Flip, persist, then sync the visual state. Turning music off stops it at once;
                // turning it on does not start anything here.
                C.settings.musicEnabled =! C.settings.musicEnabled;
                C.settings.save();
                musicButton.setChecked(C.settings.musicEnabled);
                if (!  C.settings.musicEnabled) Sounds.stopMusic(false);
            }
        });
        optionsGroup.addActor(musicButton);

        final Button soundsButton = new Button(HudAssets.iconSoundOff, HudAssets.iconSoundOn, HudAssets.iconSoundOn);
        soundsButton.setSize(checkSize, checkSize);
        soundsButton.setChecked(C.settings.soundEnabled);
        // Placed one toggle width plus one gap to the right: 0 + 50 + 10 = 60, and the vibrate
        // toggle follows at 120.
        soundsButton.setX(musicButton.getX()+checkSize+spacing);
        soundsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.settings.soundEnabled =! C.settings.soundEnabled;
                C.settings.save();
                soundsButton.setChecked(C.settings.soundEnabled);
            }
        });
        optionsGroup.addActor(soundsButton);

        final Button vibrateButton = new Button(HudAssets.iconVibrateOff, HudAssets.iconVibrateOn, HudAssets.iconVibrateOn);
        vibrateButton.setSize(checkSize, checkSize);
        vibrateButton.setChecked(C.settings.vibrate);
        vibrateButton.setX(soundsButton.getX()+checkSize+spacing);
        vibrateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                C.settings.vibrate =! C.settings.vibrate;
                C.settings.save();
                vibrateButton.setChecked(C.settings.vibrate);
            }
        });
        optionsGroup.addActor(vibrateButton);

        stage.addActor(logo);
        if (!firstPlay) {
            startButton.setText(Ge.translate("main.ContinueGame"));
            stage.addActor(resetButton);
            // Moves join below the reset button: join.y = reset.y - 20 - 60 with the 60-unit
            // height.
            joinButton.setY(resetButton.getY() - spacingDouble - joinButton.getHeight());
        }
        stage.addActor(startButton);
        stage.addActor(joinButton);
        stage.addActor(siteButton);

        stage.addActor(optionsGroup);

        Label versionLabel = new Label(C.version, HudAssets.labelSmallLightStyle);
        versionLabel.setSize(50,20);
        // Pinned to the top-left corner, 10 units in from the left and the top.
        versionLabel.setPosition(10, stage.getHeight() - spacing - versionLabel.getHeight());
        stage.addActor(versionLabel);

        Preferences preferences = Gdx.app.getPreferences("pridanix.settings");
        // The overlay shows only when the stored value is exactly 1, and the default of 0 means no
        // overlay. The flag is then overwritten with 2 every time this screen is built, so a 1
        // triggers the panel once.
        if (preferences.getInteger("news", 0) == 1) addNewsPanel();
        preferences.putInteger("news",2);
        preferences.flush();
    }

    /**
     * A full-stage group is added after the menu actors, so it draws over them. It holds a
     * translucent black backdrop and a paper card sized 90% by 70% of the stage, centred.
     */
    private void addNewsPanel() {
        newsPanel = new Group();
        newsPanel.setSize(stage.getWidth(), stage.getHeight());
        stage.addActor(newsPanel);

        Image overlay = new Image(HudAssets.white);
        overlay.setColor(0, 0, 0, 0.5f);
        overlay.setSize(stage.getWidth(), stage.getHeight());
        // Clicking the backdrop anywhere outside the card dismisses the whole panel.
        overlay.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                newsPanel.remove();
            }
        });
        newsPanel.addActor(overlay);

        Group newsGroup = new Group();
        newsGroup.setSize(stage.getWidth() * 0.9f, stage.getHeight() * 0.7f);
        newsGroup.setX((stage.getWidth() - newsGroup.getWidth())/2);
        newsGroup.setY((stage.getHeight() - newsGroup.getHeight())/2);
        newsPanel.addActor(newsGroup);

        Image bg = new Image(HudAssets.skinPaper);
        bg.setColor(0.8f, 0.7f, 0.5f, 1);
        bg.setSize(newsGroup.getWidth(), newsGroup.getHeight());
        newsGroup.addActor(bg);

        Label closeButton = new Label("X", HudAssets.labelLightStyle);
        closeButton.setSize(20, 20);
        // Sits 20 units in from the card's top-right corner.
        closeButton.setPosition(newsGroup.getWidth() - spacingDouble - closeButton.getWidth(), newsGroup.getHeight() - spacingDouble - closeButton.getHeight());
        newsGroup.addActor(closeButton);

        Label title = new Label(Ge.translate("news.Title"), HudAssets.labelLightStyle);
        title.setAlignment(Align.center);
        title.setBounds(0, newsGroup.getHeight() - spacingDouble - 20, newsGroup.getWidth(), 20);
        // Clicking the title also dismisses the panel.
        title.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                newsPanel.remove();
            }
        });
        newsGroup.addActor(title);

        Label message = new Label(Ge.translate("news.Message"), HudAssets.labelLightStyle);
        message.setWrap(true);
        message.setAlignment(Align.topLeft);
        // Fills the card with 20-unit margins and ends 20 units below the title. With card height
        // H, title.y = H - 40, so height is H - 80 and the top edge lands at H - 60.
        message.setBounds(spacingDouble, spacingDouble, newsGroup.getWidth()-spacingDouble * 2, title.getY() - spacingDouble - spacingDouble);
        newsGroup.addActor(message);
    }

    @Override
    protected void back() {
        // Back on the title menu exits the application.
        Gdx.app.exit();
    }

}
