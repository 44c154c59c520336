/*
 * Runs the server's interactive console. It installs ConsoleLog as Ge.log and feeds each line from
 * standard input to Ge.commander until Ge.running turns false.
 */
package com.pridanix.server.console;

import fabrica.ge.Ge;
import fabrica.ge.command.CommandException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Console {
	
	public static void init() {
		Ge.log = new ConsoleLog();
		Ge.log.s("Castaway console");
		Ge.log.s("Type 'help' for the command list");
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		while (Ge.running) {
			String in;
			try {
				in = reader.readLine();
				// The end of the input exits, as the exit command does.
				Ge.commander.execute(in == null ? "exit" : in);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CommandException e) {
				// A failed command only prints its message, plus the cause's stack trace if there
				// is one. The loop then goes on reading, as it does after a read error.
				Ge.log.s(e.getMessage());
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
		}
		System.out.println();
		System.out.println("Castaway exited");
	}
}
