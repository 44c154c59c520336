/*
 * Handles a rejected request by logging the server's denial code; it changes no client state and
 * does not retry.
 */
package com.pridanix.client.dispatcher.auth;

import com.pridanix.core.api.security.AccessDenied;

import fabrica.ge.Ge;
import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class AccessDeniedDispatcher implements Dispatcher<AccessDenied> {
	
	@Override
	public void dispatch(Messenger messenger, int dataType, AccessDenied data) {
		
		Ge.log.s("Access denied, you are not logged in correctly. Code: " + data.code);
	}
}
