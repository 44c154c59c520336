/*
 * Handles a character leaving. If it is the local player, the session is stopped. Otherwise the
 * matching entity, if the table has one, gets remove() called. Nothing happens before a session
 * exists.
 */
package com.pridanix.client.dispatcher.session;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.core.api.session.Leave;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class LeaveDispatcher implements Dispatcher<Leave> {
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Leave data) {
		
		if (C.session == null) {

			return;
		}
		
		// Only the local player's own leave ends the session; any other id affects just that
		// entity.
		if (data.charId == C.playerId) {
			
			if (C.session != null) {
				
				C.session.stop();
			}
			
		} else {
		
			if (C.entities == null) {
				
				return;
			}
			
			Entity entity = C.entities.get(data.charId);
			
			if (entity != null) {
				
				entity.remove();
			}
		}
	}
}
