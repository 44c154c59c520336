/*
 * Adapts a java.io.File to the engine's File interface. It turns failures to open a file into
 * unchecked exceptions, so callers need no checked handling for them.
 */
package fabrica.ge.files;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A plain java.io.File.
 */
public class StandardFile implements File {
    /**
     * The only state, package-private and not final; every method works directly on it.
     */
    java.io.File file;

    public StandardFile(java.io.File file) {
        this.file = file;
    }

    @Override
    public InputStream read() {
        // A missing or unreadable file becomes an unchecked IllegalStateException carrying the
        // path. The caller closes the stream.
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            throw new IllegalStateException("Unable to open file to read: " + file, ex);
        }
    }

    @Override
    public OutputStream write(boolean append) {
        try {
            // Without append an existing file is truncated. A missing parent directory makes
            // this throw.
            return new FileOutputStream(file, append);
        } catch (FileNotFoundException ex) {
            throw new IllegalStateException("Unable to open file to write: " + file, ex);
        }
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean delete() {
        // Returns false when nothing was deleted, for example when the file is missing or is a
        // non-empty directory.
        return file.delete();
    }

    @Override
    public String toString() {
        // Gives the path, which is also what the exception messages above show.
        return file.toString();
    }

    @Override
    public long lastModified() {
        // Returns 0 when the file does not exist.
        return file.lastModified();
    }
}
