/*
 * Drives game start-up through four stages (assets, connection, terrain and starting) and shows
 * each stage's progress as the alpha of one icon in a row. The anonymous listeners read the shared
 * progress fields, so load() only has to write numbers. For the first 10 frames render() only
 * draws. After that it calls load() every frame, which moves the stages forward in order, each
 * waiting for the one before it. When the starting stage reaches 1, render() creates the
 * GameScreen and switches to it. The cancel button stops the session.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;
import com.pridanix.client.C;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.util.HudUtils;
import com.pridanix.client.util.LoadingListener;

import fabrica.ge.Ge;

public class LoadScreen extends BaseScreen {
	/**
	 * Message strings are filled in lazily by loadingMessages on the first draw.
	 */
	private String						 assetsMsg;
	private String						 connectingMsg;
	/**
	 * Remembers the label's current text, so setText runs only when the chosen message changes.
	 */
	private String						 lastLoadingMsg;
	private String						 startingMsg;
	private String						 terrainMsg;
	/**
	 * Icons in stage order: assets, connecting, terrain, starting.
	 */
	private final LoadingIcon[]			 loadingIcons;
	private final Group					 loadingGroup;
	private final Label					 loadingLabel;
	private TextButton					 cancelLoadingButton;
	/**
	 * Set to true before the assets are created, so a failed creation is reported once rather than
	 * retried every frame.
	 */
	public boolean						 initializedAssets;
	/**
	 * Number of frames drawn before load() runs for the first time.
	 */
	private int							 firstFrames;

	/**
	 * Each progress value runs from 0 to 1 and is used directly as its icon's alpha.
	 */
	private float						 loadingAssets;
	private float						 loadingConnection;
	private float						 loadingVision;
	private float						 loadingStarting;

	public LoadScreen() {
		addBackground();

		loadingIcons = new LoadingIcon[] {
				new LoadingIcon(HudAssets.iconLoadingAssets, new LoadingListener() {
					public float progress() {
						return loadingAssets;
					}
				}),
				new LoadingIcon(HudAssets.iconLoadingConnecting, new LoadingListener() {
					public float progress() {
						return loadingConnection;
					}
				}),
				new LoadingIcon(HudAssets.iconLoadingTerrain, new LoadingListener() {
					public float progress() {
						return loadingVision;
					}
				}),
				new LoadingIcon(HudAssets.iconLoadingStarting, new LoadingListener() {
					public float progress() {
						return loadingStarting;
					}
				}) };

		loadingGroup = new Group();

		// Places the icons left to right 10 apart, then takes off the trailing gap. Two 64-wide
		// icons sit at x 0 and 74, and the row is 138 wide.
		float loadingGroupWidth = 0;
		for (LoadingIcon icon : loadingIcons) {
			icon.setX(loadingGroupWidth);
			loadingGroup.addActor(icon);

			loadingGroupWidth += icon.getWidth() + 10;
			// The group's height ends up as the height of the last icon.
			loadingGroup.setHeight(icon.getHeight());
		}
		loadingGroup.setWidth(loadingGroupWidth - 10);

		// loading message
		loadingLabel = new Label("", HudAssets.labelLightStyle);
		loadingLabel.setAlignment(Align.center);
		// The negative y places the label below the icon row, since the group's y is its bottom
		// edge. The cancel button goes further down at -150.
		loadingLabel.setY(-40);
		loadingGroup.addActor(loadingLabel);

		// cancel button
		cancelLoadingButton = HudUtils.textButton(Ge.translate("loading.Cancel"), HudAssets.textButtonStyle);
		cancelLoadingButton.setColor(0.9f, 0.8f, 0.6f, 1);
		cancelLoadingButton.setX((loadingGroup.getWidth() - cancelLoadingButton.getWidth()) / 2);
		cancelLoadingButton.setY(-150);
		cancelLoadingButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				back();
			}
		});
		loadingGroup.addActor(cancelLoadingButton);

		stage.addActor(loadingGroup);
		loadingGroup.setX((stage.getWidth() - loadingGroup.getWidth()) / 2);
		loadingGroup.setY((stage.getHeight() - loadingGroup.getHeight()) / 2);
		// Offsetting by the group's x puts the label at stage x 0, so it spans the whole stage
		// width and centers its text on screen.
		loadingLabel.setX(-loadingGroup.getX());
		loadingLabel.setWidth(stage.getWidth());

		Image logo = new Image(HudAssets.logo);
		logo.setScaling(Scaling.fit);
		logo.setWidth(stage.getWidth() * 0.8f);
		logo.setX((stage.getWidth() - logo.getWidth()) / 2);
		// The logo sits directly on top of the icon row.
		logo.setY(loadingGroup.getY() + loadingGroup.getHeight());
		stage.addActor(logo);

		initializedAssets = false;
		firstFrames = 10;
		loadingAssets = 0.25f;
		loadingConnection = 0.25f;
		loadingVision = 0.25f;
		loadingStarting = 0.25f;
	}

	/*
	 * -------------------------------------------------------------------------
	 * LOAD ALL ASSETS
	 * -------------------------------------------------------------------------
	 */

	private void initializeAssets() {
		try {
			// load assets
			initializedAssets = true;
			EntityAssets.create();
			C.context = new GameContext();
		} catch (Throwable e) {
			// Any Throwable from asset or context creation is passed to onDeviceError instead of
			// propagating out of render.
			C.events.onDeviceError("Unable to load assets, please try reinstalling", e);
		}
	}

	/*
	 * -------------------------------------------------------------------------
	 * UPDATE/RENDER
	 * -------------------------------------------------------------------------
	 */

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		// Drawing without loading for the first 10 frames puts the screen on display before load()
		// runs the asset creation.
		if (firstFrames > 0) {
			draw(delta);
			firstFrames--;
		} else {
			load(delta);

			// The switch happens in the same frame that starting reaches 1, and that frame is not
			// drawn.
			if (loadingStarting >= 1) {
				// start the game when ready
				C.gameScreen = new GameScreen();
				C.game.setScreen(C.gameScreen);
			} else if (C.session != null) {
				// show loading screen
				draw(delta);
			}
		}
	}

	/**
	 * Each stage moves only when the one before it is done. Assets stay at 0.5 while there is no
	 * texture, show 0.75 while it is being restored and reach 1 when it is ready. Connection shows
	 * 0.5 while the session is inactive. Vision shows 0.5 while terrain is loading.
	 */
	private void load(float delta) {
		if (!initializedAssets) {
			initializeAssets();
		}

		if (initializedAssets && EntityAssets.texture != null) {
			// An unprepared texture is prepared here and checked again next frame, so the later
			// stages wait at least one more frame.
			if (!EntityAssets.texture.getTextureData().isPrepared()) {
				restoreTexture();
				loadingAssets = 0.75f;
			} else {
				loadingAssets = 1;

				// When session.render returns false, the connection value stays as it was and
				// nothing past this point runs that frame.
				if (C.session.render(delta)) {
					if (!C.session.active) {
						loadingConnection = 0.5f;
					} else {
						loadingConnection = 1;

						// Until the player is present and active, only the entities are updated.
						// Vision loading around the player's position starts once the player is
						// active.
						if (C.player != null && C.player.active) {
							if (C.vision.isLoading) {
								C.vision.update(C.messenger, C.player.posX, C.player.posY, delta);
								loadingVision = 0.5f;
							} else {
								loadingVision = 1;

								// advance the start progress with elapsed time
								loadingStarting += delta;
								if (loadingStarting > 1) {
									loadingStarting = 1;
								}
							}
						} else {
							// update entities
							C.entities.update(delta);
						}
					}
				}
			}
		} else {
			loadingAssets = 0.5f;
		}
	}

	/**
	 * If preparing the texture fails, the entity assets are disposed and recreated, and a new
	 * GameContext is built from them.
	 */
	private void restoreTexture() {
		try {
			EntityAssets.texture.getTextureData().prepare();
		} catch (GdxRuntimeException e) {
			Ge.log.e("Problem restoring Entity Texture: " + e.getMessage());

			try {
				// Errors from dispose are printed and ignored so that recreation still runs.
				EntityAssets.dispose();
			} catch (Throwable t) {
				t.printStackTrace();
			}

			try {
				EntityAssets.create();

				C.context = new GameContext();
			} catch (Exception e1) {
				C.events.onDeviceError("Unable to load assets, please try reinstalling", e1);
			}
		}
	}

	/**
	 * A session error replaces every other message. Otherwise the message belongs to the first
	 * unfinished stage, falling back to the starting message.
	 */
	private void draw(float delta) {
		loadingMessages();

		String msg;
		if (C.session.lastError == null) {
			msg = startingMsg;
			if (loadingAssets < 1) {
				msg = assetsMsg;
			} else if (loadingConnection < 1) {
				msg = connectingMsg;
			} else if (loadingVision < 1) {
				msg = terrainMsg;
			}
		} else {
			msg = C.session.lastError;
		}

		if (!msg.equals(lastLoadingMsg)) {
			lastLoadingMsg = msg;
			loadingLabel.setText(lastLoadingMsg);
		}

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void hide() {
	}

	@Override
	public void show() {
		// Routes input to the stage so the cancel button can receive clicks.
		Gdx.input.setInputProcessor(stage);
	}

	/**
	 * Each message is translated once. A null or "localhost" host gets the plain loading text, any
	 * other host is named in the connecting text, and later host changes are not reflected.
	 */
	private void loadingMessages() {
		if (startingMsg == null) {
			startingMsg = Ge.translate("loading.Starting");
		}
		if (assetsMsg == null) {
			assetsMsg = Ge.translate("loading.Assets");
		}
		if (connectingMsg == null) {
			if (C.session.host == null || "localhost".equals(C.session.host)) {
				connectingMsg = Ge.translate("loading.Loading");
			} else {
				connectingMsg = Ge.translate("loading.Connecting") + C.session.host + "...";
			}
		}
		if (terrainMsg == null) {
			terrainMsg = Ge.translate("loading.Terrain");
		}
	}

	@Override
	protected void back() {
		// Cancelling calls stopSession with false instead of going back to a menu directly.
		C.stopSession(false);
	}
}
