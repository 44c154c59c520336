/*
 * Chooses a File backend by location. Internal names go to libGDX internal file handles wrapped in
 * GdxFile. External names become AndroidFile objects in the app's files directory, built with the
 * stored Context.
 */
package com.pridanix.support;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.pridanix.client.files.GdxFiles.GdxFile;

import fabrica.ge.files.File;
import fabrica.ge.files.Files;

public class AndroidFiles implements Files {
    Context context;

    public AndroidFiles(Context context) {
        this.context = context;
    }

    @Override
    public File internal(String filename) {
        return new GdxFile(Gdx.files.internal(filename));
    }

    @Override
    public File external(String filename) {
        return new AndroidFile(context, filename);
    }
}
