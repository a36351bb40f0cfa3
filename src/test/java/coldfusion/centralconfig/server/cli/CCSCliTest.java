/*
 * Drives the console's command loop by feeding it scripted input through a Scanner, and checks the
 * text it prints to a captured System.out. The server and node-manager state is static and carries
 * over between tests, so each test uses its own node names (add1, edit1, stop1) to avoid clashing.
 * JUnit creates a fresh instance for each test, so the capture buffer starts empty for every test.
 */
package coldfusion.centralconfig.server.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Scanner;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CCSCliTest {

    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void captureOutput() {
        // Autoflush makes every println reach the buffer before the test reads it.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void restoreOutput() {
        System.setOut(stdout);
    }

    private String run(String input) {
        // Clearing the buffer makes run return only this script's output. nonInteractiveMode does
        // not call run, so its test reads the output accumulated across all of its calls.
        out.reset();
        CCSCli.takeCommands(new Scanner(input));
        return out.toString();
    }

    private static int count(String text, String part) {
        // The quoted pattern matches the text literally, and the -1 limit keeps trailing empty
        // pieces, so a match at the very end still counts. For example, "a.b." split on "." gives
        // three pieces, which is two matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void helpPrintsUsage() {
        String printed = run("help\nquit\n");
        assertTrue(printed.contains("ADDNODE NODE"));
        assertTrue(printed.contains("Delete a node. Example : deletenode localhost:8500"));
    }

    @Test
    void quitAndEndOfInputSayBye() {
        assertTrue(run("q\nhelp\n").contains("Bye"));
        // The buffer still holds only the "q" script, so the absence of usage text shows that the
        // help after quit was never run.
        assertFalse(out.toString().contains("STARTSERVER"));
        assertTrue(run("").contains("Bye"));
    }

    @Test
    void startStatusStop() {
        String printed = run("startserver\nstatus\nstopserver\nstatus\n");
        assertTrue(printed.matches("(?s).*server started.*started.*server stopped.*stopped.*"));
    }

    @Test
    void addAndListNodes() {
        // "Add1" is listed as "add1" and a later "add1" counts as a duplicate, so node names are
        // compared without regard to case.
        String printed = run("startserver\naddnode Add1:8500 KEY1\naddnode add2:8501 KEY2\nlistnodes\naddnode add1:8500 KEY3\n");
        assertEquals(2, count(printed, "Node added."));
        assertTrue(printed.contains("add1:8500 add2:8501 "));
        assertTrue(printed.contains("Node add1:8500 is already added."));
    }

    @Test
    void disableEnableDeleteNode() {
        String printed = run("startserver\naddnode edit1:8500 KEY\ndisablenode EDIT1:8500\nenablenode edit1:8500\ndeletenode edit1:8500\n");
        assertTrue(printed.matches("(?s).*Node disabled.*Node enabled.*Node deleted.*"));
        assertFalse(run("listnodes\n").contains("edit1:8500"));
        // Once the node is deleted, all three commands report it as never added.
        printed = run("disablenode edit1:8500\nenablenode edit1:8500\ndeletenode edit1:8500\n");
        assertEquals(3, count(printed, "Node edit1:8500 was never added."));
    }

    @Test
    void nodeCommandWhileStoppedKeepsSession() {
        for (String command : new String[] {"deletenode stop1:8500", "addnode stop1:8500 KEY"}) {
            // A node command while the server is stopped prints a hint, and the session goes on to
            // run help and quit normally.
            String printed = run("stopserver\n" + command + "\nhelp\n");
            assertTrue(printed.matches("(?s).*Start it with startserver.*STARTSERVER.*Bye.*"));
        }
    }

    @Test
    void unknownCommandPrintsInvalidAndUsage() {
        // Unknown commands with one, two and four words are each rejected with the usage text.
        String printed = run("foo\nfoo bar\na b c d\n");
        assertEquals(3, count(printed, "Invalid command."));
        assertEquals(3, count(printed, "STARTSERVER"));
    }

    @Test
    void clsClearsScreen() {
        assertTrue(run("cls\n").contains("\033[H\033[2J"));
    }

    @Test
    void nonInteractiveMode() {
        CCSCli.nonInteractiveMode(new String[] {"StartServer"});
        assertTrue(out.toString().contains("Central config server started."));
        CCSCli.nonInteractiveMode(new String[] {"stopserver"});
        assertTrue(out.toString().contains("Central config server stopped."));
        CCSCli.nonInteractiveMode(new String[] {"listnodes"});
        // The extra argument makes this call unsupported, so it does not print "started." a second
        // time.
        CCSCli.nonInteractiveMode(new String[] {"startserver", "now"});
        assertEquals(2, count(out.toString(), "not supported in non interactive mode"));
        assertEquals(1, count(out.toString(), "started."));
    }
}
