/*
 * Hands an equip request to the TaskManager of the entity in data.id once S.isSigned accepts the
 * sender; otherwise nothing happens.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.player.Equip;
import com.pridanix.server.S;

import fabrica.ge.messenger.Dispatcher;
import fabrica.ge.messenger.Messenger;

/**
 * signed=true
 *
 */
public class EquipDispatcher implements Dispatcher<Equip> {

	@Override
	public void dispatch(Messenger messenger, int dataType, Equip data) {
		if (!S.isSigned(messenger, data.id, "EquipDispatcher")) {
			return;
		}
		S.entityTasks(data.id).equip(data);
	}

}
