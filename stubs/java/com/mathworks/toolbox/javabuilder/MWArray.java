/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** A MATLAB array on the Java side. Its data lives in Java, so disposing frees nothing native. */
public abstract class MWArray implements Disposable {
    public void dispose() {
    }

    /** Disposes an MWArray, or each element of an Object[] in turn; other values are left alone. */
    public static void disposeArray(Object array) {
        if (array instanceof MWArray) {
            ((MWArray) array).dispose();
        } else if (array instanceof Object[]) {
            for (Object element : (Object[]) array) {
                disposeArray(element);
            }
        }
    }
}
