/*
 * Taps each action the panel offers across a range of targets and checks the message each one
 * sends. The client joins as 5. The player carries an axe, a bandage in slot 1 and a bucket in
 * hand. Around it are a loose axe, a tree, a berry, a sign, a totem, a chest and a hurt second
 * player. offer selects a target, refreshes the action window, runs a frame and collects the
 * window's buttons in order. use taps one by index, checks the type of the last message and
 * returns it, so every use must follow an offer for the same target.
 */
package com.pridanix.client.game.hud;

import static com.pridanix.client.HeadlessClient.find;
import static com.pridanix.client.HeadlessClient.frames;
import static com.pridanix.client.HeadlessClient.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridanix.client.C;
import com.pridanix.client.HeadlessClient;
import com.pridanix.client.console.Console;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.player.Act;
import com.pridanix.core.api.player.Drop;
import com.pridanix.core.api.player.Equip;
import com.pridanix.core.api.player.Modify;
import com.pridanix.core.api.state.CharState;
import com.pridanix.core.api.state.LifeState;

import fabrica.ge.Ge;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class ActionsPanelTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	HeadlessClient.Server server;
	List<ActionsPanel.ActionButton> buttons = new ArrayList<>();

	/**
	 * Selects the target as a tap does and names the actions its panel offers.
	 */
	String offer(Entity target) {
		// Setting C.selected directly skips the tap, and the frame runs before the buttons are
		// gathered.
		C.selected = target;
		C.hud.actionWindow.update();
		frames(1);
		buttons.clear();
		// add always returns true, so the predicate is always false. find therefore walks the
		// whole window and collects every button in depth-first order.
		find(C.hud.actionWindow, ActionsPanel.ActionButton.class, b -> !buttons.add(b));
		String names = "";
		for (ActionsPanel.ActionButton b : buttons) names += " " + b.action.getClass().getSimpleName();
		return names.trim();
	}

	<T> T use(int button, int type) {
		tap(buttons.get(button));
		assertEquals(type, (int) server.types.get(server.types.size() - 1));
		return (T) server.last;
	}

	static String act(Act a) {
		return a.id + " " + a.action + " " + a.targetId;
	}

	static String modify(Modify m) {
		return m.id + " " + m.modifierId + " " + m.targetId;
	}

	@Test
	public void eachTargetOffersItsActionsAndEachSendsWhatTheServerExpects() throws Exception {
		Ge.log = C.console = new Console();
		server = client.join(5);
		Entity player = server.spawn(5, "Player1", 30, 30, -1);
		server.spawn(10, "Axe", 30, 30, 5);
		server.spawn(11, "Bandage", 30, 30, 5);
		server.pick(11, 5, 1, 0);
		server.spawn(12, "Bucket", 30, 30, 5);
		// The bucket is picked again with slot -1 and equipped 16, which puts it in the hand.
		server.pick(12, 5, -1, 16);
		Entity axe = server.spawn(13, "Axe", 31, 31, -1), tree = server.spawn(20, "Tree", 32, 30, -1);
		Entity berry = server.spawn(21, "Berry", 29, 30, -1), sign = server.spawn(22, "Sign", 30, 32, -1);
		Entity totem = server.spawn(23, "Totem", 30, 28, -1), chest = server.spawn(24, "Chest", 28, 29, -1);
		Entity other = server.spawn(25, "Player2", 32, 32, -1);
		LifeState hurt = new LifeState();
		hurt.id = 25;
		hurt.health = 10;
		server.receive(13, hurt);
		client.screen();
		frames(12);

		assertEquals("PickAction EquipAction", offer(axe));
		assertEquals("5 2 13", act(use(0, 21)));
		offer(axe);
		// Equip sends the item, hand slot 16 and a toSlot of -1.
		Equip equip = use(1, 24);
		assertEquals("5 13 16 -1", equip.id + " " + equip.itemId + " " + equip.equipSlot + " " + equip.toSlot);
		assertEquals("ViewAction", offer(chest));
		assertEquals("5 8 24", act(use(0, 21)));
		// Viewing also sets the HUD's viewing entity to the chest.
		assertSame(chest, C.hud.viewing);
		assertEquals("SwitchAction", offer(totem));
		assertEquals("5 4 23", act(use(0, 21)));
		assertEquals("RotateAction LabelAction", offer(sign));
		assertEquals("5 16 22", act(use(0, 21)));

		// Attack with the axe from the bag or bare-handed, heal with the bandage, eat the berry.
		assertEquals("ModifyAction ModifyAction", offer(tree));
		// The modifier id names what acts: 10 is the axe from the bag, and 5 is the player
		// bare-handed.
		assertEquals("5 10 20", modify(use(0, 29)));
		offer(tree);
		assertEquals("5 5 20", modify(use(1, 29)));
		assertEquals("ViewAction ModifyAction", offer(other));
		// The bandage, 11, is used on the other player, and the player's own id 5 is used on the
		// berry.
		assertEquals("5 11 25", modify(use(1, 29)));
		assertEquals("PickAction ModifyAction", offer(berry));
		assertEquals("5 5 21", modify(use(1, 29)));

		// Extract with the bucket in hand, from where the player stands.
		assertEquals("ExtractAction", offer(player));
		Drop extract = use(0, 28);
		// The drop carries the bucket's id and the player's cell, 30,30.
		assertEquals("5 12 30 30", extract.id + " " + extract.targetId + " " + extract.x + " " + extract.y);

		// The sign has no name yet: the new one goes out with the sign's id.
		offer(sign);
		// The sign's second button opens the rename window. The first button found inside it sends
		// the typed name as a CharState for the sign's id and closes the window.
		tap(buttons.get(1));
		assertEquals(Hud.WindowState.RENAME, C.hud.getWindowState());
		LabelWindow window = find(C.hud.stage.getRoot(), LabelWindow.class, w -> true);
		find(window, TextField.class, f -> true).setText("Home");
		tap(find(window, Button.class, b -> true));
		CharState name = (CharState) server.last;
		assertEquals("22 Home", name.id + " " + name.name);
		assertEquals(Hud.WindowState.NONE, C.hud.getWindowState());
	}
}
