/* Replacement for MathWorks' javabuilder interface of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import java.io.IOException;
import java.io.InputStream;

/** Opens a component's archive (CTF), or gives null where the component has none. */
public interface MWCtfSource {
    InputStream open(String componentName) throws IOException;
}
