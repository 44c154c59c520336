package fabrica.ge.data.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataMessageInputStream extends DataInputStream implements MessageInputStream {

    /**
     * Creates a DataInputStream that uses the specified
     * underlying InputStream.
     *
     * @param in the specified input stream
     */
    public DataMessageInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads a signed two-byte count, then that many shorts. A negative count throws
     * NegativeArraySizeException.
     */
    @Override
    public short[] readShorts() throws IOException {
        short[] shorts = new short[readShort()];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = readShort();
        }
        return shorts;
    }

}
