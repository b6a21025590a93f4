/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import java.io.InputStream;

/** Reads the archive <component name>.ctf that lies beside a class on the class path. */
public class MWCtfClassLoaderSource implements MWCtfSource {
    private final Class<?> fClass;

    public MWCtfClassLoaderSource(Class<?> aClass) {
        fClass = aClass;
    }

    public InputStream open(String componentName) {
        return fClass.getResourceAsStream(componentName + ".ctf");
    }
}
