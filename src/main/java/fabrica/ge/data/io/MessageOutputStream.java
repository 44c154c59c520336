package fabrica.ge.data.io;

import java.io.IOException;

/**
 * Common writer for buffer-backed and stream-backed messages. The reader must consume the values
 * in the same order, with the matching read methods.
 */
public interface MessageOutputStream {

    /**
     * Writes a <code>byte</code> to the underlying output as
     * a 1-byte value.
     *
     * @param b the byte value to be written.
     * @throws IOException if an I/O error occurs.
     */
    void writeByte(int b) throws IOException;

    /**
     * Writes a <code>float</code> value to the underlying output
     * as a 4-byte quantity.
     *
     * @param v a <code>float</code> value to be written.
     * @throws IOException if an I/O error occurs.
     */
    void writeFloat(float v) throws IOException;

    /**
     * Writes an <code>int</code> to the underlying output as four
     * bytes.
     *
     * @param v an <code>int</code> to be written.
     * @throws IOException if an I/O error occurs.
     */
    void writeInt(int v) throws IOException;

    /**
     * Writes a string to the underlying output stream using UTF-8
     * encoding in a machine-independent manner.
     *
     * @param str a string to be written.
     * @throws IOException if an I/O error occurs.
     */
    void writeUTF(String str) throws IOException;

    /**
     * Writes an array of shorts to the underlying output stream,
     * preceded by its length
     *
     * @param data an array of shorts
     * @throws IOException if an I/O error occurs.
     */
    void writeShorts(short[] data) throws IOException;

    /**
     * Writes a one-byte value to the underlying output stream. If the
     * argument <code>v</code> is <code>true</code>, the value
     * <code>(byte)1</code> is written; if <code>v</code> is
     * <code>false</code>, the value <code>(byte)0</code> is written.
     *
     * @param v a <code>boolean</code> value to be written.
     * @throws IOException if an I/O error occurs.
     */
    void writeBoolean(boolean v) throws IOException;

    /**
     * Writes a <code>short</code> to the underlying output stream as two
     * bytes.
     *
     * @param v a <code>short</code> to be written.
     * @throws IOException if an I/O error occurs.
     */
    void writeShort(int v) throws IOException;

    /**
     * Writes all bytes of the specified byte array to the underlying
     * output stream.
     *
     * @param b   the data.
     * @throws IOException if an I/O error occurs.
     */
    void write(byte[] b) throws IOException;

    /**
     * Writes a <code>long</code> to the underlying output stream as eight
     * bytes.
     *
     * @param v a <code>long</code> to be written.
     * @throws IOException if an I/O error occurs.
     */
    void writeLong(long v) throws IOException;

    /**
     * Buffer-backed writers do nothing here.
     */
    void close() throws IOException;

    /**
     * For ByteBufferOutputStream this flips the buffer instead of pushing data out. Call it once,
     * after the last write and before the bytes are read or sent.
     */
    void flush() throws IOException;

    /**
     * Resets a buffer-backed writer for reuse. DataMessageOutputStream throws
     * UnsupportedOperationException.
     */
    void clear() throws IOException;
}
