/*
 * Stand-in for the central config server, which is not part of this project: it only keeps the
 * status that the console reads, and starts no socket, thread or contact with any node.
 */
package coldfusion.centralconfig.server;

public class CentralConfigServer {

    private static String status = "stopped";

    public static void initServer() {
        status = "started";
    }

    public static void stopServer() {
        status = "stopped";
    }

    public static String getStatus() {
        return status;
    }
}
