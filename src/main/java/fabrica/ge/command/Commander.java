package fabrica.ge.command;

import fabrica.ge.Ge;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class to register and execute commands.
 */
public class Commander {
	private Map<String, Command> commandList = new HashMap<String, Command>();

	/**
	 * Registers a command to the Commander. The following command will be
	 * recognized by the Commander: "name [param1] [param2] ..."
	 * 
	 * @param name
	 *            The name the command is called by.
	 * @param command
	 *            The command to be called.
	 */
	public <T extends Command> void addCommand(String name, T command) {
		// Registering an existing name replaces the earlier command.
		commandList.put(name, command);
	}

	/**
	 * Execute the requested command.
	 * 
	 * @param commandLine
	 * @throws CommandException
	 */
	public void execute(String commandLine) throws CommandException {
		// Null or blank input is ignored silently rather than reported.
		if (commandLine == null || commandLine.trim().length() == 0) {
			return;
		}
		Command command = null;
		// Splits on single spaces, so repeated spaces give empty parameters. A leading space makes
		// the name empty, which ends as "Command not found".
		String[] request = commandLine.split(" ");
		String name = request[0];

		try {
			command = commandList.get(name);
			if (command != null) {
				command.execute(request);
			} else {
				throw new CommandException("Command not found: " + commandLine);
			}
		} catch (CommandException e) {
			// Rethrown unchanged so the Throwable catch below does not wrap it again.
			throw e;
		} catch (ArrayIndexOutOfBoundsException e) {
			// invalid number of parameters
			if (command != null && command instanceof CommandHelper) {
				// Commands that implement CommandHelper get their usage text in the message.
				CommandHelper helper = (CommandHelper) command;
				throw new CommandException("Invalid parameters. Try this: " + name + " " + helper.getParamsHelp() + " - " + helper.getUsageHelp());
			} else {
				throw new CommandException("Invalid parameters: " + commandLine);
			}
		} catch (Throwable e) {
			// Any other failure, such as a NumberFormatException from getInt or getFloat, is
			// wrapped with its class name.
			throw new CommandException("Invalid command: " + commandLine + " (" + e.getClass().getSimpleName() + ")", e);
		}
	}

	/**
	 * Displays the help of all the commands.
	 */
	public void listCommands() {
		Ge.log.s("Command list:");
		// Copied and sorted because HashMap iteration order is unspecified.
		List<String> commands = new LinkedList<String>(commandList.keySet());
		Collections.sort(commands);
		for (String name : commands) {
			Command command = commandList.get(name);
			if (command instanceof CommandHelper) {
				CommandHelper helper = (CommandHelper) command;
				Ge.log.s(name + " " + helper.getParamsHelp() + " - " + helper.getUsageHelp());
			} else {
				Ge.log.s(name + " No description");
			}
		}
	}
}
