package com.pridanix.client.dispatcher.session;

import com.pridanix.client.C;
import com.pridanix.core.api.session.Pause;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * Passes the paused flag to the HUD exactly as received; a client still loading has no HUD yet.
 */
public class PauseDispatcher implements Dispatcher<Pause> {
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Pause data) {
		
		if (C.hud != null) C.hud.setPaused(data.paused);
	}
}
