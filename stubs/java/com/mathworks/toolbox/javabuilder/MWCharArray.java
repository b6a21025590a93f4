/* Replacement for MathWorks' javabuilder class of this name (not served by any registry). */
package com.mathworks.toolbox.javabuilder;

/** A char array, kept in MATLAB's column-major order and indexed from 1 as in MATLAB. */
public class MWCharArray extends MWArray {
    final int[] fDims;
    final char[] fData;

    MWCharArray(int[] dims, char[] data) {
        fDims = dims.clone();
        fData = data;
    }

    /** A char array of the given dimensions, filled with NUL characters. */
    public static MWCharArray newInstance(int[] dims) {
        int count = 1;
        for (int d : dims) {
            count *= d;
        }
        return new MWCharArray(dims, new char[count]);
    }

    public void set(int index, Object value) {
        fData[index - 1] = (Character) value;
    }

    public Object get(int index) {
        return fData[index - 1];
    }

    /** The text row by row, one line a row. */
    public String toString() {
        int rows = fDims.length == 0 ? 0 : fDims[0];
        StringBuilder text = new StringBuilder();
        for (int r = 0; r < rows; r++) {
            for (int i = r; i < fData.length; i += rows) {
                text.append(fData[i]);
            }
            text.append(r + 1 < rows ? "\n" : "");
        }
        return text.toString();
    }
}
