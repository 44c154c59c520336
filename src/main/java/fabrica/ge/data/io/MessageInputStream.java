/*
 * Lists the reads a message decoder needs, so decoding code works the same over a buffer or a
 * stream. Each method throws IOException on failure, and values must be read in the same order and
 * with the same types they were written.
 */
package fabrica.ge.data.io;

import java.io.IOException;

/**
 * Common reader for buffer-backed and stream-backed messages. It reads the values in the order
 * MessageOutputStream wrote them, with the matching methods.
 */
public interface MessageInputStream {

    byte readByte() throws IOException;

    float readFloat() throws IOException;

    int readInt() throws IOException;

    String readUTF() throws IOException;

    /**
     * Reads a short count, then that many shorts.
     */
    short[] readShorts() throws IOException;

    boolean readBoolean() throws IOException;

    short readShort() throws IOException;

    int read(byte[] b) throws IOException;

    long readLong() throws IOException;

    int available() throws IOException;

    void close() throws IOException;
}
