/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import java.io.PrintStream;
import java.util.concurrent.Callable;

/** The application-wide defaults: M output goes to System.out and System.err as they are now. */
public class MWApplication {
    public static Callable<PrintStream> getDefaultOutputStream() {
        return () -> System.out;
    }

    public static Callable<PrintStream> getDefaultErrorStream() {
        return () -> System.err;
    }
}
