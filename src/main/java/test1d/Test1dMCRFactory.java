package test1d;

import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfClassLoaderSource;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.internal.MWMCR;

/**
 * The Test1dMCRFactory provides a method to instantiate a Java
 * MCR instance for the Test1d component.
 */
public class Test1dMCRFactory
{
    /**
     * Component's internal ID, used for extracting the CTF
     */
    private static final String sComponentId = 
        "test1d_E9696439BED25EC9FB041B7589816D12";

    /**
     * Component's human name
     */
    private static final String sComponentName = 
        "test1d";

    /**
     * Default options with which to configure the MCR
     */
    private static final MWComponentOptions sDefaultComponentOptions = 
        new MWComponentOptions(
            MWCtfExtractLocation.EXTRACT_TO_CACHE,
            new MWCtfClassLoaderSource(Test1dMCRFactory.class));

    /**
     * Required MATLAB version
     */
    private static final int MATLAB_VERSION[] = new int[] { 9, 1, 0};
    
    /**
     * private constructor, so that no one can create this class (all methods are static)
     */
    private Test1dMCRFactory()
    {
        // Do nothing
    }

    /**
     * Returns an instance of the MCR
     */
    public static MWMCR newInstance(MWComponentOptions componentOptions) throws MWException 
    {
        // Make a copy so nobody changes it
        if (null == componentOptions.getCtfSource()) {
            // The options are copied so that filling in the default CTF source never changes the
            // caller's object.
            componentOptions = new MWComponentOptions(componentOptions); 
            // A missing source falls back to loading the CTF through this factory's class loader.
            componentOptions.setCtfSource(sDefaultComponentOptions.getCtfSource());
        }
        // Create an MCR instance
        return MWMCR.newInstance(
            componentOptions, Test1dMCRFactory.class, sComponentName, sComponentId, MATLAB_VERSION);
    }
    
    /**
     * Returns an instance of the MCR using the default component options
     */
    public static MWMCR newInstance() throws MWException 
    {
        // The default options already carry a CTF source, so the copy branch is skipped and the
        // shared static instance is passed through unchanged.
        return newInstance(sDefaultComponentOptions);
    }
}
