/*
 * Adapts libGDX file handles to the engine's Files and File interfaces. internal and external
 * resolve a name through Gdx.files and wrap the resulting FileHandle in a GdxFile. Each GdxFile
 * method forwards to that one handle.
 */
package com.pridanix.client.files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import fabrica.ge.files.File;
import fabrica.ge.files.Files;

import java.io.InputStream;
import java.io.OutputStream;

public class GdxFiles implements Files {

  @Override
  public File internal(String filename) {
    return new GdxFile(Gdx.files.internal(filename));
  }

  @Override
  public File external(String filename) {
    return new GdxFile(Gdx.files.external(filename));
  }

  public static class GdxFile implements File {

    private FileHandle fileHandle;

    public GdxFile(FileHandle fileHandle) {
      this.fileHandle = fileHandle;
    }

    @Override
    public InputStream read() {
      return fileHandle.read();
    }

    @Override
    public OutputStream write(boolean append) {
      return fileHandle.write(append);
    }

    @Override
    public boolean exists() {
      return fileHandle.exists();
    }

    @Override
    public boolean delete() {
      return fileHandle.delete();
    }

    @Override
    public String toString() {
      // Reports only the handle's file name, not its path, so files with the same name in
      // different directories print the same.
      return fileHandle.name();
    }

    @Override
    public long lastModified() {
      return fileHandle.lastModified();
    }

  }

}
