/*
 * Checks AndroidFiles under Robolectric. External paths resolve inside the app's files directory
 * and support overwrite, append, read and delete, and reading a missing external file throws
 * IllegalStateException. Internal paths are read through libgdx's Gdx.files.
 */
package com.pridanix.support;

import static org.junit.Assert.*;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;

import fabrica.ge.files.File;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidFilesTest {

    /**
     * files is built from this context, so context is declared first and its initializer runs
     * before that of files.
     */
    Context context = RuntimeEnvironment.getApplication();
    AndroidFiles files = new AndroidFiles(context);

    static void write(File file, boolean append, String text) throws IOException {
        // try-with-resources closes the stream, so each write is complete before the test reads
        // the file back.
        try (OutputStream out = file.write(append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(File file) throws IOException {
        try (InputStream in = file.read()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void externalFilesAreWrittenReadAppendedAndDeletedUnderTheAppFilesDir() throws IOException {
        File file = files.external("saves/world.dat");
        // The same path resolved by hand against getFilesDir, to check that the file really lands
        // there.
        java.io.File onDisk = new java.io.File(context.getFilesDir(), "saves/world.dat");
        write(file, false, "old");
        // Writing without append replaces "old" instead of adding to it.
        write(file, false, "ab");
        assertTrue(onDisk.exists());
        assertEquals("ab", read(file));
        write(file, true, "c");
        assertEquals("abc", read(file));
        assertTrue(file.delete());
        assertFalse(file.exists());
        assertFalse(onDisk.exists());
    }

    @Test(expected = IllegalStateException.class)
    public void readingAMissingExternalFileThrows() throws IOException {
        files.external("missing.dat").read();
    }

    @Test
    public void internalFilesAreReadThroughLibgdx() throws IOException {
        // internal goes through the static Gdx.files, so a headless implementation is installed
        // before the read.
        Gdx.files = new HeadlessFiles();
        File file = files.internal("robolectric.properties");
        assertTrue(file.exists());
        // robolectric.properties is on the test classpath and starts with its sdk setting.
        assertTrue(read(file).startsWith("sdk="));
    }
}
