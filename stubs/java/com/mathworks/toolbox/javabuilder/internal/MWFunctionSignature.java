/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

/** The name of an M function and the number of its outputs and inputs. */
public class MWFunctionSignature {
    public final int numOutputs;
    public final boolean hasVarargout;
    public final String name;
    public final int numInputs;
    public final boolean hasVarargin;

    public MWFunctionSignature(int numOutputs, boolean hasVarargout, String name,
                               int numInputs, boolean hasVarargin) {
        this.numOutputs = numOutputs;
        this.hasVarargout = hasVarargout;
        this.name = name;
        this.numInputs = numInputs;
        this.hasVarargin = hasVarargin;
    }
}
