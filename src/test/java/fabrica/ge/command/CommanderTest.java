/*
 * Checks Commander with one command that parses an int and one that has no help. A line is split
 * on spaces and handed whole to its command, and listCommands writes through Ge.log.s. An unknown
 * name, a missing parameter and a bad number each end in a CommandException.
 */
package fabrica.ge.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fabrica.ge.Ge;
import fabrica.ge.utils.DefaultLog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CommanderTest {

    /**
     * Implementing CommandHelper is what gives this command "x y - Moves" in the listing and in
     * the invalid-parameters message.
     */
    static class MoveCommand extends Command implements CommandHelper {
        String[] request;
        int x;

        @Override
        protected void execute(String[] request) {
            this.request = request;
            // Index 0 is the command name, so index 1 is the first parameter; "move 12 7" gives
            // 12.
            x = getInt(request, 1);
        }

        @Override
        public String getParamsHelp() {
            return "x y";
        }

        @Override
        public String getUsageHelp() {
            return "Moves";
        }
    }

    @After
    public void restoreLog() {
        // Ge.log is static, so without this the capturing logger would stay in place for later
        // tests.
        Ge.log = new DefaultLog();
    }

    private static String failure(Commander commander, String line) {
        try {
            commander.execute(line);
        } catch (CommandException e) {
            return e.getMessage();
        }
        fail("no CommandException for " + line);
        // Never reached, since fail throws; Java still requires a return here.
        return null;
    }

    @Test
    public void runsCommandsListsHelpAndReportsUnknownOnes() throws Exception {
        final List<String> lines = new ArrayList<String>();
        Ge.log = new DefaultLog() {
            @Override
            public void s(String statusMsg) {
                lines.add(statusMsg);
            }
        };
        Commander commander = new Commander();
        MoveCommand move = new MoveCommand();
        commander.addCommand("move", move);
        commander.addCommand("bare", new Command() {
            @Override
            protected void execute(String[] request) {
            }
        });

        commander.execute("move 12 7");
        assertArrayEquals(new String[] {"move", "12", "7"}, move.request);
        assertEquals(12, move.x);

        commander.listCommands();
        // bare is listed before move although it was added later, and without CommandHelper it
        // shows "No description".
        assertEquals("[Command list:, bare No description, move x y - Moves]", lines.toString());

        assertTrue(failure(commander, "jump 1").startsWith("Command not found"));
        // "move" alone has no index 1, which is reported as invalid parameters together with the
        // help line.
        assertEquals("Invalid parameters. Try this: move x y - Moves", failure(commander, "move"));
        // A non-number keeps the NumberFormatException's name in the message.
        assertTrue(failure(commander, "move a").contains("NumberFormatException"));
    }
}
