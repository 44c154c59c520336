/*
 * Supplies a command's two help strings: one for its parameters and one for its usage.
 */
package fabrica.ge.command;

/**
 * Help text of a command: its parameters and what it does.
 */
public interface CommandHelper {

    String getParamsHelp();

    String getUsageHelp();
}
