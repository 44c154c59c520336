/*
 * Callback that receives each message with its messenger and data type.
 */
package fabrica.ge.messenger;

/**
 * Handles the messages of one data type.
 */
public interface Dispatcher<T> {

    void dispatch(Messenger messenger, int dataType, T data);
}
