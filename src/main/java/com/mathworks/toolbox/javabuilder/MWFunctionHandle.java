/*
 * Wraps a native array as a MATLAB function handle that always behaves as one 1-by-1, non-sparse
 * value of class FUNCTION. The handle's text form is read once from the native runtime when the
 * object is built. toString, hashCode and compareTo all use that cached text. Shape and count
 * queries return fixed scalar answers, while conversions to Java data throw
 * UnsupportedOperationException.
 */
package com.mathworks.toolbox.javabuilder;

import com.mathworks.toolbox.javabuilder.internal.MWMCR;
import com.mathworks.toolbox.javabuilder.internal.NativePtr;

public class MWFunctionHandle extends MWMatrixRef {
   /**
    * Set only in the constructors from mxArrayToString and never refreshed, so later string-based
    * calls do not go back to the native runtime.
    */
   private final String fExpr;

   MWFunctionHandle(NativeArray array) {
      super(array);
      this.fExpr = MWMCR.getNativeMCR().mxArrayToString(array);
   }

   MWFunctionHandle(NativePtr array) {
      super(array);
      this.fExpr = MWMCR.getNativeMCR().mxArrayToString(array);
   }

   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public Object sharedCopy() {
      // The native array's shared copy is wrapped in a new handle, and that constructor reads the
      // text form again.
      return new MWFunctionHandle(this.getNativeArray().sharedCopy());
   }

   public boolean equals(Object obj) {
      return super.equals(obj);
   }

   public int hashCode() {
      // The hash comes from the cached text, so two handles with the same expression text get the
      // same hash.
      return this.toString().hashCode();
   }

   public String toString() {
      return this.fExpr;
   }

   public int numberOfElements() {
      return 1;
   }

   public int numberOfNonZeros() {
      // Delegates to numberOfElements, so the result is 1.
      return this.numberOfElements();
   }

   public int maximumNonZeros() {
      return 1;
   }

   public boolean isSparse() {
      return false;
   }

   public MWClassID classID() {
      return MWClassID.FUNCTION;
   }

   public Object[] toArray() {
      throw new UnsupportedOperationException("MATLAB function handles can not be converted to Java data arrays");
   }

   public int numberOfDimensions() {
      return 2;
   }

   public int[] getDimensions() {
      return new int[]{1, 1};
   }

   public boolean isEmpty() {
      return false;
   }

   public int compareTo(Object obj) {
      // Orders by text, for example "@cos" sorts before "@sin"; any object with a toString can be
      // compared.
      return this.toString().compareTo(obj.toString());
   }

   public Object get(int i) {
      return null;
   }

   public Object get(int[] idx) {
      return null;
   }

   public void set(int i, Object value) {
   }

   public void set(int[] idx, Object value) {
   }

   public Object getData() {
      throw new UnsupportedOperationException("getData not supported for FUNCTION array types");
   }

   public void setData(Object arg) {
      throw new UnsupportedOperationException("setData not supported for FUNCTION array types");
   }

   public int[] rowIndex() {
      // Row and column indices each report a single entry of 1, matching the fixed 1-by-1 shape.
      return new int[]{1};
   }

   public int[] columnIndex() {
      return new int[]{1};
   }
}
