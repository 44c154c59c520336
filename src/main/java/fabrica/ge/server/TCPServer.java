/*
 * Splits the work between two threads that start launches. accept wraps each new socket in a
 * messenger and adds it to clients. loop renders every client about every 10 milliseconds and
 * drops any that have become inactive. clients is a copy-on-write list, so accept can add to it
 * while loop iterates. stop clears running, closes the port, waits for both threads and closes the
 * clients that remain.
 */
package fabrica.ge.server;

import fabrica.ge.Ge;
import fabrica.ge.data.Serializers;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.types.ClientSocketMessenger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts TCP clients on a background thread. Each client gets a messenger with the same framing,
 * serializers and dispatchers. One thread renders each client and dispatches its messages right
 * away, because the dispatchers are shared by all clients.
 */
public class TCPServer {

  private final int port;
  private final Serializers serializers;
  private final Dispatchers dispatchers;
  private final List<ClientSocketMessenger> clients = new CopyOnWriteArrayList<ClientSocketMessenger>();
  private ServerSocketChannel serverChannel;
  private Thread acceptThread;
  private Thread loopThread;
  /**
   * Volatile, so loop sees the write made by stop without a lock.
   */
  private volatile boolean running;

  public TCPServer(final int port, final Serializers serializers, final Dispatchers dispatchers) {
    this.port = port;
    this.serializers = serializers;
    this.dispatchers = dispatchers;
  }

  /**
   * A port that cannot be bound is only logged.
   */
  public void start() {
    if (running) {
      return;
    }
    try {
      serverChannel = ServerSocketChannel.open();
      // SO_REUSEADDR lets a restart bind the port while old connections are still winding down.
      serverChannel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
      serverChannel.bind(new InetSocketAddress(port));
    } catch (final IOException e) {
      Ge.log.e("Unable to listen on port " + port, e);
      return;
    }
    // Set only after a successful bind, so a failed start can be tried again.
    running = true;
    acceptThread = new Thread(this::accept, "TCPServer accept " + port);
    acceptThread.start();
    loopThread = new Thread(this::loop, "TCPServer " + port);
    loopThread.start();
    Ge.log.i("Server listening on port " + port);
  }

  private void accept() {
    while (serverChannel.isOpen()) {
      try {
        // Blocks until a client connects. Closing serverChannel in stop makes it throw, and the
        // isOpen check then keeps that from being logged as an error.
        final SocketChannel socket = serverChannel.accept();
        final ClientSocketMessenger client = new ClientSocketMessenger(socket, new ClientSocketMessenger.Listener() {
          @Override
          public void onConnectionError(final Exception e) {
            // A server-side messenger closes itself on error, so this only logs; loop then removes
            // it once it is inactive.
            Ge.log.v("Client connection ended: " + e);
          }
        });
        client.setSerializers(serializers);
        client.setDispatchers(dispatchers);
        clients.add(client);
      } catch (final IOException e) {
        if (serverChannel.isOpen()) {
          Ge.log.e("Unable to accept a client", e);
        }
      }
    }
  }

  private void loop() {
    while (running) {
      for (final ClientSocketMessenger client : clients) {
        try {
          client.render();
          client.dispatch();
        } catch (final RuntimeException e) {
          Ge.log.e("Failed to handle a client message", e);
        }
        // Removing while iterating is allowed on a copy-on-write snapshot. The running check
        // leaves clients in the list for stop to close.
        if (running && !client.active) {
          clients.remove(client);
          onClientDisconnected(client);
        }
      }
      try {
        // Polls because the sockets are non-blocking and no selector waits on them.
        Thread.sleep(10);
      } catch (final InterruptedException ignored) {
      }
    }
  }

  /**
   * Called on the server thread once a client's connection has ended.
   */
  public void onClientDisconnected(final Messenger client) {
    Ge.log.v("Client disconnected");
    client.close();
  }

  /**
   * Closes the port and every client.
   */
  public void stop() {
    running = false;
    try {
      if (serverChannel != null) {
        serverChannel.close();
      }
    } catch (final IOException ignored) {
    }
    // The port is free only once the accept thread has left accept().
    if (acceptThread != null) {
      try {
        acceptThread.join();
      } catch (final InterruptedException ignored) {
      }
    }
    // A dispatcher may stop the server from the loop itself.
    if (loopThread != null && loopThread != Thread.currentThread()) {
      try {
        loopThread.join();
      } catch (final InterruptedException ignored) {
      }
    }
    // Closing each client flushes anything still pending while its connection is up.
    for (final ClientSocketMessenger client : clients) {
      client.close();
    }
  }
}
