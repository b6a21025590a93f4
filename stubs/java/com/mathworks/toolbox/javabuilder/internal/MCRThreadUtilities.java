/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.util.concurrent.Callable;

/** Runs a runtime call off the event-dispatch thread while that thread keeps dispatching events. */
public class MCRThreadUtilities {
    public static <T> T runWhilePumpingEventQueue(final Callable<T> call) throws Exception {
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        new Thread("MATLAB Runtime call") {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Exception e) {
                    failure[0] = e;
                } finally {
                    // Posted as an event, the exit can only run once the loop has been entered.
                    EventQueue.invokeLater(loop::exit);
                }
            }
        }.start();
        loop.enter();
        if (failure[0] != null) {
            throw failure[0];
        }
        return (T) result[0];
    }
}
