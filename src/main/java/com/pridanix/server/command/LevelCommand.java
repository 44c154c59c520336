/*
 * Sets the world level from the first argument and sends the updated world state to every session.
 */
package com.pridanix.server.command;

import com.pridanix.core.api.M;
import com.pridanix.server.S;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

public class LevelCommand extends Command implements CommandHelper {

    @Override public void execute(String[] request) throws CommandException {
        if (S.world == null) throw new CommandException("World not initialized");
        // getInt reads the token after the command name, so "xp 5" sets level 5.
        S.world.worldState.level = getInt(request, 1);

        // The whole world state is broadcast as M.WORLD_STATE.
        S.sessions.broadcast(M.WORLD_STATE, S.world.worldState);
    }

    @Override public String getParamsHelp() {
        return "[level]";
    }
    @Override public String getUsageHelp() {
        return "Set world level";
    }
}
