/*
 * Double-buffers incoming data. Producers append to queue under its lock, and dispatch moves the
 * batch into dispatching so handlers run without holding the lock.
 */
package fabrica.ge.messenger;

import java.util.ArrayList;

/**
 * Queues the messages of one data type until dispatch(), which hands them to the dispatcher in
 * the order they came. Enqueue and dispatch may run on different threads.
 */
public class DispatcherHolder<T> {
    private final int dataType;
    private final Dispatcher<T> dispatcher;
    private final ArrayList<T> queue = new ArrayList<>();
    /**
     * Used only by dispatch, so dispatch must not run on two threads at once.
     */
    private final ArrayList<T> dispatching = new ArrayList<>();

    public DispatcherHolder(int dataType, Dispatcher<T> dispatcher) {
        this.dataType = dataType;
        this.dispatcher = dispatcher;
    }

    public void enqueue(T data) {
        synchronized (queue) {
            queue.add(data);
        }
    }

    public void dispatch(Messenger messenger) {
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // Copying under the lock and then clearing queue sends anything enqueued during the
            // handler run to the next batch, not the one being iterated.
            dispatching.addAll(queue);
            queue.clear();
        }
        try {
            for (T data : dispatching) {
                dispatcher.dispatch(messenger, dataType, data);
            }
        } finally {
            // A dispatcher that throws must not see the same messages again.
            dispatching.clear();
        }
    }
}
