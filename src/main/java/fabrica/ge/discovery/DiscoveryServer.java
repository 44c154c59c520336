/*
 * Announces a level name over UDP broadcast so that DiscoveryClient instances can find this host.
 * getBroadcastAddress picks the target address, and init builds the single datagram and opens the
 * socket. run resends that same datagram every 2.5 seconds until stop or close clears the running
 * flag, then closes the socket. broadcast can also be called directly to send one announcement.
 */
package fabrica.ge.discovery;

import fabrica.ge.Ge;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class DiscoveryServer implements Runnable {
    private DatagramSocket socket;
    private InetAddress broadcastAddress;
    private DatagramPacket packet;
    private boolean running;

    public DiscoveryServer() {
        // Set here, not in run, so that a stop before the thread starts still ends it, and a
        // thread that starts before init still runs.
        running = true;
    }

    public static InetAddress getBroadcastAddress() throws IOException {
        // The system property discovery.address, when set, replaces the broadcast address.
        String setting = System.getProperty("discovery.address");
        if (setting != null) return InetAddress.getByName(setting);
        // Falls back to the host's own address when no reachable site-local interface address is
        // found.
        InetAddress host = findLocalAddress();
        if (host == null) {
            host = InetAddress.getLocalHost();
        }
        byte[] hostAddress = host.getAddress();
        byte[] broadcastAddress = new byte[hostAddress.length];
        // Copies every byte but the last, which becomes 255, so an IPv4 host address becomes the
        // broadcast address of its /24 network, whatever the real netmask is.
        for (int i = 0; i < hostAddress.length; i++) {
            if (i == hostAddress.length - 1) {
                broadcastAddress[i] = (byte) 255;
            } else {
                broadcastAddress[i] = hostAddress[i];
            }
        }
        return InetAddress.getByAddress(broadcastAddress);
    }

    private static InetAddress findLocalAddress() throws IOException {
        Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces();
        while (it.hasMoreElements()) {
            NetworkInterface ni = it.nextElement();
            Enumeration<InetAddress> it2 = ni.getInetAddresses();
            while (it2.hasMoreElements()) {
                InetAddress adr = it2.nextElement();
                if (!adr.isLoopbackAddress() && adr.isSiteLocalAddress()) {
                    // Each candidate gets up to 100 ms to answer, so the search can take that long
                    // per address; the first address that answers wins.
                    if (adr.isReachable(100)) {
                        return adr;
                    }
                }
            }
        }
        return null;
    }

    public void init(InetAddress address, int port, String levelName) throws UnknownHostException, SocketException {
        this.broadcastAddress = address;
        // The name is encoded with the platform default charset, which is also what
        // DiscoveryClient uses to decode it.
        byte[] data = levelName.getBytes();
        packet = new DatagramPacket(data, data.length, address, port);
        // The socket is created only once, bound to the port just below the destination; a later
        // init reuses it and only rebuilds the packet with the new address, port and name.
        if (socket == null) {
            socket = new DatagramSocket(port - 1);
            socket.setBroadcast(true);
        }
    }

    public void close() {
        running = false;
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void broadcast() {
        if (socket != null) {
            try {
                socket.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        Ge.log.v("Discovery server started: " + broadcastAddress);
        while (running) {
            broadcast();
            try {
                Thread.sleep(2500);
            } catch (InterruptedException ignored) {
            }
        }
        close();
    }
}
