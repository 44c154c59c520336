/*
 * Runs a DiscoveryServer and a DiscoveryClient on port 9999 of this machine. After ten broadcasts,
 * one receive must list exactly one server, with its level name and loopback address.
 */
package fabrica.ge.discovery;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class DiscoveryTest {

    @Test
    public void aBroadcastIsHeardAndTheServerListed() throws Exception {
        // discovery may only send to this machine
        System.setProperty("discovery.address", "127.0.0.1");
        DiscoveryClient client = new DiscoveryClient();
        DiscoveryServer server = new DiscoveryServer();
        // The finally block closes both sockets even when an assert fails.
        try {
            client.init(9999);
            server.init(DiscoveryServer.getBroadcastAddress(), 9999, "Island");
            // a round is ten packets
            for (int i = 0; i < 10; i++) {
                server.broadcast();
            }
            client.receive();
            List<ServerInfo> servers = client.getServers();
            assertEquals(1, servers.size());
            assertEquals("Island", servers.get(0).level);
            assertEquals("127.0.0.1", servers.get(0).address);
        } finally {
            server.close();
            client.close();
        }
    }
}
