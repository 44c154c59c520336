/*
 * Joins a client-side messenger to an inner Peer, so both ends run in one process with no sockets.
 * send passes a copy to the peer's dispatch, and the peer's send passes a copy back to this side's
 * dispatch. Both directions go through copy, which uses this object's serializers and one shared
 * buffer; that shared buffer is why copy is synchronized.
 */
package fabrica.ge.messenger.types;

import fabrica.ge.data.Serializer;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.Messenger;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * In-process pair of messengers. What this side sends goes to the server dispatchers, with a peer
 * messenger whose sends come back to this side's dispatchers. render() dispatches both sides.
 * Each message is copied by a trip through its serializer, since senders reuse their objects.
 */
public class LocalMessenger extends Messenger {

  private final Peer server = new Peer();
  private final ByteBuffer buffer = ByteBuffer.allocate(Serializer.BUFFER_SIZE);

  public LocalMessenger(final Dispatchers serverDispatchers) {
    server.setDispatchers(serverDispatchers);
  }

  @Override
  public void send(final int dataType, final Object data) {
    server.receive(dataType, copy(dataType, data));
  }

  @Override
  public void render() {
    server.dispatch();
    dispatch();
  }

  @Override
  public void close() {
    active = false;
  }

  private synchronized Object copy(final int dataType, final Object data) {
    @SuppressWarnings("unchecked")
    final Serializer<Object> serializer = serializers.get(dataType);
    ((Buffer) buffer).clear();
    serializer.write(data, buffer);
    final Object result = serializer.alloc();
    serializer.read(result, buffer, Serializer.CURRENT_VERSION);
    return result;
  }

  /**
   * The server's view of the connection.
   */
  private class Peer extends Messenger {

    /**
     * Hands the copy to the peer's own dispatchers, which the constructor sets.
     */
    void receive(final int dataType, final Object data) {
      dispatch(dataType, data);
    }

    @Override
    public void send(final int dataType, final Object data) {
      LocalMessenger.this.dispatch(dataType, copy(dataType, data));
    }

    /**
     * Does nothing, because the outer render dispatches the peer.
     */
    @Override
    public void render() {
    }

    @Override
    public void close() {
      // Closing from either side marks only the outer messenger inactive.
      LocalMessenger.this.close();
    }
  }
}
