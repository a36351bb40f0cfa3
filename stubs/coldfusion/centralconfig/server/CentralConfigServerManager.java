/*
 * Stand-in for the node manager of the central config server, which is not part of this project:
 * it keeps the added nodes in memory, in the order they were added, with their secret keys and
 * whether they are enabled, and contacts no node.
 */
package coldfusion.centralconfig.server;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CentralConfigServerManager {

    private static final Map<String, String> keys = new LinkedHashMap<>();
    private static final Set<String> enabled = new HashSet<>();

    public static Set<String> getNodesIPAndPort() {
        return keys.keySet();
    }

    public static Set<String> getNodesIPPort() {
        return getNodesIPAndPort();
    }

    // The stand-in needs nothing from the two middle arguments of the node calls.
    public static void addNode(String node, String second, String third, String key) throws Exception {
        keys.put(node, key);
        enabled.add(node);
    }

    public static void enableNode(String node, String second, String third) {
        enabled.add(node);
    }

    public static void disableNode(String node, String second, String third) {
        enabled.remove(node);
    }

    public static void deleteNode(String node, String second, String third) {
        keys.remove(node);
        enabled.remove(node);
    }
}
