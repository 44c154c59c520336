/*
 * Asks the running session to stop with saving; cleanup happens later in onSessionStopped.
 */
package com.pridanix.client.command;

import com.pridanix.client.C;

import fabrica.ge.command.Command;
import fabrica.ge.command.CommandHelper;

/**
 * quit
 */
public class QuitCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] line) {
		C.stopSession(true);
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops the game";
	}
}
