/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/** The native handle of a runtime array; a shared copy refers to the same array. */
public class NativeArray extends NativePtr {
    NativeArray(NativePtr ptr) {
        super(ptr);
    }

    public NativeArray sharedCopy() {
        return new NativeArray(this);
    }
}
