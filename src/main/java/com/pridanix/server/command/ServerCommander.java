/*
 * Registers each console command under the name typed at the prompt.
 */
package com.pridanix.server.command;

import fabrica.ge.command.Commander;

public class ServerCommander extends Commander {
	/**
	 * Each name maps to one command instance, created once here and reused for every call.
	 */
	public ServerCommander () {
		// main
		addCommand("help", new HelpCommand());
        addCommand("start", new StartCommand());
        addCommand("stop", new StopCommand());
        addCommand("build", new BuildCommand());
		addCommand("start-game", new StartGameCommand());
		addCommand("stop-game", new StopGameCommand());
        addCommand("exit", new ExitCommand());
		
        // server
        addCommand("listen", new ListenCommand());
		addCommand("stop-server", new StopServerCommand());
		
		// users
		addCommand("user-add", new UserAddCommand());
		addCommand("user-list", new UserListCommand());
		addCommand("user-role", new UserRoleCommand());
		
		// game
		addCommand("ts", new TimeScaleCommand());
        
        // cheats
        addCommand("mk", new SpawnCommand());
        addCommand("dnas", new ListDnaCommand());
        addCommand("s", new StatsCommand());
        
        addCommand("time", new TimeCommand());
        addCommand("xp", new LevelCommand());
	}
}
