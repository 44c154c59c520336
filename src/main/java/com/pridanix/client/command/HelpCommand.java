/*
 * Prints every command registered with Ge.commander; arguments are ignored.
 */
package com.pridanix.client.command;

import fabrica.ge.Ge;
import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

/**
 * help
 */
public class HelpCommand extends Command implements CommandHelper {

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Show command list";
	}

	@Override
	public void execute(String[] params) {
		Ge.commander.listCommands();
	}
}
