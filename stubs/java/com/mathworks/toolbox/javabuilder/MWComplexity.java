/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** Whether an array holds real or complex values; only real arrays are made here. */
public enum MWComplexity {
    /**
     * Javabuilder also has COMPLEX; this stub does not.
     */
    REAL
}
