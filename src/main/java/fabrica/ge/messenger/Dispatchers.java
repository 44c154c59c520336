/*
 * Keeps one holder per data type, both in a fixed table indexed by type for lookup and in a list
 * that render walks in registration order.
 */
package fabrica.ge.messenger;

import com.badlogic.gdx.utils.Array;

public class Dispatchers {

  private final Array<DispatcherHolder<?>> dispatcherList = new Array<>();
  /**
   * Valid data types are 0 to 253; any other value makes add and get throw
   * ArrayIndexOutOfBoundsException.
   */
  protected final DispatcherHolder<?>[] dispatchers = new DispatcherHolder<?>[254];

  public Dispatchers() {
  }

  public <T> void add(final int dataType, final Dispatcher<T> dispatcher) {
    dispatchers[dataType] = new DispatcherHolder<T>(dataType, dispatcher);
    dispatcherList.add(dispatchers[dataType]);
  }

  /**
   * Each holder dispatches with the same messenger, in the order it was added.
   */
  public void render(final Messenger messenger) {
    for (int i = 0; i < dispatcherList.size; i++) {
      dispatcherList.get(i).dispatch(messenger);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> DispatcherHolder<T> get(final int dataType) {
    return (DispatcherHolder<T>) dispatchers[dataType];
  }

}
