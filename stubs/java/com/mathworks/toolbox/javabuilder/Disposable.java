/* Replacement for MathWorks' javabuilder interface of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** Something that holds runtime resources until it is disposed. */
public interface Disposable {
    void dispose();
}
