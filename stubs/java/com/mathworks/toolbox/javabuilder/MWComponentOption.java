/* Replacement for MathWorks' javabuilder interface of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** An option that configures MWComponentOptions when applied to them. */
public interface MWComponentOption {
    void apply(MWComponentOptions options);
}
