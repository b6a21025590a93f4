/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

/** The operating system and the runtime's name for the platform's folder. */
public class PlatformInfo {
    private static final String OS = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return OS.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public static String getArch() {
        return isWindows() ? "win64" : isMacintosh() ? "maci64" : "glnxa64";
    }
}
