/*
 * Loads or creates the named world, or the default one, starts its game thread, and then starts
 * session discovery for that world name.
 */
package com.pridanix.server.command;

import com.pridanix.core.types.Constants;
import com.pridanix.server.S;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class StartGameCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		String world;
		if (request.length > 1) {
            world = getString(request, 1);
        } else {
            world = Constants.DEFAULT_WORLD;
        }
		S.startGameThread(world);
        // Discovery also starts when startGameThread only logged a warning because a game was
        // already running.
        S.sessions.startDiscovery(world);
	}
	@Override public String getParamsHelp() {
		return "[world-name]";
	}
	@Override public String getUsageHelp() {
		return "Load or create a world and starts the game. Default world name (map)";
	}
}
