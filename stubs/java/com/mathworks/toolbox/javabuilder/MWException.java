/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** An error reported by the runtime or by the M code it runs. */
public class MWException extends Exception {
    private static final long serialVersionUID = 1L;

    public MWException(String message) {
        super(message);
    }
}
