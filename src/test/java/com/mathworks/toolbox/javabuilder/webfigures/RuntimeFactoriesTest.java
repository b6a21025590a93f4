/*
 * Checks that the runtimes made by the two factories, ComponentsMCRFactory and ServiceMCRFactory,
 * can run calls. The helper call builds a signature with one output and rhs.length inputs, invokes
 * the runtime, and returns that single output. Each test disposes its runtime in a finally block,
 * whether or not its assertions pass.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.javabuilder.MWFunctionHandle;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.webfigures.components.ComponentsMCRFactory;
import com.mathworks.toolbox.javabuilder.webfigures.service.ServiceMCRFactory;

import java.util.Arrays;

import org.junit.Test;

public class RuntimeFactoriesTest {
    private static Object call(MWMCR mcr, String function, Object... rhs) throws Exception {
        Object[] lhs = new Object[1];
        mcr.invoke(Arrays.asList(lhs), Arrays.asList(rhs), new MWFunctionSignature(1, false, function, rhs.length, false));
        return lhs[0];
    }

    @Test
    public void aFunctionHandleResultComesBackAsMWFunctionHandle() throws Exception {
        MWMCR mcr = ComponentsMCRFactory.newInstance();
        try {
            // Evaluating the text of an anonymous function must return an MWFunctionHandle whose
            // toString gives that same text back. Passing it to feval with 41 must give 42.0.
            Object handle = call(mcr, "eval", "@(x) x + 1");
            assertTrue(handle instanceof MWFunctionHandle);
            assertEquals("@(x) x + 1", handle.toString());
            assertEquals("42.0", call(mcr, "feval", handle, 41.0).toString());
        } finally {
            mcr.dispose();
        }
    }

    @Test
    public void theServiceRuntimeRunsACall() throws Exception {
        MWMCR mcr = ServiceMCRFactory.newInstance();
        try {
            // The scalar 0.1 must come back with toString giving exactly "0.1".
            assertEquals("0.1", call(mcr, "eval", "0.1").toString());
        } finally {
            mcr.dispose();
        }
    }
}
