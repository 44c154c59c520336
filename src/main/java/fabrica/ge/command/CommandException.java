/*
 * Checked exception for command failures, carrying a message and, optionally, the exception that
 * caused it.
 */
package fabrica.ge.command;

/**
 * A command that was not found, or could not run with the arguments it was given.
 */
public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
