/*
 * Reads message values straight from a ByteBuffer, each read advancing the buffer's own position.
 * The caller must hand over a buffer already positioned at the data, for example one flipped after
 * writing, and must read values in the order they were written. Byte order is whatever the buffer
 * is set to, big-endian unless changed. Closing does nothing, and the buffer stays reachable
 * through getBuffer.
 */
package fabrica.ge.data.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ByteBufferInputStream implements MessageInputStream {
    private final Charset UTF8 = Charset.forName("UTF-8");
    private final ByteBuffer buffer;

    public ByteBufferInputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public byte readByte() throws IOException {
        return buffer.get();
    }


    @Override
    public String readUTF() throws IOException {
        // A string is a signed two-byte length followed by that many UTF-8 bytes; a length of zero
        // or less gives the empty string and consumes nothing more.
        int size = buffer.getShort();
        if (size > 0) {
            byte[] strBytes = new byte[size];
            buffer.get(strBytes);
            return new String(strBytes, UTF8);
        }
        return "";
    }

    @Override
    public short[] readShorts() throws IOException {
        short[] shorts = new short[buffer.getShort()];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = buffer.getShort();
        }
        return shorts;
    }

    @Override
    public float readFloat() throws IOException {
        return buffer.getFloat();
    }

    @Override
    public boolean readBoolean() throws IOException {
        // Only the byte 1 reads as true; any other value, including 2, reads as false.
        return buffer.get() == 1;
    }

    @Override
    public short readShort() throws IOException {
        return buffer.getShort();
    }

    @Override
    public long readLong() throws IOException {
        return buffer.getLong();
    }

    @Override
    public int readInt() throws IOException {
        return buffer.getInt();
    }

    @Override
    public void close() throws IOException {

    }

    @Override
    public int available() throws IOException {
        return buffer.remaining();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public int read(byte[] byteArray) throws IOException {
        // Either fills the whole array or throws BufferUnderflowException when fewer bytes remain,
        // so the returned count is always the array length.
        this.buffer.get(byteArray);
        return byteArray.length;
    }
}
