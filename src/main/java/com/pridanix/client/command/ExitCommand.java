/*
 * Runs the quit steps, saving and stopping the session, then clears Ge.running.
 */
package com.pridanix.client.command;

import fabrica.ge.Ge;

/**
 * exit
 */
public class ExitCommand extends QuitCommand {

	@Override
	public void execute(String[] line) {
		super.execute(line);
		Ge.running = false;
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stop the game and exit";
	}
}
