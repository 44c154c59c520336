/*
 * Maps internal and external paths alike onto plain java.io files, so both resolve the same way,
 * with relative paths taken against the working directory.
 */
package com.pridanix.server.files;

import fabrica.ge.files.File;
import fabrica.ge.files.Files;
import fabrica.ge.files.StandardFile;

public class LocalFiles implements Files {

    @Override
    public File internal(String path) {
        return new StandardFile(new java.io.File(path));
    }

    @Override
    public File external(String path) {
        return new StandardFile(new java.io.File(path));
    }
}
