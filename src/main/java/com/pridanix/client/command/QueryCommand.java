/*
 * Sends an entity query as the player with entityId and offset both 0; any arguments are ignored.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;
import com.pridanix.core.api.M;
import com.pridanix.core.api.world.EntityQuery;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;

/**
 * query
 */
public class QueryCommand extends Command {
	@Override
	protected void execute(String[] line) throws CommandException {
		if (C.messenger == null) throw new CommandException("Start the game before calling: " + line[0]);
		EntityQuery query = new EntityQuery();
		query.id = C.playerId;
		query.entityId = 0;
		query.offset = 0;
		C.messenger.send(M.QUERY_ENTITY, query);
	}
}
