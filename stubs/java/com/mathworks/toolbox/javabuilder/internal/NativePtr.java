/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder.internal;

/** An opaque handle of a runtime object; two handles of the same object are equal. */
public class NativePtr {
    public static final NativePtr NULL = new NativePtr(0);

    private final long fAddress;

    public NativePtr(long address) {
        fAddress = address;
    }

    protected NativePtr(NativePtr other) {
        this(other.fAddress);
    }

    public boolean equals(Object obj) {
        return obj instanceof NativePtr && ((NativePtr) obj).fAddress == fAddress;
    }

    public int hashCode() {
        return Long.hashCode(fAddress);
    }
}
