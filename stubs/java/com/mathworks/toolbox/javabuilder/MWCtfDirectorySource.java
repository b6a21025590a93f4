/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads <component name>.ctf in a folder, or the archive that the path itself names. */
public class MWCtfDirectorySource implements MWCtfSource {
    private final File fPath;

    public MWCtfDirectorySource(String path) {
        fPath = new File(path);
    }

    public InputStream open(String componentName) throws IOException {
        return new FileInputStream(fPath.isFile() ? fPath : new File(fPath, componentName + ".ctf"));
    }
}
