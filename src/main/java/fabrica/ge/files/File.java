/*
 * Lets engine code read and write a file without knowing where it lives. write takes an append
 * flag instead of offering separate methods.
 */
package fabrica.ge.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file the engine reads or writes, whatever the platform keeps it in.
 */
public interface File {

    InputStream read() throws IOException;

    OutputStream write(boolean append);

    boolean exists();

    boolean delete();

    long lastModified();
}
