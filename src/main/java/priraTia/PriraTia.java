/*
 * Java entry point for the priraTia function. Each instance owns a runtime from
 * Anisodiff1DMCRFactory and records itself in a static set. dispose removes it from the set, and
 * disposeAllInstances disposes everything still recorded. All three priraTia overloads hand output
 * and input lists to fMCR.invoke with the single signature made in the static block. main runs the
 * function as a standalone program.
 */
package priraTia;

import com.mathworks.toolbox.javabuilder.Disposable;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfDirectorySource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWComponentInstance;
import com.mathworks.toolbox.javabuilder.internal.MWFunctionSignature;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PriraTia extends MWComponentInstance<PriraTia> {
   /**
    * Tracks every live instance for disposeAllInstances; it is only touched while holding the
    * PriraTia.class lock.
    */
   private static final Set<Disposable> sInstances = new HashSet<Disposable>();
   private static final MWFunctionSignature sPriraTiaSignature;

   private PriraTia(MWMCR mcr) throws MWException {
      super(mcr);
      // The lock is needed because constructors and dispose may run on different threads against
      // this shared set.
      synchronized(PriraTia.class) {
         sInstances.add(this);
      }
   }

   public PriraTia() throws MWException {
      this(Anisodiff1DMCRFactory.newInstance());
   }

   private static MWComponentOptions getPathToComponentOptions(String path) {
      return new MWComponentOptions(new MWCtfExtractLocation(path), new MWCtfDirectorySource(path));
   }

   /**
    * The path is used both as the extraction location and as the directory source of the archive.
    */
   public PriraTia(String pathToComponent) throws MWException {
      this(Anisodiff1DMCRFactory.newInstance(getPathToComponentOptions(pathToComponent)));
   }

   public PriraTia(MWComponentOptions componentOptions) throws MWException {
      this(Anisodiff1DMCRFactory.newInstance(componentOptions));
   }

   public void dispose() {
      try {
         // Removal in finally keeps the set accurate even if the runtime's dispose fails.
         super.dispose();
      } finally {
         synchronized(PriraTia.class) {
            sInstances.remove(this);
         }
      }

   }

   public static void main(String[] args) {
      try {
         MWMCR mcr = Anisodiff1DMCRFactory.newInstance();
         mcr.runMain(sPriraTiaSignature, args);
         mcr.dispose();
      } catch (Throwable e) {
         // Failures anywhere, including while creating the runtime, are printed rather than
         // rethrown.
         e.printStackTrace();
      }

   }

   public static void disposeAllInstances() {
      // The nested dispose calls take this lock again on the same thread, which is allowed because
      // Java monitors are reentrant.
      synchronized(PriraTia.class) {
         // dispose() removes the instance from sInstances, so iterate over a copy
         Iterator<Disposable> iterator = new ArrayList<Disposable>(sInstances).iterator();

         while(iterator.hasNext()) {
            Disposable i = iterator.next();
            i.dispose();
         }

         // Ensures the set is empty once every instance in the copy has been disposed.
         sInstances.clear();
      }
   }

   public void priraTia(List lhs, List rhs) throws MWException {
      this.fMCR.invoke(lhs, rhs, sPriraTiaSignature);
   }

   public void priraTia(Object[] lhs, Object[] rhs) throws MWException {
      // Because Arrays.asList is backed by the arrays, outputs that invoke stores in the list end
      // up in the caller's lhs array.
      this.fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sPriraTiaSignature);
   }

   public Object[] priraTia(int nargout, Object... rhs) throws MWException {
      // The output array has nargout slots; with nargout 1, the single slot is filled through the
      // backed list and returned.
      Object[] lhs = new Object[nargout];
      this.fMCR.invoke(Arrays.asList(lhs), MWMCR.getRhsCompat(rhs, sPriraTiaSignature), sPriraTiaSignature);
      return lhs;
   }

   static {
      // Declares 1 output and 5 inputs for the function named priraTia.
      sPriraTiaSignature = new MWFunctionSignature(1, false, "priraTia", 5, false);
   }
}
