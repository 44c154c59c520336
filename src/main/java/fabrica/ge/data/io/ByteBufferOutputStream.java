package fabrica.ge.data.io;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Writes each value at the buffer's position in the buffer's byte order. Writing past the limit
 * throws BufferOverflowException.
 */
public class ByteBufferOutputStream implements MessageOutputStream {
    private final Charset UTF8 = Charset.forName("UTF-8");
    private final ByteBuffer buffer;

    public ByteBufferOutputStream(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public void writeByte(int id) throws IOException {
        buffer.put((byte) id);
    }

    @Override
    public void writeLong(long id) throws IOException {
        buffer.putLong(id);
    }


    @Override
    public void writeFloat(float id) throws IOException {
        buffer.putFloat(id);
    }

    @Override
    public void writeInt(int id) throws IOException {
        buffer.putInt(id);
    }

    @Override
    public void writeUTF(String str) throws IOException {
        // Null and empty both write a zero length, so both read back as "". The prefix is a signed
        // short, so the encoded bytes must fit in 32767.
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
        // The count is a signed short, so only arrays of up to 32767 entries read back.
        buffer.putShort((short) data.length);
        for (short id : data) {
            buffer.putShort(id);
        }
    }

    @Override
    public void writeBoolean(boolean b) throws IOException {
        buffer.put((byte) (b ? 1 : 0));
    }

    @Override
    public void writeShort(int id) throws IOException {
        buffer.putShort((short) id);
    }

    @Override
    public void write(byte[] byteArray) throws IOException {
        buffer.put(byteArray);
    }

    @Override
    public void close() throws IOException {
    }

    /**
     * Flipping sets the limit to the bytes written and the position to zero, ready for reading or
     * sending. A second flip leaves a limit of zero.
     */
    @Override
    public void flush() throws IOException {
        ((Buffer) buffer).flip();
    }

    /**
     * Resets position and limit for reuse without erasing the old bytes.
     */
    @Override
    public void clear() throws IOException {
        ((Buffer) buffer).clear();
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }


}
