/*
 * Listens on a UDP port for server announcements and keeps a map of the servers heard in the
 * latest round, keyed by sender host address. init must run before run or receive, since it stores
 * the port, allocates the reused packet and opens the socket. run repeats receive and a
 * five-second sleep until stop clears the running flag and closes the socket. getServers can be
 * called from another thread and shares the map through its lock.
 */
package fabrica.ge.discovery;

import fabrica.ge.Ge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DiscoveryClient implements Runnable {

    /**
     * Keyed by host address text, so a second announcement from one host replaces the first, and
     * the list comes out sorted by that text.
     */
    private final Map<String, ServerInfo> servers = new TreeMap<String, ServerInfo>();
    private int port;
    private DatagramPacket packet;
    DatagramSocket socket;
    private boolean running;

    public void init(int port) throws IOException {
        this.port = port;
        byte[] buf = new byte[1024];
        // One 1024-byte packet is reused for every receive, and a longer datagram is cut to this
        // size.
        packet = new DatagramPacket(buf, buf.length);
        connect();
    }

    private void connect() throws SocketException {
        if (socket != null) {
            this.socket.close();
            socket = null;
        }
        try {
            socket = new DatagramSocket(port);
            // Each receive blocks at most eight seconds before throwing a timeout.
            socket.setSoTimeout(8000);
        } catch (SocketException e) {
            Ge.log.e("Unable to start socket: " + e.getMessage());
            socket = null;
            throw e;
        }
    }

    public void receive() {
        // The list is rebuilt every round, and servers heard only in earlier rounds are dropped.
        // The map is locked only while it changes, never across a read.
        synchronized (servers) {
            servers.clear();
        }
        if (socket != null) {
            // Up to ten reads per round, each able to wait the full eight seconds, so a quiet
            // network makes one round last about 80 seconds before the five-second sleep.
            for (int i = 0; i < 10; i++) {
                ServerInfo si = read();
                if (si != null) {
                    si.lastPing = System.currentTimeMillis();
                    synchronized (servers) {
                        servers.put(si.address, si);
                    }
                }
            }
        }
    }

    private ServerInfo read() {
        ServerInfo result = null;
        if (socket != null) {
            try {
                socket.receive(packet);
                // Only the length of the latest datagram is used, so bytes left in the buffer by
                // an earlier, longer one are ignored; the text is decoded with the platform
                // default charset.
                String level = new String(packet.getData(), 0, packet.getLength());
                result = new ServerInfo(level, packet.getAddress().getHostAddress());
            } catch (SocketTimeoutException e) {
                // Timeouts are logged only while the loop runs. A stop closes the socket, so a
                // blocked receive ends in the IOException branch below, and read returns null.
                if (running) {
                    Ge.log.v("Discovery (timeout): " + e.getMessage());
                }
            } catch (IOException e) {
                Ge.log.v("Discovery (IOException): " + e.getMessage());
            }
        }
        return result;

    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }


    /**
     * Return the list of currently known alive servers
     *
     * @return server list
     */
    public ArrayList<ServerInfo> getServers() {
        ArrayList<ServerInfo> result = new ArrayList<ServerInfo>();
        long time = System.currentTimeMillis();
        synchronized (servers) {
            for (ServerInfo si : servers.values()) {
                // Only servers heard in the last five seconds count, timed from each packet's
                // arrival, so an entry read early in a long round can already be left out.
                if (time - si.lastPing < 5000) {
                    result.add(si);
                }
            }
        }
        return result;
    }

    public void stop() {
        this.running = false;
        close();
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            receive();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
            }
        }
        close();
    }
}
