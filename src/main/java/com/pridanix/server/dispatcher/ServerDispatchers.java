/*
 * Builds the server's table from message type ids in M to handlers. Each handler object is created
 * once here and reused for every message of its type, so per-instance state, such as
 * EntityQueryDispatcher's Leave or SudoDispatcher's commander, is shared. DROP, DRAG and EXTRACT
 * all carry a Drop.
 */
package com.pridanix.server.dispatcher;

import com.pridanix.core.api.M;
import fabrica.ge.messenger.Dispatchers;

public class ServerDispatchers extends Dispatchers {

	public ServerDispatchers() {
		add(M.JOIN, new JoinRequestDispatcher());
		add(M.CHAT, new ChatBroadcaster());
		add(M.SUDO, new SudoDispatcher());
		add(M.LEAVE, new LeaveBroadcaster());
		add(M.QUERY_ENTITY, new EntityQueryDispatcher());
		add(M.DNA_STATE, new DnaStateBroadcaster());
		add(M.CHAR_STATE, new CharStateBroadcaster());
		add(M.MOVE, new MoveDispatcher());
		add(M.ACT, new ActDispatcher());
		add(M.MODIFY, new ModifyDispatcher());
		add(M.RECIPES, new RecipesDispatcher());
		add(M.CRAFT, new CraftDispatcher());
		add(M.EQUIP, new EquipDispatcher());
		add(M.DROP, new DropDispatcher());
		add(M.DRAG, new DragDispatcher());
		add(M.TRANSFER, new TransferDispatcher());
		add(M.EXTRACT, new ExtractDispatcher());
	}
}
