/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

import java.lang.reflect.Array;

/**
 * A real numeric or logical array. Elements are kept in a Java array of the class's element type
 * in MATLAB's column-major order, and indexed from 1 as in MATLAB.
 */
public class MWNumericArray extends MWArray {
    final int[] fDims;
    final MWClassID fClassID;
    final Object fData;

    MWNumericArray(int[] dims, MWClassID classID, Object data) {
        fDims = dims.clone();
        fClassID = classID;
        fData = data;
    }

    /** An array of the given dimensions and class, filled with zeros. */
    public static MWNumericArray newInstance(int[] dims, MWClassID classID, MWComplexity complexity) {
        // The complexity is ignored in this stub, so the array is always real; the javabuilder
        // class gives an array made as COMPLEX an imaginary part as well.
        int count = 1;
        for (int d : dims) {
            count *= d;
        }
        return new MWNumericArray(dims, classID, Array.newInstance(classID.fElementType, count));
    }

    public void set(int index, Object value) {
        int i = index - 1;
        if (fClassID == MWClassID.LOGICAL) {
            ((boolean[]) fData)[i] = value instanceof Boolean ? (Boolean) value : ((Number) value).doubleValue() != 0;
            return;
        }
        Number n = (Number) value;
        switch (fClassID) {
            case DOUBLE: ((double[]) fData)[i] = n.doubleValue(); break;
            case SINGLE: ((float[]) fData)[i] = n.floatValue(); break;
            case INT8: case UINT8: ((byte[]) fData)[i] = n.byteValue(); break;
            case INT16: case UINT16: ((short[]) fData)[i] = n.shortValue(); break;
            case INT32: case UINT32: ((int[]) fData)[i] = n.intValue(); break;
            default: ((long[]) fData)[i] = n.longValue(); break;
        }
    }

    /** The element boxed in its Java type: a Double for DOUBLE, a Byte for INT8 and UINT8, and so on. */
    public Object get(int index) {
        return Array.get(fData, index - 1);
    }

    public int[] getDimensions() {
        return fDims.clone();
    }

    public MWClassID classID() {
        return fClassID;
    }

    /** The values row by row, the columns of all further dimensions side by side. */
    public String toString() {
        int rows = fDims.length == 0 ? 0 : fDims[0];
        int count = Array.getLength(fData);
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            for (int i = r; i < count; i += rows) {
                Object value = unsigned(Array.get(fData, i));
                text.append(i == r ? "" : " ").append(value);
            }
            text.append(r + 1 < rows ? "\n" : "");
        }
        return text.toString();
    }

    /** An element of an unsigned class as MATLAB reads it; other values as they are. */
    private Object unsigned(Object value) {
        long n = value instanceof Number ? ((Number) value).longValue() : 0;
        switch (fClassID) {
            case UINT8: return n & 0xFF;
            case UINT16: return n & 0xFFFF;
            case UINT32: return n & 0xFFFFFFFFL;
            case UINT64: return Long.toUnsignedString(n);
            default: return value;
        }
    }
}
