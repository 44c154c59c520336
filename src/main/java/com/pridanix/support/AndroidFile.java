/*
 * Adapts a java.io.File under the app's private files directory to the engine's File interface.
 * Streams come from FileInputStream and FileOutputStream. Failures to open a file are rethrown as
 * an unchecked IllegalStateException that carries the path.
 */
package com.pridanix.support;

import android.content.Context;

import fabrica.ge.files.File;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidFile implements File {
    java.io.File file;

    public AndroidFile(Context context, String filename) {
        // A relative filename resolves inside context.getFilesDir(), and any subfolders in the
        // name become folders there.
        file = new java.io.File(context.getFilesDir(), filename);
    }

    @Override
    public InputStream read() {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Unable to open file to read: "+file, e);
        }
    }

    @Override
    public OutputStream write(boolean append) {
        try {
            // Missing parent folders are made first, because FileOutputStream does not create
            // them.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return new FileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("Unable to open file to write: "+file, e);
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
    public String toString() {
        return file.getAbsolutePath();
    }

	/**
	 * Returns milliseconds since the epoch, or 0 when the file does not exist.
	 */
	@Override
	public long lastModified() {
		return file.lastModified();
	}
}
