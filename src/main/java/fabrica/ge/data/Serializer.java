/*
 * Encodes objects of one data type either as framed messages in a ByteBuffer or as bare content on
 * a data stream. A frame is one dataType byte, then a two-byte length for dynamic-size types, then
 * the content from writeContent. On receipt, canRead checks that a whole frame has arrived, and
 * read decodes it with readContent while keeping any later bytes. Stream reads and writes skip
 * framing and call the content methods directly.
 */
package fabrica.ge.data;

import fabrica.ge.Ge;
import fabrica.ge.data.io.ByteBufferInputStream;
import fabrica.ge.data.io.ByteBufferOutputStream;
import fabrica.ge.data.io.DataMessageInputStream;
import fabrica.ge.data.io.DataMessageOutputStream;
import fabrica.ge.data.io.MessageInputStream;
import fabrica.ge.data.io.MessageOutputStream;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class Serializer<T> implements DataSource<T> {
    public static final int BUFFER_SIZE = 8192;
    public static final int CURRENT_VERSION = 1;
    public static final int DYNAMIC = 0;
    public int requiredSize;
    public int dataType;
    private int size;
    private ByteBuffer tmpBuffer;

    protected static final int BYTE = 1;
    protected static final int SHORT = 2;
    protected static final int INT = 4;
    protected static final int FLOAT = 4;
    protected static final int LONG = 8;

    public Serializer() {
        // Caches size() once. canRead and read use this cached value, while write calls size()
        // each time.
        this.size = size();
    }

    public final void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public final void write(T data, ByteBuffer buffer) {
        buffer.put((byte) dataType);

        if (size() == DYNAMIC) {
            if (tmpBuffer == null) {
                tmpBuffer = ByteBuffer.allocate(buffer.capacity());
            } else {
                ((Buffer) tmpBuffer).clear();
            }

            try {
                writeContent(data, new ByteBufferOutputStream(tmpBuffer));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Content goes to tmpBuffer first so its length is known before it is copied in. For
            // example, 10 content bytes give a length of 10 and a 13-byte frame.
            short dynSize = (short) tmpBuffer.position();
            buffer.putShort(dynSize);
            ((Buffer) tmpBuffer).flip();
            buffer.put(tmpBuffer);
        } else {
            int pos = buffer.position();

            try {
                writeContent(data, new ByteBufferOutputStream(buffer));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Fixed-size types must write exactly size() bytes; a mismatch is only logged, not
            // thrown.
            if (buffer.position() - pos != size()) {
                Ge.log.e(data + " size is different from " + size() + "! Check the Serializer: " + getClass());
            }
        }
    }

    protected abstract void writeContent(T data, MessageOutputStream out) throws IOException;

    protected abstract int size();

    public final boolean canRead(ByteBuffer buffer) {
        // The buffer is expected in write mode, so position counts the bytes received so far.
        int bufferSize = buffer.position();

        if (size == DYNAMIC) {
            if (bufferSize < 3) {
                return false;
            }
            // getShort(1) reads the length stored after the type byte. A length of 10 needs 13
            // bytes; a fixed size of 8 needs 9.
            requiredSize = buffer.getShort(1) + 3;
        } else {
            requiredSize = size + 1;
        }
        return bufferSize >= requiredSize;
    }

    /**
     * Expects the write-mode buffer that canRead approved. flip makes reading start at the frame's
     * first byte. compact then moves any unread bytes of later frames to the start for the next
     * call.
     */
    public final void read(T data, ByteBuffer buffer, int version) {
        ((Buffer) buffer).flip();
        buffer.get(); // dataType

        if (size == DYNAMIC) {
            buffer.getShort();
        }
        try {
            readContent(data, new ByteBufferInputStream(buffer), version);
        } catch (IOException e) {
            e.printStackTrace();
        }
        buffer.compact();
    }

    protected abstract void readContent(T data, MessageInputStream stream, int version) throws IOException;

    public final void write(T data, DataMessageOutputStream out) throws IOException {
        writeContent(data, out);
    }

    public final void read(T data, DataMessageInputStream in, int version) throws IOException {
        readContent(data, in, version);
    }
}
