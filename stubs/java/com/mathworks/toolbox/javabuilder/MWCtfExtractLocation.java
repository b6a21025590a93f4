/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** Where a component's archive is extracted: the cache, the component's folder, or a given folder. */
public class MWCtfExtractLocation {
    public static final MWCtfExtractLocation EXTRACT_TO_CACHE = new MWCtfExtractLocation(null);
    public static final MWCtfExtractLocation EXTRACT_TO_COMPONENT_DIR = new MWCtfExtractLocation(null);

    private final String fLocation;

    public MWCtfExtractLocation(String location) {
        fLocation = location;
    }

    public String getExtractLocation() {
        return fLocation;
    }
}
