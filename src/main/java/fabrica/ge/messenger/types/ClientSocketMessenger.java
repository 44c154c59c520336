/*
 * Keeps two buffers: outBuffer collects frames from send until flush writes them, and inBuffer
 * gathers socket bytes until decode can cut whole frames out of them. render drives the cycle. It
 * opens the channel when there is none, and flushes and receives only once finishConnect reports
 * the connection is up. Whether host is null picks the error path: with a host the channel is
 * dropped and reopened on a later render, without one the messenger closes.
 */
package fabrica.ge.messenger.types;

import fabrica.ge.data.Serializer;
import fabrica.ge.messenger.MessageNotFoundException;
import fabrica.ge.messenger.Messenger;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * Messenger over a non-blocking TCP socket. Frames are written and read by the Serializers: the
 * type byte, a short length for dynamic content, then the content. render() connects when needed,
 * sends what is pending, reads the frames received and dispatches them. Errors go to the listener.
 * Sends made before the connection is up are kept until it is.
 */
public class ClientSocketMessenger extends Messenger {

  public interface Listener {
    void onConnectionError(Exception e);
  }

  private final String host;
  private final int port;
  private final Listener listener;
  private SocketChannel channel;
  /**
   * Not final, because send swaps in a buffer of twice the size when it overflows.
   */
  private ByteBuffer outBuffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);
  /**
   * Stays in write mode between reads; its position is the number of bytes not yet decoded.
   */
  private final ByteBuffer inBuffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);

  /**
   * Client side: connects to host:port on the first render, and again after an error.
   */
  public ClientSocketMessenger(final String host, final int port, final Listener listener) {
    this.host = host;
    this.port = port;
    this.listener = listener;
  }

  /**
   * Server side, over an accepted connection: an error closes the messenger.
   */
  public ClientSocketMessenger(final SocketChannel channel, final Listener listener) throws IOException {
    this(null, 0, listener);
    this.channel = channel;
    channel.configureBlocking(false);
  }

  @Override
  public void send(final int dataType, final Object data) {
    if (!active) {
      return;
    }
    @SuppressWarnings("unchecked")
    final Serializer<Object> serializer = serializers.get(dataType);
    // Serializers may be shared by messengers on other threads, and a dynamic one keeps a scratch
    // buffer.
    synchronized (serializers) {
      synchronized (this) {
        // Remembers where this frame starts, so a half-written frame can be cut off before the
        // write is retried.
        final int start = outBuffer.position();
        try {
          serializer.write(data, outBuffer);
        } catch (final BufferOverflowException e) {
          // Nothing was sent for a while: keep it all in a larger buffer.
          ((Buffer) outBuffer).position(start);
          final ByteBuffer larger = ByteBuffer.allocate(outBuffer.capacity() * 2);
          ((Buffer) outBuffer).flip();
          larger.put(outBuffer);
          outBuffer = larger;
          serializer.write(data, outBuffer);
        }
      }
    }
  }

  @Override
  public void render() {
    if (active) {
      try {
        if (channel == null) {
          channel = SocketChannel.open();
          channel.configureBlocking(false);
          channel.connect(new InetSocketAddress(host, port));
        }
        // While the non-blocking connect is still pending this returns false and nothing is sent
        // or read, so sends keep collecting in outBuffer.
        if (channel.finishConnect()) {
          flush();
          receive();
        }
      } catch (final Exception e) {
        if (host == null) {
          close();
        } else {
          closeChannel();
        }
        listener.onConnectionError(e);
      }
    }
    // Called on every render, whether the socket work above ran, was skipped or failed.
    dispatch();
  }

  private synchronized void flush() throws IOException {
    // After a partial write, compact moves the unsent tail to the front. With 100 bytes pending
    // and 60 written, 40 remain and position ends at 40.
    if (outBuffer.position() > 0) {
      ((Buffer) outBuffer).flip();
      channel.write(outBuffer);
      outBuffer.compact();
    }
  }

  private void receive() throws IOException, MessageNotFoundException {
    int count;
    // Decodes after each read, so complete frames leave the buffer before it fills.
    while ((count = channel.read(inBuffer)) > 0) {
      decode();
    }
    // A read of -1 means the peer shut the connection; the EOFException reaches render's error
    // handling.
    if (count < 0) {
      throw new EOFException("Connection closed by peer");
    }
  }

  private void decode() throws MessageNotFoundException {
    while (inBuffer.position() > 0) {
      // An absolute get leaves the position alone. The mask keeps the type in 0..255, so a type
      // byte of 200 is not read as -56.
      final int dataType = inBuffer.get(0) & 0xFF;
      @SuppressWarnings("unchecked")
      final Serializer<Object> serializer = serializers.get(dataType);
      if (serializer == null) {
        throw new MessageNotFoundException("Unknown message type: " + dataType);
      }
      // An incomplete frame stays in the buffer, and decoding resumes after the next read.
      if (!serializer.canRead(inBuffer)) {
        break;
      }
      final Object data = serializer.alloc();
      serializer.read(data, inBuffer, Serializer.CURRENT_VERSION);
      dispatch(dataType, data);
    }
  }

  private void closeChannel() {
    if (channel != null) {
      try {
        channel.close();
      } catch (final IOException ignored) {
      }
      // Nulling channel makes the next render open a new connection.
      channel = null;
    }
    // A partial frame from the old connection would corrupt the next one.
    ((Buffer) inBuffer).clear();
  }

  /**
   * Sends what is still pending if connected, then closes for good.
   */
  @Override
  public void close() {
    // Cleared first, so later sends are dropped and render skips socket work from now on.
    active = false;
    try {
      // Pending frames are flushed only while connected; a failed flush is ignored because the
      // channel is closed right after.
      if (channel != null && channel.isConnected()) {
        flush();
      }
    } catch (final IOException ignored) {
    }
    closeChannel();
  }
}
