/* Replacement for MathWorks' javabuilder interface of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.MWException;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ListIterator;
import java.util.concurrent.Callable;

/** The runtime calls that MWMCR and MWFunctionHandle make through MWMCR.getNativeMCR(). */
public interface NativeMCR {
    boolean mclFeval(NativePtr runtime_instance, String fcn, int nargout, ListIterator lhs,
                     int nargin, ListIterator rhs) throws MWException;

    NativePtr mclInitializeComponentInstance(boolean should_extract, String comp_name,
                                             String install_dir, String parent_cache_dir,
                                             InputStream ctf_src, int ctf_src_len,
                                             Callable<PrintStream> stdoutSource,
                                             Callable<PrintStream> stderrSource)
        throws MWException;

    boolean mclTerminateInstance(NativePtr mclCmpInst);

    void mclWaitForFiguresToDie(NativePtr mclCmpInst);

    NativePtr mclGetActiveMCR();

    String mxArrayToString(NativePtr a);
}
