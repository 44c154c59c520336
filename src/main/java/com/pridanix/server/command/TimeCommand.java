package com.pridanix.server.command;

import com.pridanix.core.api.M;
import com.pridanix.server.S;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandException;
import fabrica.ge.command.CommandHelper;

public class TimeCommand extends Command implements CommandHelper {
    @Override public void execute(String[] request) throws CommandException {
        if (S.world == null) throw new CommandException("World not initialized");
        int time = getInt(request, 1);
        
        // Hours times 60, for example 8 becomes 480 (08:00). Needs a loaded world.
        S.world.worldState.setTime(time*60);
        // The whole world state is broadcast as M.WORLD_STATE.
        S.sessions.broadcast(M.WORLD_STATE, S.world.worldState);
    }
    @Override public String getParamsHelp() {
        return "[time] in hours";
    }
    @Override public String getUsageHelp() {
        return "Set world time in hours";
    }
}
