/*
 * Runs TCPServer end to end over loopback on a fixed port. Each test starts a server whose
 * handlers record every decoded message in received and open the disconnected latch when a client
 * leaves. The After method stops the server so the next test can bind the same port again. One
 * test talks through ClientSocketMessenger and calls render until an answer comes back. The other
 * writes serialized frames through a plain Socket in uneven pieces, then sends a byte for which no
 * serializer exists.
 */
package fabrica.ge.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fabrica.ge.data.Serializer;
import fabrica.ge.data.TestSerializers;
import fabrica.ge.data.TestSerializers.Text;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.Messenger;
import fabrica.ge.messenger.types.ClientSocketMessenger;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class TCPServerTest {
    private static final int PORT = 19731;
    /**
     * Copy-on-write lists let other threads add entries while the test thread reads them, as the
     * polling loops do.
     */
    private final List<Object> received = new CopyOnWriteArrayList<Object>();
    private final List<Exception> errors = new CopyOnWriteArrayList<Exception>();
    /**
     * JUnit builds a new instance for each test, so each test gets its own latch starting at one.
     */
    private final CountDownLatch disconnected = new CountDownLatch(1);
    private TCPServer server;

    /** A server that records every message and answers a Text with its text in capitals. */
    private TCPServer startServer() {
        Dispatchers dispatchers = new Dispatchers();
        dispatchers.<Text>add(1, (messenger, type, data) -> {
            received.add(data);
            // The answer keeps the incoming id, so the first test can match it against the 7 it
            // sent.
            messenger.send(1, new Text(data.id, data.text.toUpperCase()));
        });
        dispatchers.<int[]>add(2, (messenger, type, data) -> received.add(data));
        server = new TCPServer(PORT, new TestSerializers(), dispatchers) {
            @Override
            public void onClientDisconnected(Messenger client) {
                // Calling super keeps the server's own disconnect handling, and the override only
                // adds the countdown.
                super.onClientDisconnected(client);
                disconnected.countDown();
            }
        };
        server.start();
        return server;
    }

    private ClientSocketMessenger client(List<Text> answers) {
        // Client errors go into errors, and the first test asserts at the end that there were
        // none.
        ClientSocketMessenger client = new ClientSocketMessenger("127.0.0.1", PORT, errors::add);
        client.setSerializers(new TestSerializers());
        Dispatchers dispatchers = new Dispatchers();
        dispatchers.<Text>add(1, (messenger, type, data) -> answers.add(data));
        client.setDispatchers(dispatchers);
        return client;
    }

    /**
     * Waits at most about 5 seconds: 500 rounds of 10 ms. It stops as soon as the list has an
     * entry and returns quietly on timeout, so a missing answer fails later at get(0) rather than
     * hanging the test.
     */
    private static void renderUntil(Messenger client, List<?> list) throws InterruptedException {
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            // Render runs on every round so the client can process what has arrived before the
            // list is checked again.
            client.render();
            Thread.sleep(10);
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void messagesReachTheServerAndAnswersComeBack() throws Exception {
        startServer();
        List<Text> answers = new CopyOnWriteArrayList<Text>();
        ClientSocketMessenger client = client(answers);
        client.send(1, new Text(7, "hello", (short) 3, (short) -4));
        renderUntil(client, answers);

        // An answer arriving means the server handler has run, and that handler adds to received
        // before it sends, so index 0 is filled.
        Text sent = (Text) received.get(0);
        assertEquals("hello", sent.text);
        assertArrayEquals(new short[] {3, -4}, sent.values);
        assertEquals(7, answers.get(0).id);
        assertEquals("HELLO", answers.get(0).text);

        client.close();
        // Closing the client must reach the server's onClientDisconnected within 5 seconds.
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void framesAreReadWhateverTheWayTheBytesArrive() throws Exception {
        startServer();
        TestSerializers serializers = new TestSerializers();
        ByteBuffer frames = ByteBuffer.allocate(Serializer.BUFFER_SIZE);
        serializers.<TestSerializers.TextSerializer>get(1).write(new Text(1, "split"), frames);
        serializers.<TestSerializers.NumberSerializer>get(2).write(new int[] {42}, frames);
        serializers.<TestSerializers.TextSerializer>get(1).write(new Text(2, ""), frames);
        // The length is read from position before flip, because flip sets the position back to
        // zero.
        byte[] bytes = new byte[frames.position()];
        frames.flip();
        frames.get(bytes);

        try (Socket socket = new Socket("127.0.0.1", PORT)) {
            OutputStream out = socket.getOutputStream();
            // the first frame's length arrives in two parts, the rest in one read
            out.write(bytes, 0, 2);
            out.flush();
            Thread.sleep(100);
            // After 100 ms, two bytes alone must still have produced no message.
            assertTrue(received.isEmpty());
            out.write(bytes, 2, bytes.length - 2);
            out.flush();
            for (int i = 0; i < 500 && received.size() < 3; i++) {
                Thread.sleep(10);
            }
            // dispatched type by type, each type in the order received
            assertEquals("split", ((Text) received.get(0)).text);
            // The empty Text with id 2 checks that a zero-length string decodes.
            assertEquals(2, ((Text) received.get(1)).id);
            assertEquals(42, ((int[]) received.get(2))[0]);

            // a type without a serializer ends the client
            out.write(99);
            out.flush();
            assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        }
    }
}
