/*
 * Plays taps, drags and pinches on the shown game screen and checks what the client selects, sends
 * and zooms. Setup joins as 5, spawns the player at 30,30 and a rock and a log together at 33,30,
 * shows the screen and runs 12 frames. sent checks the type of the last recorded message and
 * returns that message.
 */
package com.pridanix.client.game;

import static com.pridanix.client.HeadlessClient.at;
import static com.pridanix.client.HeadlessClient.drag;
import static com.pridanix.client.HeadlessClient.frames;
import static com.pridanix.client.HeadlessClient.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.C;
import com.pridanix.client.HeadlessClient;
import com.pridanix.client.console.Console;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Move;

import fabrica.ge.Ge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class InputActionsTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	HeadlessClient.Server server;
	Entity rock, log;

	@Before
	public void play() throws Exception {
		Ge.log = C.console = new Console();
		server = client.join(5);
		server.spawn(5, "Player1", 30, 30, -1);
		rock = server.spawn(8, "Rock", 33, 30, -1);
		log = server.spawn(9, "Log", 33, 30, -1);
		client.screen();
		// The camera snaps to the player in the first second.
		frames(12);
	}

	<T> T sent(int type) {
		assertEquals(type, (int) server.types.get(server.types.size() - 1));
		return (T) server.last;
	}

	@Test
	public void tapWalksOrSelectsTappingAgainCyclesAndDoubleTapActs() throws Exception {
		// A finger touches 10 px right of and above the point it means.
		Thread.sleep(450);
		// The first tap lands on empty ground, so it walks: a move to 35,26 and no selection.
		tap(at(35, 26).add(10, -10));
		Move move = sent(20);
		assertEquals("5 35 26", move.id + " " + move.x + " " + move.y);
		assertNull(C.selected);

		// The 450 ms pauses keep the taps apart so each counts on its own. The rock and the log
		// share a cell, so the first tap selects one of them and a second lone tap switches to the
		// other.
		Thread.sleep(450);
		Vector2 onRock = at(rock).add(10, -10);
		tap(onRock);
		Entity first = C.selected;
		assertTrue(first == rock || first == log);
		assertTrue(C.hud.actionWindow.isVisible());
		Thread.sleep(450);
		tap(onRock);
		assertEquals(first == rock ? log : rock, C.selected);

		// This tap follows the last with no pause, so it counts as a double tap and acts on the
		// selection, sending a pick with action 2.
		tap(onRock);
		Act pick = sent(21);
		assertEquals(2, pick.action);
		assertEquals(C.selected.id, pick.targetId);
	}

	@Test
	public void dragWalksAndPinchZooms() {
		// A drag sends nothing until a frame runs. The move then goes to the drag's end, 27,33.
		int sent = server.types.size();
		drag(at(30, 33), at(27, 33));
		assertEquals(sent, server.types.size());
		frames(1);
		Move move = sent(20);
		assertEquals("27 33", move.x + " " + move.y);

		// Two fingers 100 px apart; the second moves to 50, 200 and 120 px from the first.
		C.settings.zoom = 1;
		// Zoom starts at 1 and is read after each move of the second finger. The third value is
		// 100/120, while the first two stop at 1.1 and 0.7.
		sent = server.types.size();
		C.hud.touchDown(200, 500, 0, 0);
		C.hud.touchDown(300, 500, 1, 0);
		float[] zoom = new float[3];
		int[] xs = {250, 400, 320};
		for (int i = 0; i < 3; i++) {
			C.hud.touchDragged(xs[i], 500, 1);
			zoom[i] = C.settings.zoom;
		}
		assertEquals("[1.1, 0.7, 0.8333333]", java.util.Arrays.toString(zoom));
		C.hud.touchUp(320, 500, 1, 0);
		C.hud.touchUp(200, 500, 0, 0);
		// Five frames bring the camera near the final zoom, and the pinch itself sends nothing.
		frames(5);
		assertEquals(sent, server.types.size());
		assertEquals(0.83f, C.gameScreen.camera.zoom, 0.1f);
	}

	@Test
	public void aBirdInFlightStaysWithinTheLayersAfterALongFrame() {
		Entity gull = server.spawn(10, "Gull", 32, 31, -1);
		frames(1);
		// Two long 0.8 s controller updates at velocity 1 must leave the gull on layer 9.
		gull.velocity = 1;
		gull.controller.update(gull, 0.8f);
		gull.controller.update(gull, 0.8f);
		assertEquals(9, gull.layer);
	}
}
