/*
 * Lists the game servers that the discovery client reports and starts a session on the one the
 * player clicks. show() starts discovery and hide() stops it. While discovery runs, render() polls
 * the client about once a second and hands the result to updateServerList. updateServerList
 * rebuilds every entry from scratch on each poll, or puts back the searching label when nothing
 * has been found. Clicking an entry calls joinGame, which saves the host to the settings before
 * starting the session.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.level.Level;
import com.pridanix.client.util.HudUtils;
import com.pridanix.core.types.Constants;

import fabrica.ge.Ge;
import fabrica.ge.discovery.ServerInfo;

import java.util.ArrayList;

public class JoinGameScreen extends BaseScreen {

	private Level				 selected;
	/**
	 * Seconds since the last poll of the discovery client; render() resets it to 0 once it passes
	 * 1.
	 */
	private float				 timer;
	/**
	 * Holds the scroll pane's content, which is either the searching label or one button per
	 * server, and is cleared on every rebuild.
	 */
	private Group				 serversGroup;
	private ScrollPane			 windowScroller;
	/**
	 * Created once in the constructor and put back into serversGroup each time the server list is
	 * empty.
	 */
	private Label				 searchingLabel;

	/*
	 * -------------------------------------------------------------------------
	 * LIFECYCLE
	 * -------------------------------------------------------------------------
	 */

	public JoinGameScreen() {
		addBackground();

		float gap = 10;

		// buttons
		Group windowFooter = new Group();
		// The footer is an 80-unit strip along the bottom of the stage that holds only the back
		// button.
		windowFooter.setBounds(0, 0, stage.getWidth(), 80);
		stage.addActor(windowFooter);

		Button backButton = HudUtils.textButton(Ge.translate("join.Back"), HudAssets.textButtonStyle);
		backButton.setColor(0.9f, 0.8f, 0.6f, 1);
		// Centers the 300-wide button in the footer: on an 800-wide stage x is (800 - 300) / 2 =
		// 250, and the button sits 10 above the bottom.
		backButton.setBounds(
				(windowFooter.getWidth() - 300) / 2,
				gap,
				300,
				60);
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				back();
			}
		});
		windowFooter.addActor(backButton);

		// server list
		Group contentGroup = new Group();
		// The content area fills the stage above the footer, with a gap on the left, the right and
		// the top.
		contentGroup.setHeight(stage.getHeight() - windowFooter.getHeight() - gap);
		contentGroup.setWidth(stage.getWidth() - gap * 2);
		contentGroup.setX(gap);
		contentGroup.setY(windowFooter.getHeight());
		stage.addActor(contentGroup);

		Label serverWindowTitle = new Label(Ge.translate("join.ServerList"), HudAssets.labelLightStyle);
		serverWindowTitle.setAlignment(Align.center);
		serverWindowTitle.setWidth(contentGroup.getWidth());
		// Pins the title one gap below the top of the content area.
		serverWindowTitle.setY(contentGroup.getHeight() - serverWindowTitle.getPrefHeight() - gap);
		contentGroup.addActor(serverWindowTitle);

		serversGroup = new Group();

		windowScroller = new ScrollPane(serversGroup);
		windowScroller.setWidth(contentGroup.getWidth());
		// The scroller runs from the bottom of the content area up to one gap below the title.
		windowScroller.setHeight(serverWindowTitle.getY() - gap);
		contentGroup.addActor(windowScroller);

		searchingLabel = new Label(Ge.translate("join.Searching"), HudAssets.labelLightStyle);
		searchingLabel.setWrap(true);
		searchingLabel.setAlignment(Align.center, Align.center);
		// Both dimensions use the content width, giving a square box at 90% of that width that the
		// next line centers vertically.
		searchingLabel.setSize(contentGroup.getWidth() * 0.9f, contentGroup.getWidth() * 0.9f);
		searchingLabel.setY((contentGroup.getHeight() - searchingLabel.getHeight()) / 2);

		// The screen opens in the searching state until a poll returns at least one server.
		showLoadingList();
	}

	@Override
	protected void back() {
		C.backToMainMenu();
	}

	/*
	 * -------------------------------------------------------------------------
	 * JOIN SERVER
	 * -------------------------------------------------------------------------
	 */

	private String validate(TextField field) throws Exception {
		if (field.getText() == null) {
			field.getColor().set(Color.RED);
			throw new Exception("Field cannot be null");
		}

		String value = field.getText().trim();
		if (value.length() == 0) {
			field.getColor().set(Color.RED);
			throw new Exception("Field cannot be empty");
		}

		field.getColor().set(Color.WHITE);
		return value;
	}

	/**
	 * Only the host is written to the settings and saved; the port goes straight to the session.
	 */
	protected void joinGame(final String host, final int port) {
		C.settings.host = host;
		C.settings.save();

		C.startSession(host, port);
	}

	private void showLoadingList() {
		serversGroup.clear();
		// Matching the scroller height keeps the searching label's vertical centering inside the
		// visible area.
		serversGroup.setHeight(windowScroller.getHeight());
		serversGroup.addActor(searchingLabel);
	}

	/**
	 * Replaces all entries on each call, so the buttons and click listeners from the previous poll
	 * are discarded.
	 */
	public void updateServerList(ArrayList<ServerInfo> servers) {
		if (servers.isEmpty()) {
			showLoadingList();
		} else {

			serversGroup.clear();

			final float minHeight = windowScroller.getHeight();
			final float itemH = 90;

			// Height is count times itemH plus a 10 gap, for example 3 servers give 300. It is raised
			// to the scroller height so a short list starts at the top.
			serversGroup.setHeight(servers.size() * (itemH + 10));
			serversGroup.setWidth(windowScroller.getWidth());

			if (serversGroup.getHeight() < minHeight) {
				serversGroup.setHeight(minHeight);
			}

			// nextY is the distance from the top of the group to the bottom of the current button.
			// With 3 servers the group is 300 high and the buttons land at y = 210, 110 and 10.
			float nextY = itemH;
			for (final ServerInfo server : servers) {
				// Both constructor arguments are the server's level value, and only the resulting
				// level.name is shown.
				Level level = new Level(server.level, server.level);

				Button serverButton = new Button(HudAssets.skinButtonUp, HudAssets.skinButtonDown);
				serverButton.setHeight(itemH);
				serverButton.setWidth(serversGroup.getWidth());
				serverButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// Every entry joins on Constants.DEFAULT_PORT, whatever server it stands
						// for.
						joinGame(server.address, Constants.DEFAULT_PORT);
					}
				});

				Label serverNameLabel = new Label(level.name, HudAssets.labelDarkStyle);
				serverNameLabel.setX(20);
				// The name sits 10 below the button's top edge, and the address goes another 10
				// below the name.
				serverNameLabel.setY(serverButton.getHeight() - serverNameLabel.getPrefHeight() - 10);
				serverButton.addActor(serverNameLabel);

				Label serverAddressLabel = new Label(server.address, HudAssets.labelDarkStyle);
				serverAddressLabel.setX(serverNameLabel.getX());
				serverAddressLabel.setY(serverNameLabel.getY() - serverAddressLabel.getPrefHeight() - 10);
				serverButton.addActor(serverAddressLabel);

				serverButton.setY(serversGroup.getHeight() - nextY);
				nextY += itemH + 10;

				serversGroup.addActor(serverButton);
			}
		}
	}

	/*
	 * -------------------------------------------------------------------------
	 * UPDATE/RENDER
	 * -------------------------------------------------------------------------
	 */

	@Override
	public void render(float delta) {

		// With no discovery client the timer does not advance and the list is left as it is.
		if (C.discoveryClient != null) {
			timer += delta;
			// Resetting to 0 instead of subtracting 1 drops the overshoot, so polls come slightly
			// more than a second apart.
			if (timer > 1) {
				timer = 0;
				updateServerList(C.discoveryClient.getServers());
			}
		}

		super.render(delta);
	}

	/*
	 * -------------------------------------------------------------------------
	 * LIFECYCLE
	 * -------------------------------------------------------------------------
	 */

	@Override
	public void hide() {
		// Discovery stops before the base class hides the screen, so polling cannot outlive it.
		C.stopDiscovery();

		super.hide();
	}

	@Override
	public void show() {
		super.show();

		// Discovery starts after the base class has shown the screen, and render() begins polling
		// from then on.
		C.startDiscovery();
	}
}
