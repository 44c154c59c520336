/*
 * Answers a client's request for entity states. With entityId above zero it sends that one
 * entity's states, or a Leave naming it with userId 0 when it is gone or inactive. Otherwise it
 * scans the world from data.offset and sends the states of nearby active, visible entities in
 * batches of MAX.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.M;
import com.pridanix.core.api.session.Leave;
import com.pridanix.core.api.world.EntityQuery;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

public class EntityQueryDispatcher implements Dispatcher<EntityQuery> {
	/**
	 * At most 100 entities are sent per reply.
	 */
	private static final int MAX = 100;
	/**
	 * Compared with dst2, so the limit is 20 squared, 400.
	 */
	static final float RANGE2 = 20 * 20;
	/**
	 * One Leave instance is reused for every reply from this dispatcher.
	 */
	private Leave leave = new Leave();

	@Override
	public void dispatch(Messenger messenger, int dataType, EntityQuery data) {
		if (!S.isSigned(messenger, data.id, "EntityQueryDispatcher")) {
			return;
		}
		
		if (data.entityId > 0) {
			Entity entity = S.world.entities.get(data.entityId);
			if (entity == null || !entity.isActive()) {
				leave.charId = data.entityId;
				leave.userId = 0;
				messenger.send(M.LEAVE, leave);
			} else {
				entity.longCycleTime = 0f;
				entity.sendAllStates(messenger);
			}
		} else {
			Entity player = S.world.entities.get(data.id);
			int count = 0;
			// Example: from offset 0, if the hundredth match sits at index 250, the query goes
			// back with offset 251. A scan that ends with fewer matches sends no continuation.
			for (int i = data.offset; i < S.world.entities.size; i++) {
				Entity entity = S.world.entities.items[i];
				// The requester itself and hidden entities are skipped, along with empty slots.
				if (entity == null || !entity.isActive() || entity.id == data.id || entity.pickState.isHidden()) {
					continue;
				}
				if (player.dst2(entity) < RANGE2) {
					entity.longCycleTime = 0f;
					entity.sendAllStates(messenger);
					// Send a batch and ask the client to continue from the next offset
					if (++count >= MAX) {
						data.offset = i + 1;
						messenger.send(M.QUERY_ENTITY, data);
						return;
					}
				}
			}
		}
	}

}
