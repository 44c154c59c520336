/*
 * Checks that LocalMessenger carries messages between a client's dispatchers and a server's
 * through the test serializers. It also checks that DataPool hands out no object still live after
 * a poll.
 */
package fabrica.ge.messenger.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import fabrica.ge.data.DataPool;
import fabrica.ge.data.TestSerializers;
import fabrica.ge.data.TestSerializers.Text;
import fabrica.ge.messenger.Dispatchers;
import fabrica.ge.messenger.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LocalMessengerTest {

    @Test
    public void carriesCopiesBetweenServerAndClientDispatchers() {
        List<Text> atServer = new ArrayList<Text>();
        List<Messenger> peers = new ArrayList<Messenger>();
        List<Text> atClient = new ArrayList<Text>();
        Text reply = new Text();
        Dispatchers server = new Dispatchers();
        server.<Text>add(1, (messenger, type, data) -> {
            atServer.add(data);
            peers.add(messenger);
            // the server reuses the object it sent
            reply.text = data.text + "!";
            // reply is changed right after sending, yet the client sees "hi!", so the content was
            // fixed at the send.
            messenger.send(1, reply);
            reply.text = "changed";
        });
        Dispatchers client = new Dispatchers();
        client.<Text>add(1, (messenger, type, data) -> atClient.add(data));

        LocalMessenger local = new LocalMessenger(server);
        local.setDispatchers(client);
        local.setSerializers(new TestSerializers());
        Text hello = new Text(5, "hi");
        // hello is changed right after send, yet the server reads "hi", so the message is taken at
        // send time.
        local.send(1, hello);
        hello.text = "changed";
        // A single render delivers the request to the server and the server's reply to the client.
        local.render();

        assertEquals("hi", atServer.get(0).text);
        assertEquals(5, atServer.get(0).id);
        assertEquals("hi!", atClient.get(0).text);
        // the server answers through the same peer every time
        local.send(1, new Text(6, "again"));
        local.render();
        // The handler is given the same peer messenger on both sends.
        assertSame(peers.get(0), peers.get(1));
        assertEquals("again!", atClient.get(1).text);
    }

    @Test
    public void aPoolHandsOutNoObjectStillLiveAfterAPoll() {
        DataPool<Text> pool = new DataPool<Text>(Text.class);
        Text first = pool.alloc();
        Text second = pool.alloc();
        // poll returns the first object allocated; second is still handed out, so the next alloc
        // must return a different object.
        assertSame(first, pool.poll());
        assertNotSame(second, pool.alloc());
    }
}
