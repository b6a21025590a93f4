/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** The MATLAB classes that pass between Java and the runtime, with the Java type of an element. */
public enum MWClassID {
    /**
     * Lacks CELL and STRUCT, which javabuilder has.
     */
    DOUBLE(double.class), SINGLE(float.class),
    INT8(byte.class), UINT8(byte.class), INT16(short.class), UINT16(short.class),
    INT32(int.class), UINT32(int.class), INT64(long.class), UINT64(long.class),
    LOGICAL(boolean.class), CHAR(char.class), FUNCTION(null);

    final Class<?> fElementType;

    MWClassID(Class<?> elementType) {
        fElementType = elementType;
    }
}
