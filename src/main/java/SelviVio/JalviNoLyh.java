package SelviVio;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import jalviNo.JalviNo;

import java.util.Arrays;

/**
 * Wrapper for the 2D filter tordeTec, which is compiled into the jalviNo component; it shares
 * JalviNo's runtime factory and instance tracking.
 */
public class JalviNoLyh extends JalviNo {
   private static final MWFunctionSignature sTordeTecSignature;

   public JalviNoLyh() throws MWException {
      super();
   }

   /**
    * Allocates nargout output slots; for example, nargout 1 returns the filtered image.
    */
   public Object[] tordeTec(int nargout, Object... rhs) throws MWException {
      // A nargout of 0 gives an empty array, so the call returns no outputs.
      Object[] lhs = new Object[nargout];
      // Arrays.asList writes through to lhs, so results placed in the list land in the array; any
      // slot left unfilled stays null.
      this.fMCR.invoke(Arrays.asList(lhs), MWMCR.getRhsCompat(rhs, sTordeTecSignature), sTordeTecSignature);
      return lhs;
   }

   static {
      // Declares 1 output and 2 inputs for the function named tordeTec.
      sTordeTecSignature = new MWFunctionSignature(1, false, "tordeTec", 2, false);
   }
}
