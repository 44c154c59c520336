/*
 * Sends a pause to a client that has joined but has no HUD yet. The test passes as long as the
 * dispatcher handles it without throwing.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.client.C;
import com.pridanix.client.HeadlessClient;
import com.pridanix.client.console.Console;
import com.pridanix.core.api.session.Pause;

import fabrica.ge.Ge;

import org.junit.Rule;
import org.junit.Test;

public class PauseDispatcherTest {
	@Rule
	public HeadlessClient client = new HeadlessClient();

	@Test
	public void aLanClientStillLoadingTakesTheHostsPause() throws Exception {
		Ge.log = C.console = new Console();
		HeadlessClient.Server server = client.join(5);
		C.hud = null; // joined, but the load screen has not made the game screen yet
		Pause pause = new Pause();
		pause.paused = true;
		server.receive(101, pause);
	}
}
