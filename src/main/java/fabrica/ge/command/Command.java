package fabrica.ge.command;

/**
 * Base command, used to interact with the {@link Commander}.
 */
public abstract class Command {
	/**
	 * Index 0 holds the command name, so parameters start at 1. A missing index throws
	 * ArrayIndexOutOfBoundsException, which Commander reports as invalid parameters.
	 */
	protected String getString(String[] params, int position) {
		return params[position];
	}

	protected int getInt(String[] params, int position) {
		return Integer.parseInt(params[position]);
	}

	protected float getFloat(String[] params, int position) {
		return Float.parseFloat(params[position]);
	}

	/**
	 * This method will be called by the {@link Commander} when this command is
	 * requested by the user. Will receive all the parameters typed.
	 * 
	 * @param request
	 *            The command line, divided by words.
	 * @throws CommandException
	 */
	protected abstract void execute(String[] request) throws CommandException;
}
