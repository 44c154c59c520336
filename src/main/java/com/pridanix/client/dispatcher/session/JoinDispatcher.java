/*
 * Hands the server's join response to the current session, which does all the handling; C.session
 * must already be set.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.client.C;
import com.pridanix.core.api.session.JoinResponse;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class JoinDispatcher implements Dispatcher<JoinResponse> {

	@Override
	public void dispatch(Messenger messenger, int dataType, JoinResponse data) {
		
		C.session.onJoin(data);
	}
}
