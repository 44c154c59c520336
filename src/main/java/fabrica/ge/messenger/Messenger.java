/*
 * Base for message transports whose subclasses implement send, render and close. They route
 * incoming data by calling dispatch(dataType, data), which queues it on the holder registered for
 * that type. The public dispatch() then runs every registered holder. Both dispatch methods do
 * nothing until dispatchers are set.
 */
package fabrica.ge.messenger;

import fabrica.ge.data.Serializers;

public abstract class Messenger {

  protected Dispatchers dispatchers;
  protected Serializers serializers;
  private Object userData;
  public boolean active = true;

  public Messenger() {
  }

  public void setDispatchers(final Dispatchers dispatchers) {
    this.dispatchers = dispatchers;
  }

  public void setSerializers(final Serializers serializers) {
    this.serializers = serializers;
  }

  public void setUserData(final Object userData) {
    this.userData = userData;
  }

  public Object getUserData() {
    return userData;
  }

  public abstract void render();

  public abstract void close();

  public void dispatch() {
    if (dispatchers != null) {
      dispatchers.render(this);
    }
  }

  protected void dispatch(final int dataType, final Object data) {
    if (dispatchers != null) {
      final DispatcherHolder<Object> dispatcher = dispatchers.get(dataType);
      if (dispatcher == null) {
        // An unregistered type fails at once; data must be non-null here, because its class name
        // is read for the message.
        throw new IllegalStateException("No dispatcher registered for data type " + dataType + " (" + data.getClass().getName() + ")");
      }
      dispatcher.enqueue(data);
    }
  }

  public abstract void send(int dataType, Object data);

}
