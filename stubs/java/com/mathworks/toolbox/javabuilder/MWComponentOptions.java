/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.io.PrintStream;
import java.util.concurrent.Callable;

/** Where a component's archive comes from, where it is extracted, and where its output goes. */
public class MWComponentOptions {
    private final MWCtfExtractLocation fExtractLocation;
    private MWCtfSource fCtfSource;
    private MWMCR fExecutionContext;
    private final Callable<PrintStream> fPrintStream;
    private final Callable<PrintStream> fErrorStream;

    public MWComponentOptions(MWCtfExtractLocation extractLocation, MWCtfSource ctfSource) {
        fExtractLocation = extractLocation;
        fCtfSource = ctfSource;
        fPrintStream = MWApplication.getDefaultOutputStream();
        fErrorStream = MWApplication.getDefaultErrorStream();
    }

    public MWComponentOptions(MWComponentOptions other) {
        fExtractLocation = other.fExtractLocation;
        fCtfSource = other.fCtfSource;
        fExecutionContext = other.fExecutionContext;
        fPrintStream = other.fPrintStream;
        fErrorStream = other.fErrorStream;
    }

    public MWCtfSource getCtfSource() {
        return fCtfSource;
    }

    public void setCtfSource(MWCtfSource ctfSource) {
        fCtfSource = ctfSource;
    }

    public MWCtfExtractLocation getExtractLocation() {
        return fExtractLocation;
    }

    public MWMCR getExecutionContext() {
        return fExecutionContext;
    }

    public void setExecutionContext(MWMCR executionContext) {
        fExecutionContext = executionContext;
    }

    public Callable<PrintStream> getPrintStream() {
        return fPrintStream;
    }

    public Callable<PrintStream> getErrorStream() {
        return fErrorStream;
    }
}
