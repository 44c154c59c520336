/*
 * Re-sends a received entity query to the server under QUERY_ENTITY while its offset is positive.
 * An offset of zero or less, or a null messenger, stops the exchange.
 */
package com.pridanix.client.dispatcher.world;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.world.EntityQuery;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class EntityQueryDispatcher implements Dispatcher<EntityQuery> {
	
	@Override
	public void dispatch(Messenger messenger, int dataType, EntityQuery data) {
		
		if (data.offset > 0 && C.messenger != null) {
			
			C.messenger.send(M.QUERY_ENTITY, data);
		}
	}
}
