/*
 * Finds the runtime's native proxy library and derives from its location the installation root,
 * the native module directory and a set of toolbox directories under that root. Each value lives
 * in its own nested holder class. Its static VALUE is computed once, on the first call of the
 * matching getter, and the JVM's class-initialization rules make that first computation
 * thread-safe. The values depend on one another in a chain: toolbox directories need the toolbox
 * prefix, the prefix needs the root, the root needs the proxy library directory, and the directory
 * search needs the library name built from MWMCRVersion. So the first call to isInstalledMCR or to
 * any directory getter runs the library search, and a failed search surfaces there as an
 * UnsatisfiedLinkError.
 */
package com.mathworks.toolbox.javabuilder.internal;

import java.io.File;
import java.net.URLDecoder;

public class MCRConfiguration
{
    /**
     * Used only where the license path is built by string concatenation; the other paths use the
     * File(parent, child) constructor, which inserts the separator itself.
     */
    private static final String SLASH = System.getProperty("file.separator");

    //************************************************************************
    // Determines if we're running from an installed version of MATLAB or just
    // an installed version of the MCR, the difference is that the MCR will
    // have a license file.
    //************************************************************************
    private static class IsInstalledMCR
    {
        /**
         * Repeats the root derivation from MCRRoot instead of calling getMCRRoot, so the two must
         * be kept in step. With proxy directory /opt/mcr/runtime/<arch>, the root is /opt/mcr and
         * the probed file is /opt/mcr/MCR_license.txt.
         */
        private static boolean get()
        {
            String proxyLibraryDir = getProxyLibraryDir();

            File mcrRoot = new File(proxyLibraryDir).getParentFile().getParentFile();
            
            File mcrLicense = new File(mcrRoot.getAbsolutePath() + SLASH + "MCR_license.txt");
            
            // Only existence is tested and the content is never read; File.exists is also true for
            // a directory of that name.
            if (mcrLicense.exists())
            {
                return true;
            }
            return false;
        }
        /**
         * Evaluated on first access to IsInstalledMCR.VALUE, so the file system is probed once per
         * class loader and later changes to the installation are not seen.
         */
        static final boolean VALUE = get();
    }

    /**
     * The first call runs the proxy library search if no earlier getter has, so it can throw
     * whatever that search throws.
     */
    public static boolean isInstalledMCR()
    {
        return IsInstalledMCR.VALUE;
    }

    //************************************************************************
    // Returns the path to the native module directory
    // (e.g, .../bin/win64)
    //************************************************************************
    private static class ModuleDir
    {
        /**
         * Two levels under the root: with root /opt/mcr this is /opt/mcr/bin/<arch>. Nothing
         * checks that the directory exists.
         */
        static final File VALUE = new File(new File(
                    MCRConfiguration.getMCRRoot(), 
                    "bin"), 
                PlatformInfo.getArch());
    }

    public static File getModuleDir()
    {
        return ModuleDir.VALUE;
    }

    //************************************************************************
    // Returns the MCR Root 
    // (e.g., /usr/local/MATLAB/<mcr_root> )
    //************************************************************************
    private static class MCRRoot
    {
        /**
         * Takes the grandparent of the proxy library directory, so the library is assumed to sit
         * exactly two levels below the root, as in <root>/runtime/<arch>. The directory string is
         * used as given, without canonicalisation, so a relative search-path entry yields a
         * relative root.
         */
        private static File get()
        {
            // Get the proxy library directory.
            String proxyLibraryDir = getProxyLibraryDir();

            // Derive the MCR root from the proxy library directory.
            return new File(proxyLibraryDir).getParentFile().getParentFile();
        }
        static final File VALUE = get();
    }

    public static File getMCRRoot()
    {
        return MCRRoot.VALUE;
    }
    
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/
    //************************************************************************
    private static class ToolboxPrefix
    {
        /**
         * Common base for every toolbox holder below; each reaches it through getToolboxPrefix, so
         * all of them inherit the root derived from the proxy library location.
         */
        static final File VALUE = new File(new File(MCRConfiguration.getMCRRoot(),
                    "mcr"), "toolbox");
    }

