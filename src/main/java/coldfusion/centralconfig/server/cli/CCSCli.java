/*
 * Provides a console for the central config server: `main` either runs an interactive read loop on
 * standard input or carries out a single command given as program arguments. The loop reads one
 * line at a time, splits it on spaces and chooses a command by how many tokens there are and by
 * the first token. It then calls static methods on `CentralConfigServer` for server start, stop
 * and status, and on `CentralConfigServerManager` for node changes. Node commands first require
 * the status to be "started", then check the node against the manager's node set before acting.
 * All output goes through ANSI-coloured print helpers, and most messages are looked up by key with
 * `RB.getString`.
 */
package coldfusion.centralconfig.server.cli;

import coldfusion.centralconfig.server.CentralConfigServer;
import coldfusion.centralconfig.server.CentralConfigServerManager;
import coldfusion.util.RB;

import java.util.Scanner;
import java.util.Set;

import org.fusesource.jansi.Ansi;

public class CCSCli {

    /**
     * Prompt printed by `printCCS` before each line is read.
     */
    private static String CCS_SERVER = "ccsserver>";

    /**
     * With no argument opens the console; with any, runs them in non interactive mode.
     */
    public static void main(String[] args) {
        // Any argument count above zero goes to `nonInteractiveMode`, which accepts only a single
        // `startserver` or `stopserver` argument.
        if (args.length == 0) {
            interactiveMode();
        } else {
            nonInteractiveMode(args);
        }
    }

