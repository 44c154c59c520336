/*
 * Starts the network server and then the game, reading both from one argument list.
 */
package com.pridanix.server.command;

import com.pridanix.core.types.Constants;
import com.pridanix.server.S;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

public class StartCommand extends Command implements CommandHelper {
	StartGameCommand startGame = new StartGameCommand();
	@Override
	public void execute(String[] request) {
		int port = Constants.DEFAULT_PORT;
		// The port is the third token because the second is the world name, which StartGameCommand
		// reads; "start map 9100" uses port 9100.
		if (request.length > 2) port = getInt(request, 2);
		Ge.log.s("Starting server at port " + port);
		S.startServer(port);
		
        // Start game
        startGame.execute(request);
	}
	@Override public String getParamsHelp() {
		return "[world-name] [port]";
	}
	@Override public String getUsageHelp() {
		return "Starts game and server. Default world (map) port (9000)";
	}
}
