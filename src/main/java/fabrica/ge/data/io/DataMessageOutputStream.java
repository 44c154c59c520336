package fabrica.ge.data.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataMessageOutputStream extends DataOutputStream implements MessageOutputStream {

    /**
     * Creates a new data output stream to write data to the specified
     * underlying output stream. The counter {@code written} is
     * set to zero.
     *
     * @param out the underlying output stream, to be saved for later
     *            use.
     * @see java.io.FilterOutputStream#out
     */
    public DataMessageOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Writes the same layout as ByteBufferOutputStream.writeShorts: a short count, then each
     * value.
     */
    @Override
    public void writeShorts(short[] data) throws IOException {
        writeShort(data.length);
        for (short value : data) {
            writeShort(value);
        }
    }

    /**
     * A plain output stream cannot be rewound, so only buffer-backed writers support clear.
     */
    @Override
    public void clear() throws IOException {
        throw new UnsupportedOperationException();
    }
}