    /**
     * A interactive mode (console) to control this program.
     */
    public static void interactiveMode(){
        Scanner scan = new Scanner(System.in);
        // An exception escaping the loop is printed as a stack trace rather than rethrown, so
        // `main` still returns normally.
        try {
            takeCommands(scan);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Prints the command line options to this program
     */
    private static void printUsage() {

        printHelpHeading("\nSTARTSERVER");
        printWhite("Starts central config server");

        printHelpHeading("\nSTOPSERVER");
        printWhite("Stops central config server");

        printHelpHeading("\nLISTNODES");
        printWhite("Lists all the nodes");

        printHelpHeading("\nADDNODE NODE");
        printWhite("Add new node. Example : addnode localhost:8500 SECRET_KEY");

        printHelpHeading("\nDISABLENODE NODE");
        printWhite("Disable a node. Example : disablenode localhost:8500");

        printHelpHeading("\nENABLENODE NODE");
        printWhite("Enable a node. Example : enablenode localhost:8500");

        printHelpHeading("\nDELETENODE NODE");
        printWhite("Delete a node. Example : deletenode localhost:8500");
    }


    /**
     * Runs until quit or q, or end of input.
     */
    public static void takeCommands(Scanner scan) {

        // The loop ends by `break` on quit/q, which falls through to `sayBye` below, or by
        // `return` at end of input, which calls `sayBye` first; either way "Bye" is printed once.
        while(true){
            printCCS();
            String command = null;
            // `hasNextLine` is false at end of input, for example Ctrl-D or a closed pipe, which
            // leaves `command` null.
            if(scan.hasNextLine()) command = scan.nextLine();

            if(command == null) {
                sayBye();
                return;
            }

            command = command.trim();

            // A blank or all-space line just shows the prompt again, with no error.
            if(command.length() == 0) continue;

            // Splits on runs of spaces, so repeated spaces add no empty tokens.
            String[] splits = command.split(" +");
            // Only the command word is lowercased here, so "ListNodes" matches "listnodes".
            String cmd = splits[0].toLowerCase();
            // Commands are chosen by token count: one token for commands without arguments, two
            // for node commands, and three for addnode. For example, "addnode localhost:8500" has
            // two tokens, so it is reported as invalid at the two-token branch.
            if(splits.length == 1){
                if(cmd.equals("quit") || cmd .equals("q")){
                    break;
                }
                else if(cmd.equals("help")){
                    printUsage();
                }
                else if(cmd.equals("cls") || cmd.equals("clear")){
                    clearScreen();
                }
                else if (cmd.equals("startserver")){
                        startServer();
                }
                else if (cmd.equals("stopserver")){
                        stopServer();
                }
                else if (cmd.equals("status")){
                    try {
                        // The status text is printed exactly as returned; `isServerRunning`
                        // compares this same value with "started".
                        printInfo(CentralConfigServer.getStatus());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (cmd.equals("listnodes")){
                    try {
                        // Node names are joined with a trailing space after each one; an empty set
                        // prints a blank line. This path uses `getNodesIPPort`, while the
                        // membership checks use `getNodesIPAndPort`.
                        String finalNodes = "";
                        for (String node : listNodes()){
                            finalNodes +=node + " ";
                        }
                        printInfo(finalNodes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    printError(RB.getString(CCSCli.class, "CCSCli.invalid.command") );
                    printUsage();
                }
            }
            else if(splits.length == 2) {
                // The node is lowercased before lookup, so the membership check compares the
                // lowercased text.
                String node = splits[1].toLowerCase();
                if (cmd.equals("deletenode")){
                    // The running check comes before any node lookup; `continue` returns to the
                    // prompt without printing usage.
                    if (!isServerRunning()) {
                        printServerNotRunning();
                        continue;
                    }
                    deleteNode(node);
                }
                else if (cmd.equals("enablenode")){
                    if (!isServerRunning()) {
                        printServerNotRunning();
                        continue;
                    }
                    enableNode(node);
                }
                else if (cmd.equals("disablenode")){
                    if (!isServerRunning()) {
                        printServerNotRunning();
                        continue;
                    }
                    disableNode(node);
                }
                else {
                    printError(RB.getString(CCSCli.class, "CCSCli.invalid.command") );
                    printUsage();
                }
            }
            else if(splits.length == 3){
                // The server check comes before the command name, so any three-token command needs
                // a running server.
                if (!isServerRunning()) {
                    printServerNotRunning();
                    continue;
                }
                String node = splits[1].toLowerCase();
                // The key keeps the case it was typed in, unlike the node.
                String key = splits[2];
                if (cmd.equals("addnode")){
                    addNode(node, key);
                }
                else {
                    printError(RB.getString(CCSCli.class, "CCSCli.invalid.command") );
                    printUsage();
                }
            }
            else {
                printError(RB.getString(CCSCli.class, "CCSCli.invalid.command") );
                printUsage();
            }
        }
        // Reached only through `break` on quit/q.
        sayBye();
    }

    private static void stopServer () {
        try {
            // The "stopped" message is printed only if `stopServer` returns normally; a failure
            // prints only a stack trace.
            CentralConfigServer.stopServer();
            printInfo(RB.getString(CCSCli.class, "CCSCli.server.stopped") );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startServer() {
        try {
            // As with stopping, the "started" message appears only if `initServer` does not throw.
            CentralConfigServer.initServer();
            printInfo(RB.getString(CCSCli.class, "CCSCli.server.started") );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void printServerNotRunning() {
        printError(RB.getString(CCSCli.class, "CCSCli.start.ccs"));
    }

    private static boolean isServerRunning() {
        // An exact, case-sensitive match; any other status text counts as not running.
        return CentralConfigServer.getStatus().equals("started");
    }

    private static void disableNode(String node) {
        // An unknown node is rejected with its name passed into the message; otherwise the manager
        // is called with an empty string and null as its second and third arguments.
        Set<String> nodes = CentralConfigServerManager.getNodesIPAndPort();
        if (!nodes.contains(node)) {
            printError(RB.getString(CCSCli.class, "CCSCli.node.never.added", node));
            return;
        }
        CentralConfigServerManager.disableNode(node, "", null);
        printInfo(RB.getString(CCSCli.class, "CCSCli.node.disabled"));
    }

    private static void enableNode(String node) {
        Set<String> nodes = CentralConfigServerManager.getNodesIPAndPort();
        if (!nodes.contains(node)) {
            printError(RB.getString(CCSCli.class, "CCSCli.node.never.added", node));
            return;
        }
        CentralConfigServerManager.enableNode(node, "", null);
        printInfo(RB.getString(CCSCli.class, "CCSCli.node.enabled"));
    }

    public static void addNode(String node, String key) {
        // Unlike disable, enable and delete, this rejects a node that is already in the set. An
        // exception from the manager prints only its message and suppresses the "added" message.
        Set<String> nodes = CentralConfigServerManager.getNodesIPAndPort();
        if (nodes.contains(node)) {
            printError(RB.getString(CCSCli.class, "CCSCli.node.already.added", node));
            return;
        }
        try {
            CentralConfigServerManager.addNode(node,"",null,key);
        }
        catch (Exception e) {
            printError(e.getMessage());
            return;
        }
        printInfo(RB.getString(CCSCli.class,"CCSCli.node.added"));
    }

    private static Set<String> listNodes() {
        return CentralConfigServerManager.getNodesIPPort();
    }

    private static void deleteNode(String node) {
        Set<String> nodes = CentralConfigServerManager.getNodesIPAndPort();
        if (!nodes.contains(node)) {
            printError(RB.getString(CCSCli.class, "CCSCli.node.never.added", node));
            return;
        }
        CentralConfigServerManager.deleteNode(node, "", null);
        printInfo(RB.getString(CCSCli.class, "CCSCli.node.deleted"));
    }

    public static void printError(String err) {
        // `reset` ends the colour and bold after the text, so later output is not styled.
        System.out.print(Ansi.ansi().fgBrightRed().bold().a(err).newline().reset());
    }

    private static void clearScreen() {
        try {
            final String os = System.getProperty("os.name");

            // On Windows, `cls` is run through `cmd` with inherited IO, and the method waits for
            // it to finish. Elsewhere the ANSI sequence moves the cursor home and erases the
            // display, and `clear` is also started.
            if (os.contains("Windows")){
                new ProcessBuilder("cmd", "/c", "cls").inheritIO().start().waitFor();
            }
            else{
                System.out.print("\033[H\033[2J");
                System.out.flush();
                Runtime.getRuntime().exec("clear");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void printInfo(String info) {
        // The integer passed to `Ansi.ansi` is the initial buffer capacity; it does not change the
        // printed text.
        System.out.print(Ansi.ansi(10).fgBrightGreen().a(info).newline().reset());
    }

    private static void printHelpHeading(String info) {
        System.out.print(Ansi.ansi(40).fgBrightYellow().a(info).newline().reset());
    }

    private static void printWhite(String info) {
        System.out.print(Ansi.ansi(20).fg(Ansi.Color.WHITE).a(info).newline().reset());
    }

    private static void sayBye() {
        // Pauses one second after "Bye"; an interrupt prints a stack trace and ends the pause
        // early.
        printExit("Bye");
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void printExit(String info) {
        System.out.print(Ansi.ansi(10).fgDefault().a(info).newline().reset());
    }

    private static void printCCS() {
        // No newline follows, so typed input appears on the same line as the prompt.
        System.out.print(Ansi.ansi(20).fgBrightCyan().bold().a(CCS_SERVER).reset());
    }

    public static void nonInteractiveMode(String[] args) {
        String notSupported = "This command is not supported in non interactive mode";
        // Matching is case-insensitive here, but only `startserver` and `stopserver` are accepted.
        // `status`, node commands and multiple arguments all print the not-supported message.
        if (args.length == 1) {
            String arg = args[0];
            if(arg.equalsIgnoreCase("startserver")){
                startServer();
            }
            else if(arg.equalsIgnoreCase("stopserver")){
                stopServer();
            }
            else {
                printError(notSupported);
            }
        } else {
            printError(notSupported);
        }
    }
}
