package fabrica.ge.files;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A plain java.io.File. Missing parent folders are created on write.
 */
public class StandardFile implements File {
    private final java.io.File file;

    public StandardFile(java.io.File file) {
        this.file = file;
    }

    @Override
    public InputStream read() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            throw new IllegalStateException("Unable to open file to read: " + file, ex);
        }
    }

    @Override
    public OutputStream write(boolean append) {
        java.io.File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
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
        return file.delete();
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