    public static File getToolboxPrefix()
    {
        return ToolboxPrefix.VALUE;
    }

    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/matlab
    //************************************************************************
    private static class ToolboxMATLABDir
    {
        /**
         * As in every toolbox holder, only the path is built; existence is never checked.
         */
        static final File VALUE = new File(getToolboxPrefix(), "matlab");
    }

    public static File getToolboxMATLABDir()
    {
        return ToolboxMATLABDir.VALUE;
    }

    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/compiler/deploy
    //************************************************************************

    private static class ToolboxDeployDir
    {
        /**
         * Each nested File constructor appends one segment, giving
         * <root>/mcr/toolbox/compiler/deploy.
         */
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "compiler"),
                     "deploy");
    }

    public static File getToolboxDeployDir()
    {
        return ToolboxDeployDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/controllib/general
    //************************************************************************

    public static class ToolboxSharedControllibGeneralDir
    {
        /**
         * This holder class is public, unlike the earlier ones, but VALUE has package access, so
         * code outside the package still has to go through the getter.
         */
        static final File VALUE =
            new File(new File(new File(getToolboxPrefix(), "shared"), "controllib"),
                     "general");
    }

    public static File getToolboxSharedControllibGeneralDir()
    {
        return ToolboxSharedControllibGeneralDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/controllib/graphics
    //************************************************************************

    public static class ToolboxSharedControllibGraphicsDir
    {
        static final File VALUE =
            new File(new File(new File(getToolboxPrefix(), "shared"), "controllib"),
                     "graphics");
    }

    public static File getToolboxSharedControllibGraphicsDir()
    {
        return ToolboxSharedControllibGraphicsDir.VALUE;
    }

    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/instrument
    //************************************************************************

    public static class ToolboxSharedInstrumentDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "instrument");
    }

    public static File getToolboxSharedInstrumentDir()
    {
        return ToolboxSharedInstrumentDir.VALUE;
    }

    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/asynciolib
    //************************************************************************

    public static class ToolboxSharedAsynciolibDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "asynciolib");
    }

    public static File getToolboxSharedAsynciolibDir()
    {
        return ToolboxSharedAsynciolibDir.VALUE;
    }
   
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/testmeaslib/general
    //************************************************************************

    public static class ToolboxSharedTestmeaslibGeneralDir
    {
        /**
         * The general and graphics subdirectories of testmeaslib sit in separate holders, so each
         * path is built only when its own getter is first called.
         */
        static final File VALUE =
            new File(new File(new File(getToolboxPrefix(), "shared"), "testmeaslib"),"general");
    }

    public static File getToolboxSharedTestmeaslibGeneralDir()
    {
        return ToolboxSharedTestmeaslibGeneralDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/testmeaslib/graphics
    //************************************************************************

    public static class ToolboxSharedTestmeaslibGraphicsDir
    {
        static final File VALUE =
            new File(new File(new File(getToolboxPrefix(), "shared"), "testmeaslib"),"graphics");
    }

    public static File getToolboxSharedTestmeaslibGraphicsDir()
    {
        return ToolboxSharedTestmeaslibGraphicsDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/multimedia
    //************************************************************************

    public static class ToolboxSharedMultimediaDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "multimedia");
    }

    public static File getToolboxSharedMultimediaDir()
    {
        return ToolboxSharedMultimediaDir.VALUE;
    }

    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/coder
    //************************************************************************

    public static class ToolboxSharedCoderDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "coder");
    }

    public static File getToolboxSharedCoderDir()
    {
        return ToolboxSharedCoderDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/networklib
    //************************************************************************

    public static class ToolboxSharedNetworklibDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "networklib");
    }

    public static File getToolboxSharedNetworklibDir()
    {
        return ToolboxSharedNetworklibDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/hadoopserializer
    //************************************************************************

    public static class ToolboxSharedHadoopserializerDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "hadoopserializer");
    }

    public static File getToolboxSharedHadoopserializerDir()
    {
        return ToolboxSharedHadoopserializerDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/appdes
    //************************************************************************

    public static class ToolboxSharedAppdesDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "appdes");
    }

    public static File getToolboxSharedAppdesDir()
    {
        return ToolboxSharedAppdesDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/spreadsheet
    //************************************************************************

    public static class ToolboxSharedSpreadsheetDir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "spreadsheet");
    }

    public static File getToolboxSharedSpreadsheetDir()
    {
        return ToolboxSharedSpreadsheetDir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/io
    //************************************************************************

    public static class ToolboxSharedIODir
    {
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "io");
    }

    public static File getToolboxSharedIODir()
    {
        return ToolboxSharedIODir.VALUE;
    }
    
    //************************************************************************
    // ${MCR_ROOT}/mcr/toolbox/shared/imageio
    //************************************************************************

    public static class ToolboxSharedImageioDir
    {
        /**
         * A further shared directory would follow the same holder-plus-getter form and build on
         * getToolboxPrefix, so the root is still derived in one place.
         */
        static final File VALUE =
            new File(new File(getToolboxPrefix(), "shared"), "imageio");
    }

    public static File getToolboxSharedImageioDir()
    {
        return ToolboxSharedImageioDir.VALUE;
    }
    
    //************************************************************************
    // Returns the MATLAB (proxy) library directory string as found on the
    // platform's library search path, or next to the javabuilder jar
    //************************************************************************
    private static class ProxyLibraryDir
    {
        /**
         * Tries two lookups in order and returns the first match: first the platform's library
         * search-path variable, then a runtime directory next to the jar that holds this class. If
         * both miss, it throws an UnsatisfiedLinkError. Because that is an Error, it leaves the
         * static initializer unwrapped; the JVM then marks ProxyLibraryDir as failed, and later
         * accesses throw NoClassDefFoundError without retrying the search.
         */
        private static String get()
        {
            // Get the expected name of the proxy library for this component
            String proxyLibraryName = getProxyLibraryName();

            // Get the PATH for this platform
            String pathEnvVar = PlatformInfo.isWindows()? "PATH" : 
                                PlatformInfo.isMacintosh()? "DYLD_LIBRARY_PATH" :
                                "LD_LIBRARY_PATH";

            // An unset or empty variable skips the loop and goes straight to the jar-relative
            // lookup.
            String path = System.getenv(pathEnvVar);
            if (path != null && !path.isEmpty())
            {
                // Split on proper system delimiter (";" or ":")
                String[] pathValues = path.split(File.pathSeparator);

                // Loop over each value in the path
                for (String pathValue : pathValues)
                {
                    // Use value to construct a file within that directory
                    File libFile = new File(new File(pathValue), proxyLibraryName);

                    // Verify that file is there
                    if (libFile.exists())
                    {
                        // Additional checks for Windows
                        if (!PlatformInfo.isWindows() || pathValue.contains(PlatformInfo.getArch()))
                        {
                            // Entries are checked left to right, so an earlier entry wins. The
                            // entry is returned exactly as written in the variable, not
                            // normalised, and all derived paths inherit that form.
                            return pathValue;
                        }
                    }
                }
            }
            
            // In a deployed case, try to find the library in the runtime directory
            // for the current platform
            try 
            {
            	// The code source location is a URL path and is percent-decoded first, so
            	// /opt/my%20mcr/... becomes /opt/my mcr/.... Any exception in this block, such as
            	// a null code source, is swallowed and execution falls through to the error below.
            	String thisClassPath = URLDecoder.decode(
            			MCRConfiguration.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
				// The text before this marker is taken as the installation root.
				int beginningOfPath = thisClassPath.indexOf("/toolbox/javabuilder/jar");
				// Both -1 (marker absent) and 0 (marker at the very start, leaving an empty
				// prefix) count as not found.
				if (beginningOfPath > 0)
				{
					// For example, /opt/mcr/toolbox/javabuilder/jar/javabuilder.jar gives the
					// prefix /opt/mcr and the candidate /opt/mcr/runtime/<arch>. Forward slashes
					// are used because they are the separators in a URL path.
					String possibleLibPath = thisClassPath.substring(0, beginningOfPath) + "/runtime/" + PlatformInfo.getArch();
					
					File libFile = new File(new File(possibleLibPath), proxyLibraryName);
					if (libFile.exists())
					{
						// Since runtime/<arch> is two levels deep, getMCRRoot resolves to the
						// prefix found above.
						return possibleLibPath;
					}
				}
			} 
            catch (Exception e) {} // Ignore and fall through to the UnsatisfiedLinkError
            
            // Get the MCR version string
            int[] mcrVersion = MWMCRVersion.getMCRVersionNums();
            // Only major and minor appear, for example 9.1 for the array {9, 1, 0}. Because the
            // first int is concatenated with "." before anything else, the numbers are joined as
            // text rather than added.
            String mcrVersionString = mcrVersion[0] + "." + mcrVersion[1]; 
            // Thrown rather than returned, so every holder whose initializer reached this call,
            // such as MCRRoot or IsInstalledMCR, fails as well and stays failed.
            throw new java.lang.UnsatisfiedLinkError(
                    "Failed to find the required library " + proxyLibraryName +
                " on java.library.path.\nThis library is typically installed along " +
                "with MATLAB or the MCR. Its absence may indicate an issue with " +
                "that installation or the current path configuration.\n" +
                "The MCR version that this component is trying to use is: " + 
                mcrVersionString + ".\n");
        }
        static final String VALUE = get();
    }

    public static String getProxyLibraryDir()
    {
        return ProxyLibraryDir.VALUE;
    }

    //************************************************************************
    // Returns only the proxy library name, without the path
    //************************************************************************

    private static class ProxyLibraryName
    {
        private static String get()
        {
            // The array holds major, minor and micro in that order. With {9, 1, 0} the micro is 0,
            // so both suffixes below are empty.
            int[] mcrVersion = MWMCRVersion.getMCRVersionNums();
            // mcrVersion[0] == major version number
            // mcrVersion[1] == minor version number
            // mcrVersion[2] == micro version number
            
            String microVerString = (mcrVersion[2] == 0) ? "" : "_" +
                Integer.toString(mcrVersion[2]);
            // The dotted suffix serves both the Mac branch and the default branch, and the
            // underscore suffix serves Windows only; with micro 2 they are ".2" and "_2". With {9,
            // 1, 0}, the default branch returns libmwmclmcrrt.so.9.1.
            String macOSMicroVerString = (mcrVersion[2] == 0) ? "" : "." +
                Integer.toString(mcrVersion[2]);
            
            // The proxy library follows the base MCR convention, for instance,
            // libmwmclmcrrt.so.7.10.1 on Linux, mclmcrrt7_10_1.dll on
            // Windows and libmwmclmcrrt.7.10.1.dylib on Mac OS X.
            if (PlatformInfo.isWindows())
            {
                // With {9, 1, 0} this returns mclmcrrt9_1.dll.
                return "mclmcrrt" + mcrVersion[0] + "_" +
                       mcrVersion[1] + microVerString + ".dll";
            }
            //Mac OS X
            else if (PlatformInfo.isMacintosh())
            {
                // With {9, 1, 0} this returns libmwmclmcrrt.9.1.dylib.
                return  "libmwmclmcrrt." + mcrVersion[0] + "." + mcrVersion[1] +
                        macOSMicroVerString + ".dylib";
            }
            // Linux and other platforms
            return  "libmwmclmcrrt.so." + mcrVersion[0] + "." + mcrVersion[1] +
                    macOSMicroVerString;
        }
        /**
         * Depends only on the version and platform, so getProxyLibraryName alone never touches the
         * file system and never throws the search error.
         */
        static final String VALUE = get();
    }
    
    public static String getProxyLibraryName()
    {
        return ProxyLibraryName.VALUE;
    }

    //************************************************************************
    // Returns true if the library is to be loaded by System.loadLibrary,
    // false otherwise
    //************************************************************************
    public static boolean useSystemLoadLibrary()
    {
        // Read on every call and never cached, so a later change to the property changes the
        // answer.
        String prop = System.getProperty("mathworks.LibraryLoadMethod");
        if (null == prop)
        {
            // Without the property, the result follows the platform: true on Windows, false
            // elsewhere.
            return PlatformInfo.isWindows();
        }
        // The value is lowercased before the comparison, so "System" and "SYSTEM" give true, and
        // any other value gives false on every platform.
        return "system".equals(prop.toLowerCase());
    }
}
