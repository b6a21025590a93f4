/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.NativePtr;

/** An array that stays in the runtime and is known on the Java side only by its native handle. */
public abstract class MWMatrixRef extends MWArray implements Cloneable {
    private NativeArray fArray;

    MWMatrixRef(NativeArray array) {
        fArray = array;
    }

    MWMatrixRef(NativePtr array) {
        this(new NativeArray(array));
    }

    NativeArray getNativeArray() {
        return fArray;
    }

    /** A copy that refers to a shared copy of the same runtime array. */
    public Object clone() throws CloneNotSupportedException {
        MWMatrixRef copy = (MWMatrixRef) super.clone();
        copy.fArray = fArray.sharedCopy();
        return copy;
    }
}
