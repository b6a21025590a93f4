/* Replacement for MathWorks' javabuilder interface of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.pooling;

/** Marks the remote interface of a component whose instances can be pooled. */
public interface Poolable {
}
