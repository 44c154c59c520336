/*
 * Prints every command registered with the shared commander.
 */
package com.pridanix.server.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

/** Shows command list
 * 
 */
public class HelpCommand extends Command implements CommandHelper {
	
	@Override
	public String getParamsHelp () {
		return "";
	}
	
	@Override
	public String getUsageHelp () {
		return "Show command list";
	}
	
	@Override
	public void execute(String[] request) {
		// Lists the commands that ServerCommander registered.
		Ge.commander.listCommands();
	}

}
