/*
 * Plain stand-in for MathWorks' remote runtime client of this name: no remote runtime exists here,
 * so it always refuses, and MWMCR.newRemoteInstance falls back to a local runtime.
 */
package com.mathworks.toolbox.javabuilder.remoting.debug;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class MCRRemoteClientMWMCR extends MWMCR {
    public MCRRemoteClientMWMCR(String url) throws MWException {
        throw new MWException("No remote runtime is available at " + url);
    }
}
