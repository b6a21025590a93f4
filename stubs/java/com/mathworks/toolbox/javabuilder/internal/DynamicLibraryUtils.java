/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

import java.io.File;

/** Loads a native library, whose functions then bind to the native methods of the class. */
public class DynamicLibraryUtils {
    public static void loadLibraryAndBindNativeMethods(File library, Class<?> aClass) {
        System.load(library.getAbsolutePath());
    }
}
