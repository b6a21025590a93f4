/*
 * Builds the native runtime instance for the jalviNo component and makes sure it has a CTF source.
 * Defaults are built once in the static block: extract to the cache and read the archive through
 * this class's class loader. The no-argument overload uses those defaults. The other overload
 * keeps the caller's settings and only fills in the source.
 */
package jalviNo;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

public class Anisodiff2DMCRFactory {
   private static final String sComponentId = "anisodiff2D_6CE693B28DB59ACFCB6890F2811D478E";
   private static final String sComponentName = "jalviNo";
   private static final MWComponentOptions sDefaultComponentOptions;

   private Anisodiff2DMCRFactory() {
   }

   public static MWMCR newInstance(MWComponentOptions componentOptions) throws MWException {
      if(null == componentOptions.getCtfSource()) {
         // The caller's options are copied before the source is set, so the object passed in is
         // never changed.
         componentOptions = new MWComponentOptions(componentOptions);
         componentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
      }

      return MWMCR.newInstance(componentOptions, Anisodiff2DMCRFactory.class, sComponentName, sComponentId, new int[]{9, 1, 0});
   }

   public static MWMCR newInstance() throws MWException {
      return newInstance(sDefaultComponentOptions);
   }

   static {
      // Runs once at class load, before either newInstance can read the defaults.
      sDefaultComponentOptions = new MWComponentOptions(MWCtfExtractLocation.EXTRACT_TO_CACHE, new MWCtfClassLoaderSource(Anisodiff2DMCRFactory.class));
   }
}
