/*
 * Writes message values into a caller-supplied ByteBuffer in the layout ByteBufferInputStream
 * reads back, each put advancing the position and throwing BufferOverflowException once the buffer
 * is full. After writing, flush flips the buffer so its readable range runs from zero to the last
 * byte written, ready to send or read, and clear resets it for the next message. The two must
 * alternate: flushing twice in a row sets the limit to zero and leaves nothing readable.
 */
package fabrica.ge.data.io;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ByteBufferOutputStream implements MessageOutputStream {
    private final Charset UTF8 = Charset.forName("UTF-8");
    private final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void writeByte(int b) throws IOException {
        buffer.put((byte) b);
    }

    @Override
    public void writeLong(long v) throws IOException {
        buffer.putLong(v);
    }


    @Override
    public void writeFloat(float v) throws IOException {
        buffer.putFloat(v);
    }

    @Override
    public void writeInt(int v) throws IOException {
        buffer.putInt(v);
    }

    @Override
    public void writeUTF(String str) throws IOException {
        // A null and an empty string are both written as a zero length, and both read back as the
        // empty string.
        if (str != null && str.length() > 0) {
            byte[] strBytes = str.getBytes(UTF8);
            buffer.putShort((short) strBytes.length);
            buffer.put(strBytes);
        } else {
            buffer.putShort((short) 0);
        }
    }

    @Override
    public void writeShorts(short[] data) throws IOException {
        // The count goes first as a two-byte value, matching the read side, which sizes its array
        // from it before reading the values.
        buffer.putShort((short) data.length);
        for (short value : data) {
            buffer.putShort(value);
        }
    }

    @Override
    public void writeBoolean(boolean b) throws IOException {
        buffer.put((byte) (b ? 1 : 0));
    }

    @Override
    public void writeShort(int v) throws IOException {
        buffer.putShort((short) v);
    }

    @Override
    public void write(byte[] byteArray) throws IOException {
        buffer.put(byteArray);
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public void flush() throws IOException {
        ((Buffer) buffer).flip();
    }

    @Override
    public void clear() throws IOException {
        ((Buffer) buffer).clear();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }


}
