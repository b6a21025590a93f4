/*
 * Wraps a native runtime component instance in a Java object and sends every native call through a
 * NativeMCR that is picked for the current thread. newInstance checks the mode and version, works
 * out where the archive is extracted and opens its source, then asks the native layer for an
 * instance handle. getCanonical maps each handle to one shared wrapper, whose use count is raised
 * by use() and lowered by dispose(). invoke hands output and input list iterators to native feval
 * and marks the instance busy, so dispose cannot terminate it meanwhile. Loading the class binds
 * the native library, registers path macros and, in a fresh standalone process, installs a
 * shutdown hook.
 */
package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.MWApplication;
import com.mathworks.toolbox.javabuilder.MWArray;
import com.mathworks.toolbox.javabuilder.MWComponentOption;
import com.mathworks.toolbox.javabuilder.MWComponentOptions;
import com.mathworks.toolbox.javabuilder.MWCtfExtractLocation;
import com.mathworks.toolbox.javabuilder.MWCtfSource;
import com.mathworks.toolbox.javabuilder.MWException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/** Expose native MCL functionality and facilitates invoking of interpreter */
public class MWMCR
    implements com.mathworks.toolbox.javabuilder.Disposable, MWComponentOption
{
    // signature used when computing RHS arguments where there are none
    private static final MWFunctionSignature EVAL
        = new MWFunctionSignature(1, true, "eval", 1, false);

    // keep track of OneShotRunnables that should be run on MCR shutdown
    private static final Set<Runnable> sShutdownTasks = new HashSet();

    // set to true on Linux if -nodisplay or -noawt is detected
    private static boolean isHeadless = false;

    // true once nativeCheckDisplay has been called
    private static boolean calledNativeCheckDisplay = false;

    // true when -outproc is detected on the command line
    private static boolean isOutProcess = false;

    /** Set headless mode. When set, the native display check is skipped. */
    public static void setHeadless(boolean isHeadless)
    {
        // Only the static flag changes. getNativeMCR reads it: when true, the one-time
        // nativeCheckDisplay call is skipped and the Swing event-thread checks never pick an
        // event-pumping proxy. On Linux, mclInitializeApplication can also set it to true.
        MWMCR.isHeadless = isHeadless;
    }

    /** Run all scheduled shutdown tasks and terminate the MCR. */
    public static synchronized void shutdown()
    {
        // Tasks run on the caller's thread while the class lock is held. A running task must not
        // add or remove entries of sShutdownTasks, because the set is being iterated. HashSet
        // iteration gives no defined run order between tasks.
        for (Runnable s : sShutdownTasks) {
            s.run();
        }
        // Clearing after the loop means each queued task runs at most once through shutdown. A
        // one-shot wrapper from scheduleShutdownTask that is invoked afterwards finds its task
        // gone and does nothing.
        sShutdownTasks.clear();
        // The runtime is terminated only if the native side reports it initialized, so calling
        // shutdown before any initialization skips mclTerminateApplication.
        if (mclIsMCRInitialized()) {
            synchronized (MWMCR.class) {
                mclTerminateApplication();
            }
        }
        // Print handlers are reset whether or not the application was terminated. This undoes
        // mclSetDefaultPrintHandlers, which the static initializer calls in a fresh standalone
        // process.
        mclResetDefaultPrintHandlers();
    }

    /** Schedule a task to be run when the MCR is shutdown */
    public static synchronized Runnable scheduleShutdownTask(final Runnable task)
    {
        // The raw task is stored, and the returned Runnable is a one-shot wrapper. Running it
        // removes the task through cancelShutdownTask and runs the task only if that removal
        // succeeded. Whichever comes first, the wrapper or shutdown, runs the task; the other then
        // finds nothing to do. Scheduling the same task twice stores it once, because the set
        // ignores duplicates.
        sShutdownTasks.add(task);
        return new Runnable() {
                public void run() {
                    if (MWMCR.cancelShutdownTask(task)) {
                        // This runs on the wrapper's caller thread, outside the class lock,
                        // because cancelShutdownTask has already returned.
                        task.run();
                    }
                }
            };
    }

    /** Remove an existing shutdown task.

        @return true if the given task was removed. */
    public static synchronized boolean cancelShutdownTask(Runnable a_task) {
       // Returns true only while the task is still queued. Callers must pass the object given to
       // scheduleShutdownTask, not the wrapper it returned, because the wrapper itself is never
       // stored in the set.
       return sShutdownTasks.remove(a_task);
    }

    /** Add a macro to be used when canonicalizing paths. The token is the name
        of the macro (e.g., $MODULEDIR) and the replacement is the string that the
        macro expands to (e.g., /myUser/ExeBundle.app/Content/myComponent). */
    private static native void mclAddCanonicalPathMacro(String token,
                                                        String replacement);

    /**
     * The native methods below are bound by the static initializer. sDefaultNativeMCR forwards to
     * each of them, and getNativeMCR may wrap it in a proxy. Some of them, such as lock,
     * mclIsStandaloneMode and mclTerminateApplication, are also called directly from this class
     * without going through any proxy.
     */
    private static native boolean mclIsMCRInitialized();
    private static native boolean mclIsJVMEnabled();
    private static native boolean mclIsNoDisplaySet();
    private static native String  mclGetLogFileName();
    private static native boolean mclInitializeApplication(String[] argv);
    private static native boolean mclTerminateApplication();

    private static native void nativeCheckDisplay();

    /**
     * invoke passes nargout and nargin as the sizes of the lists behind these iterators. runMain
     * reads outputs[0] after the call, so results are expected to be written back into the lhs
     * list.
     */
    private static native boolean mclFeval(
        NativePtr runtime_instance,
        String fcn,
        int nargout, ListIterator lhs,
        int nargin,  ListIterator rhs
        );

    /**
     * Returns the handle that newInstance passes to getCanonical. newInstance puts packageName in
     * the install_dir slot and the resolved extract location in parent_cache_dir. ctf_src may be
     * null with ctf_src_len -1 when the source opened no stream.
     */
    private static native NativePtr mclInitializeComponentInstance(
        boolean should_extract,
        String comp_name,
        String install_dir,
        String parent_cache_dir,
        java.io.InputStream ctf_src,
        int ctf_src_len,
        java.util.concurrent.Callable<java.io.PrintStream> stdoutSource,
        java.util.concurrent.Callable<java.io.PrintStream> stderrSource)
        throws MWException;

    private static native void mclSetDefaultPrintHandlers(java.util.concurrent.Callable<java.io.PrintStream> out,
                                                          java.util.concurrent.Callable<java.io.PrintStream> err);
    private static native void mclResetDefaultPrintHandlers();

    /**
     * In this class it is called only through sDefaultNativeMCR, which skips it outside standalone
     * mode.
     */
    private static native boolean mclTerminateInstance(NativePtr mclCmpInst);
    private static native void mclWaitForFiguresToDie(NativePtr mclCmpInst);

    /**
     * lock and unlock bracket every call made through sRunWithMCRMutexLocked. That proxy pairs
     * them in a finally block, so a call that throws still releases the lock.
     */
    private static native void lock();
    private static native void unlock();

    /**
     * These take native array handles and return results computed on the native side. The int
     * results of mxCompareArray and mxGetHashValue pass through sDefaultNativeMCR unchanged.
     */
    private static native NativePtr mxDuplicateArray(NativePtr a);
    private static native boolean mxIsIdentical(NativePtr a, NativePtr b);
    private static native int mxCompareArray(NativePtr a, NativePtr b);
    private static native int mxGetHashValue(NativePtr a);
    private static native String mxArrayToString(NativePtr a);

    private static native boolean mxIsSparse(NativePtr a);
    private static native boolean mxIsComplex(NativePtr a);
    private static native boolean mxIsEmpty(NativePtr a);
    private static native void mxDestroyArray(NativePtr a);
    /**
     * This overload takes a byte array rather than a handle. Java picks between the two
     * mxDestroyArray forms by the static argument type.
     */
    private static native void mxDestroyArray(byte[] bytes);

    private static native int mxGetClassID(NativePtr a);
    private static native int mxGetNumberOfDimensions(NativePtr a);
    private static native int[] mxGetDimensions(NativePtr a);
    private static native int mxGetNumberOfElements(NativePtr a);
    private static native int mxGetNumberOfNonZeros(NativePtr a);
    private static native int mxGetAllocatedNonZeros(NativePtr a);
    private static native int mxGetNumberOfFields(NativePtr a);
    private static native int mxGetFieldNumber(NativePtr a, String key);
    private static native String[] mxGetFieldNames(NativePtr a);

    /**
     * The mx and mcl serialize pairs are separate entry points. mclDeserialize takes an extra long
     * next to the bytes, which the forwarding method in sDefaultNativeMCR names id.
     */
    private static native NativePtr mxDeserialize(byte[] a);
    private static native NativePtr mclDeserialize(byte[] a, long b);
    private static native byte[] mxSerialize(NativePtr a);
    private static native byte[] mclSerialize(NativePtr a);

    private static native long mclMxRefMvmId(NativePtr a);
    private static native boolean mclMxIsRef(NativePtr a);

    private static native NativePtr mxCreateSharedCopy(NativePtr array);
    private static native NativePtr mxCreateEmptyArray(int id);

    /**
     * Each returns an int computed natively from the given subscripts. The String overloads also
     * take a field name, and one of them takes a single int index instead of an array.
     */
    private static native int mxCalcSingleSubscript(NativePtr a, int[] subs);
    private static native int mxCalcStructSingleSubscript(NativePtr a, int[] subs);
    private static native int mxCalcStructSingleSubscript(NativePtr a, String name, int[] subs);
    private static native int mxCalcStructSingleSubscript(NativePtr a, String name, int index);

    // Construct an mxArray from a Java object.
    private static native NativePtr mxObject2mxArray(Object real,
                                                     Object imag,
                                                     int id,
                                                     int num_bytes);

    /**
     * There is one overload per Java primitive, so the compiler picks the native entry by the
     * scalar's static type. The char form is the only one without an imaginary part or byte count.
     */
    private static native NativePtr mxScalar2mxArray(double re, double im, int id, int bytes);
    private static native NativePtr mxScalar2mxArray(float re, float im, int id, int bytes);
    private static native NativePtr mxScalar2mxArray(long re, long im, int id, int bytes);
    private static native NativePtr mxScalar2mxArray(int re, int im, int id, int bytes);
    private static native NativePtr mxScalar2mxArray(short re, short im, int id, int bytes);
    private static native NativePtr mxScalar2mxArray(byte re, byte im, int id, int bytes);
    private static native NativePtr mxScalar2mxArray(char value, int id);
    private static native NativePtr mxScalar2mxArray(boolean re, boolean im, int id, int bytes);

    /**
     * The array builders take dimensions as an int array plus the id and bytes arguments. The
     * numeric and sparse forms also take real and imaginary data as plain Objects.
     */
    private static native NativePtr mxCreateArray(int[] dimensions, int id, int bytes);
    private static native NativePtr mxCreateNumericArray(int[] dimensions,
                                                         Object real,
                                                         Object imag,
                                                         int id, int bytes);
    private static native NativePtr mxCreateStructArray(int[] dimensions, String[] field_names);
    private static native NativePtr mxCreateSparseMatrix(int[] irs, int[] jcs,
                                                         Object pr, Object pi,
                                                         int m, int n, int nzmax,
                                                         int id, int bytes);
    private static native NativePtr mxCreateSparseMatrix(Object pr, Object pi,
                                                         int id, int bytes);

    //
    // conversions from an mxArray to Java arrays of the given element type
    //
    private static native Object   mxArray2ObjectArray(final NativePtr a, boolean copy_data);
    /**
     * Every conversion takes copy_data, which sDefaultNativeMCR passes through unchanged. Results
     * are typed Object, so callers cast them to the array type they expect.
     */
    private static native Object mxArrayToBooleanArray(final NativePtr a, boolean copy_data);
    private static native Object    mxArrayToByteArray(final NativePtr a, boolean copy_data);
    private static native Object    mxArrayToCharArray(final NativePtr a, boolean copy_data);
    private static native Object  mxArrayToDoubleArray(final NativePtr a, boolean copy_data);
    private static native Object   mxArrayToFloatArray(final NativePtr a, boolean copy_data);
    private static native Object     mxArrayToIntArray(final NativePtr a, boolean copy_data);
    private static native Object    mxArrayToLongArray(final NativePtr a, boolean copy_data);
    private static native Object   mxArrayToShortArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToBooleanObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToByteObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToCharacterObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToDoubleObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToFloatObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToIntegerObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToLongObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToShortObjectArray(final NativePtr a, boolean copy_data);
    private static native Object
        mxArrayToStringArray(final NativePtr a, boolean copy_data);

    //
    // utility methods for returning all array data based
    // on mxArray element type
    //
    private static native Object     mxGetData(final NativePtr a, boolean copy_data);
    /**
     * These are the whole-data counterparts of the per-element getters below. Each takes the same
     * copy_data flag and returns an untyped Object.
     */
    private static native Object  mxGetBooleanData(final NativePtr a, boolean copy_data);
    private static native Object     mxGetByteData(final NativePtr a, boolean copy_data);
    private static native Object   mxGetDoubleData(final NativePtr a, boolean copy_data);
    private static native Object    mxGetFloatData(final NativePtr a, boolean copy_data);
    private static native Object      mxGetIntData(final NativePtr a, boolean copy_data);
    private static native Object     mxGetLongData(final NativePtr a, boolean copy_data);
    private static native Object    mxGetShortData(final NativePtr a, boolean copy_data);
    private static native Object     mxGetCharData(final NativePtr a, boolean copy_data);

    private static native Object mxGetStringData(final NativePtr a, boolean copy_data);

    private static native void mxSetData(final NativePtr a, Object data, boolean copy_data);

    //
    // Index conversion utility used by array element get/set routines
    //
    private static native int[] mxGetIndexArray(final NativePtr a, int index);

    //
    // mxSetAt
    //
    private static native void   mxSetAt(final NativePtr a, int index, Object value, boolean copy_data);
    /**
     * The linear-index and int[] overloads mirror each other one for one. The char and boolean
     * forms take no copy_data flag.
     */
    private static native void   mxSetAt(final NativePtr a, int index, double value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int index, float value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int index, long value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int index, int value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int index, short value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int index, byte value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int index, char value);
    private static native void   mxSetAt(final NativePtr a, int index, boolean value);
    private static native void   mxSetAt(final NativePtr a, int[] indices, Object value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int[] indices, double value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int[] indices, float value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int[] indices, long value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int[] indices, int value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int[] indices, short value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int[] indices, byte value, boolean copy_data);
    private static native void   mxSetAt(final NativePtr a, int[] indices, char value);
    private static native void   mxSetAt(final NativePtr a, int[] indices, boolean value);

    private static native void mxSetCell(final NativePtr a, int index, Object value);
    private static native Object mxGetCell(final NativePtr a, int index);

    //
    // mxGetAt
    //
    private static native Object mxGetObjectAt(final NativePtr a, int index, boolean copy_data);
    /**
     * The getters mirror the mxSetAt overloads. They return Java primitives directly, except
     * mxGetObjectAt, which returns an Object.
     */
    private static native double mxGetDoubleAt(final NativePtr a, int index, boolean copy_data);
    private static native float mxGetFloatAt(final NativePtr a, int index, boolean copy_data);
    private static native long mxGetLongAt(final NativePtr a, int index, boolean copy_data);
    private static native int mxGetIntAt(final NativePtr a, int index, boolean copy_data);
    private static native short mxGetShortAt(final NativePtr a, int index, boolean copy_data);
    private static native byte mxGetByteAt(final NativePtr a, int index, boolean copy_data);
    private static native char mxGetCharAt(final NativePtr a, int index);
    private static native boolean mxGetBooleanAt(final NativePtr a, int index);
    private static native Object mxGetObjectAt(final NativePtr a, int[] indices, boolean copy_data);
    private static native double mxGetDoubleAt(final NativePtr a, int[] indices, boolean copy_data);
    private static native float mxGetFloatAt(final NativePtr a, int[] indices, boolean copy_data);
    private static native long mxGetLongAt(final NativePtr a, int[] indices, boolean copy_data);
    private static native int mxGetIntAt(final NativePtr a, int[] indices, boolean copy_data);
    private static native short mxGetShortAt(final NativePtr a, int[] indices, boolean copy_data);
    private static native byte mxGetByteAt(final NativePtr a, int[] indices, boolean copy_data);
    private static native char mxGetCharAt(final NativePtr a, int[] indices);
    private static native boolean mxGetBooleanAt(final NativePtr a, int[] indices);

    //
    // Class ID and Complexity accessors.
    //
    private static native int mxGetUnknownClassID();
    /**
     * The class IDs come from the native library on each call, not from constants held in this
     * class.
     */
    private static native int mxGetCellClassID();
    private static native int mxGetStructClassID();
    private static native int mxGetLogicalClassID();
    private static native int mxGetCharClassID();
    private static native int mxGetDoubleClassID();
    private static native int mxGetSingleClassID();
    private static native int mxGetInt8ClassID();
    private static native int mxGetUint8ClassID();
    private static native int mxGetInt16ClassID();
    private static native int mxGetUint16ClassID();
    private static native int mxGetInt32ClassID();
    private static native int mxGetUint32ClassID();
    private static native int mxGetInt64ClassID();
    private static native int mxGetUint64ClassID();
    private static native int mxGetFunctionClassID();
    private static native int mxGetOpaqueClassID();
    private static native int mxGetObjectClassID();

    private static native int mxGetRealID();
    private static native int mxGetComplexID();

    /** Accessors for various mxArray related constants */
    private static native double mxGetEps();
    private static native double mxGetInf();
    private static native double mxGetNaN();
    /**
     * These tests on doubles are answered by the native library rather than computed in Java.
     */
    private static native boolean mxIsFinite(double value);
    private static native boolean mxIsInf(double value);
    private static native boolean mxIsNaN(double value);
    private static native int mxGetElementSize(int classID);

    /** Accessor for internal implementation structure */
    private static native NativePtr mclGetActiveMCR();
    /**
     * mclIsStandaloneMode steers many decisions here. newInstance refuses to run outside it,
     * getNativeMCR picks a different proxy set, isMatlabThread switches strategy, and
     * sDefaultNativeMCR terminates instances only inside it.
     */
    private static native boolean mclIsStandaloneMode();
    private static native boolean mclIsMcc();

    /**
     * Search for a CTF file that is alongside the wrapper class for a class
     * that is part of a CTF.
     *
     * @param componentName the name of a Matlab component (e.g., javabuilder).
     * @param packageName the package name for the component's wrapper classes
     * (e.g., com.mathworks.toolbox.javabuilder)
     * @return the path in which a ctf file named after the component was
     * found in the same location (on the java classpath) as its wrapper. null
     * is returned if not found.
     */
    public static String findComponentParentDirOnClassPath(String componentName,
                                                           String packageName)
    {
        // Passes null, so no tested locations are recorded.
        return findComponentParentDirOnClassPath(componentName, packageName, null);
    }

    /**
     * Search for a CTF file that is alongside the wrapper class for a class
     * that is part of a CTF. If provided, also add all tested locations to a
     * vector.
     *
     * @param componentName the name of a Matlab component (e.g., javabuilder).
     * @param packageName the package name for the component's wrapper classes
     * (e.g., com.mathworks.toolbox.javabuilder)
     * @param testedLocationsVector a vector that, if not null, will be used to
     * record all the locations we tested (as file paths).
     * @return the path in which a ctf file named after the component was
     * found in the same location (on the java classpath) as its wrapper. null
     * is returned if not found.
     */
    public static String findComponentParentDirOnClassPath(String componentName,
                                                           String packageName,
                                                           List<String> testedLocationsVector)
    {
        // search through each path element in java.class.path
        String cp = System.getProperty("java.class.path");
        // Both names come from componentName; for example "comp" gives "comp.jar" and "comp.ctf".
        // The jar name marks a classpath segment as the component jar, and the ctf name is what
        // each probe looks for.
        String jarFileName = componentName + ".jar";
        String ctfFileName = componentName + ".ctf";

        // the packageName is java-style (with '.' chars); convert it to a
        // relative directory path.
        String fileStylePackageName = packageName.replace('.', File.separatorChar);
        // result stays null unless a probe finds the ctf. Each success breaks out of the loop, so
        // the first hit in classpath order wins.
        String result = null;
        // cpbase marks the start of the current segment and cpseg the next separator; each pass
        // moves cpbase past that separator. With separator ':' and cp "a:b", the first pass reads
        // "a" with cpseg 1, and the second reads "b" with cpseg -1, then stops at the check below.
        for (int cpbase = 0, cpseg; cpbase < cp.length(); cpbase = cpseg + 1) {
            cpseg = cp.indexOf(File.pathSeparator, cpbase);
            // An empty segment, as in "a::b" or after a leading separator, is skipped. The
            // continue still runs the update step, moving cpbase one past this separator.
            if (cpseg == cpbase) {
                continue;
            }
            // A negative cpseg means this is the last segment, so the path runs to the end of the
            // string.
            String path = (cpseg < 0) ?
                cp.substring(cpbase) :
                cp.substring(cpbase, cpseg);
            // A segment counts as the component jar only when it ends with the jar name. For
            // "/opt/lib/comp.jar" the index is 9, and 9 + 8 equals the length 17, which leaves
            // dir_name as "/opt/lib/".
            int jar_name_index = path.lastIndexOf(jarFileName);

            // classpath segment either points at the component jar or a directory.
            // For the jar, the ctf is looked for in the directory containing the
            // jar. For a directory, the ctf is looked for in the directory itself
            // and in the sub-directory named by fileStylePackageName.
            if (jar_name_index >= 0 &&
                jar_name_index + jarFileName.length() == path.length()) {
                // this segment is a jar file -- search in the
                // containing directory
                String dir_name = path.substring(0, jar_name_index);
                // dir_name keeps its trailing separator, for example "/opt/lib/". File joins it
                // with the file name, and the end of the method strips the separator from the
                // result.
                File f = new File(dir_name, jarFileName);
                // The jar must exist before its directory is probed. The ctf path is recorded as
                // tested whether or not the ctf itself exists.
                if (f.exists()) {
                    f = new File(dir_name, ctfFileName);
                    if (null != testedLocationsVector) {
                        testedLocationsVector.add(f.getPath());
                    }
                    if (f.exists()) {
                        result = dir_name;
                        break;
                    }
                }
            } else {
                // For a directory segment, the package subdirectory must exist; package "a.b.c"
                // becomes "a/b/c" on Unix. If it does not exist, neither ctf location is probed or
                // recorded.
                File dir_name = new File(path, fileStylePackageName);
                if (dir_name.exists()) {
                    // search in the java classpath segment first for a ctf with the
                    // component's name
                    File f = new File(path, ctfFileName);
                    if (null != testedLocationsVector) {
                        testedLocationsVector.add(f.getPath());
                    }
                    if (f.exists()) {
                        // Returns the segment as written, for example "/cp/classes".
                        result = path;
                        break;
                    }

                    // search in the subdirectory containing the class
                    f = new File(dir_name, ctfFileName);
                    if (null != testedLocationsVector) {
                        testedLocationsVector.add(f.getPath());
                    }
                    if (f.exists()) {
                        // Returns the package subdirectory, for example "/cp/classes/a/b/c".
                        result = dir_name.getPath();
                        break;
                    }
                }
            }

            // The last segment has been handled, so stop. Without this break, cpseg + 1 would be 0
            // and the loop would start again from the beginning of the classpath.
            if (cpseg < 0) {
                break;
            }
        }

        // One trailing separator is stripped, so the jar case "/opt/lib/" returns "/opt/lib".
        if (null != result && result.charAt(result.length() - 1) == File.separatorChar) {
           result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    // Used to track MWMCR wrappers; NativePtr -> MWMCR
    private static Map<NativePtr, MWMCR> sAllInstances = new HashMap();
    /**
     * sAllInstances, above, maps each native handle to its single wrapper. fUseCount counts
     * acquisitions of that wrapper, starting at 1 for the getCanonical call that created it.
     * dispose terminates the native instance when the count reaches 0.
     */
    private int fUseCount = 1;
    /**
     * Handle-backed wrappers replace this with their native handle in the private constructor.
     */
    private NativePtr fRuntimeHandle = NativePtr.NULL;

    // keep track whether instance has been disposed
    private boolean fInstanceTerminated = false;

    // keep track whether we are currently inside feval
    private boolean fInsideInterpreter = false;

    // construct a wrapper without a native runtime; it is treated as already terminated
    protected MWMCR()
    {
        // A wrapper built this way has no native handle. Marking it terminated makes this class's
        // invoke throw IllegalStateException and its dispose do nothing.
        fInstanceTerminated = true;
    }

    // acquire a wrapper for current active MCR
    public static MWMCR getCurrent()
    {
        // Each call goes through getCanonical, so it either creates the wrapper or raises its use
        // count. Every call therefore needs a matching dispose.
        return getCanonical(getNativeMCR().mclGetActiveMCR());
    }

    // acquire a wrapper for the given native runtime instance pointer
    public static synchronized MWMCR getCanonical(NativePtr ptr) {
        // Synchronized on the class, so lookup and insert are atomic and two threads cannot create
        // two wrappers for one handle. dispose removes entries under the same class lock. A new
        // wrapper starts at count 1 and an existing one gets use(), so three calls for one handle
        // leave the count at 3, and three disposes are then needed. Lookup relies on NativePtr's
        // equals and hashCode.
        MWMCR mcr = sAllInstances.get(ptr);
        if (null == mcr) {
            mcr = new MWMCR(ptr);
            sAllInstances.put(ptr, mcr);
        } else {
            mcr.use();
        }
        return mcr;
    }

    /**
     * Only getCanonical calls this constructor, which keeps the one-wrapper-per-handle map
     * consistent.
     */
    private MWMCR(NativePtr handle)
    {
        fRuntimeHandle = handle;
    }

    /**
     * Returns this. It does not check fInstanceTerminated; once the wrapper is terminated, dispose
     * ignores the count, so extra use calls have no effect.
     */
    public synchronized MWMCR use()
    {
        fUseCount++;
        return this;
    }

    public void dispose() {
        // should_terminate carries the decision out of the instance lock, so the native terminate
        // call runs while holding only the class lock.
        boolean should_terminate = false;

        // Lock on MWMCR.class so that disposal cannot overlap with shutdown().
        synchronized (MWMCR.class) {
            // Lock order is class, then instance, the same order getCanonical uses when it calls
            // use(). invoke takes only the instance lock, and only briefly.
            synchronized (this) {
                // Disposing while this instance is inside feval is refused rather than waited for.
                // The count is left unchanged, so the caller can retry after invoke returns.
                if (fInsideInterpreter) {
                    throw new IllegalStateException("Attempt to terminate " +
                                                    "MCR while executing M code");
                }
                // Once the wrapper is terminated, further disposes do nothing. Otherwise each call
                // lowers the count by one, so a count of 2 needs two disposes. At 0 the wrapper
                // leaves sAllInstances, and a later getCanonical for the same handle builds a
                // fresh wrapper.
                if (!fInstanceTerminated) {
                    if (0 == --fUseCount) {
                        fInstanceTerminated = true;
                        should_terminate = true;
                        sAllInstances.remove(fRuntimeHandle);
                    }
                }
            }
            // This still runs under the class lock, so shutdown, which is synchronized on the
            // class too, cannot terminate the application at the same time.
            if (should_terminate) {
                getNativeMCR().mclTerminateInstance(fRuntimeHandle);
            }
        }
    }

    /**
     * Translate and execute an M function.
     *
     * @param lhs Java output arguments.
     * @param rhs Java input arguments.
     * @param signature signature of the function to execute.
     * @throws MWException corresponding to the M exception if an error occurs.
     */
    public void invoke(final List lhs,
                       final List rhs,
                       final MWFunctionSignature signature)
        throws MWException
    {
        // The terminated check and setting fInsideInterpreter happen together under the instance
        // lock. A concurrent dispose therefore either sees the flag and throws, or has already
        // terminated the instance, in which case this call throws.
        synchronized (this) {
            if (fInstanceTerminated) {
                throw new IllegalStateException("Attempt to evaluate M function on terminated MCR");
            }
            fInsideInterpreter = true;
        }
        try {
            // The call goes through getNativeMCR, so depending on mode and thread it may take the
            // global native lock, pump the event queue, or run on the interpreter thread. Only
            // signature.name is used; lhs.size() sets the number of outputs requested and
            // rhs.size() the number of inputs.
            getNativeMCR().mclFeval(fRuntimeHandle,
                                    signature.name,
                                    lhs.size(),
                                    lhs.listIterator(),
                                    rhs.size(),
                                    rhs.listIterator());
        } finally {
            synchronized (this) {
                // Cleared in finally, so an MWException or runtime error from feval cannot leave
                // the instance permanently refusing dispose.
                fInsideInterpreter = false;
            }
        }
    }

    /**
     * Each command-line string is first run through the EVAL signature, with one input and one
     * output, to turn it into a value. Then the function named by signature is called with those
     * values, and each of its outputs is printed. For args {"3", "x"}, two eval calls fill
     * rhsArgs[0] and rhsArgs[1], and the main call receives a two-element input list.
     */
    public void runMain(MWFunctionSignature signature,
                        String[] args)
    {
        // With no arguments, the shared empty list is used; invoke only reads it through size and
        // listIterator.
        List rhs = Collections.EMPTY_LIST;
        if (args.length > 0) {
            Object[] rhsArgs = new Object[args.length];
            // rhs is a fixed-size view over rhsArgs, so values stored into rhsArgs below show up
            // in rhs.
            rhs = Arrays.asList(rhsArgs);
            for (int i = 0; i < args.length; ++i) {
                try {
                    Object[] outputs = new Object[1];
                    Object[] inputs = new Object[] { args[i] };
                    invoke(Arrays.asList(outputs), Arrays.asList(inputs), EVAL);
                    rhsArgs[i] = outputs[0];
                } catch (MWException e) {
                    System.out.println(e.toString());
                }
            }
        }

        // There is one slot per declared output, and invoke fills these slots.
        final Object[] lhsArgs = new Object[signature.numOutputs];
        try {
            invoke(Arrays.asList(lhsArgs), rhs, signature);
            try {
                for (Object a : lhsArgs) {
                    System.out.println("\nans =\n\n" + a + "\n");
                }
            } finally {
                // Outputs are disposed in finally, so they are released even if printing throws.
                MWArray.disposeArray(lhsArgs);
            }
        } catch (Exception eOuter) {
            // Any Exception, whether from invoke or from printing, is printed rather than
            // rethrown, so neither MWException nor runtime exceptions leave runMain.
            System.out.println("Exception caught: " + eOuter.toString());
        }
    }

    public void waitForFigures()
    {
        // Forwards this instance's handle through the NativeMCR that getNativeMCR selects. Unlike
        // invoke, it neither checks fInstanceTerminated nor sets fInsideInterpreter.
        getNativeMCR().mclWaitForFiguresToDie(fRuntimeHandle);
    }

    /**
     * Adapts a flat argument array into the input list handed to invoke. Without varargin, or when
     * the count differs from numInputs, the array is passed as is. With varargin and exactly
     * numInputs arguments, a single argument becomes a one-element list holding args[0] whole,
     * even if that argument is itself an array. Otherwise the first numInputs-1 arguments go into
     * a SerializableSubList, which CombinedList joins with the last argument. For example,
     * numInputs 3 with args {a, b, c} yields a sublist over a and b, plus c.
     */
    public static List getRhsCompat(Object[] args, MWFunctionSignature signature)
    {
        if (!signature.hasVarargin || signature.numInputs != args.length) {
            return Arrays.asList(args);
        }

        // With varargin and exactly numInputs arguments, the last argument is
        // passed on separately from the leading ones; a single argument is
        // passed as is.
        else if (1 == signature.numInputs) {
            return Arrays.asList(args[0]);
        }

        final List allArgs = Arrays.asList(args);

        return
            new CombinedList(new SerializableSubList(allArgs, 0, signature.numInputs-1),
                             args[signature.numInputs-1]);
    }

    /**
     * Reads the system property named by the class's package plus ".MCRRemoteURL". If it is unset,
     * this returns null and newInstance goes on to build a local instance. A leading "rmi:" is
     * stripped, so "rmi:X" is passed on as "X". An MWException from building the remote wrapper
     * also yields null.
     */
    public static MWMCR newRemoteInstance(final Class aClass) {
        String remotingString =
            System.getProperty(aClass.getPackage().getName() + ".MCRRemoteURL");

        if (null == remotingString) {
            return null;
        } else if ("rmi:".equals(remotingString.substring(0,4))) {
            remotingString = remotingString.substring(4);
        }

        try {
            return new com.mathworks.toolbox.javabuilder.remoting.debug.
                MCRRemoteClientMWMCR(remotingString);
        } catch (MWException oops) {
            return null;
        }
    }

    /** create and initialize an MCL Component Instance

        @param options the MWComponentOptions used to tailor the construction

        @param aClass the actual class from which we are creating an
        instance. This class is used to locate the class path.

        @param comp_name name of the component

        @param packageName passed on to the native component initialization

        @param version an array of the major, minor, and revision
        component of the version string. It must match the version
        numbers of the running MCR.

        @exception MWException if an MCL Component instance could not be
        created.

        @return the MWMCR wrapping the MCL Component instance created
    */
    public static MWMCR newInstance(MWComponentOptions options,
                                    Class aClass,
                                    String comp_name,
                                    String packageName,
                                    int[] version)
        throws MWException {
        // see if there is an IoC method of execution context creation
        final MWMCR ec = options.getExecutionContext();
        // An execution context set on the options, see apply, is returned directly and then
        // cleared. It is used by one newInstance call, and the next call with the same options
        // builds a new instance. No mode or version check runs on this path, and the wrapper's use
        // count is not raised.
        if (ec != null) {
            options.setExecutionContext(null);
            return ec;
        }

        // Components can only be loaded in standalone mode.
        if (!mclIsStandaloneMode()) {
            throw new MWException(
                "Component created using MATLAB Java Package cannot be loaded in MATLAB");
        }

        // The arrays must have the same length and equal entries in the same order.
        if (!java.util.Arrays.equals(version, MWMCRVersion.getMCRVersionNums())) {
            throw new MWException("This component was created using"
                                  + " a version of MATLAB Java "
                                  + "Package that is not compatible "
                                  + "with the version of MCR that it"
                                  + " is running against");
        }

        // A remote instance, when the package's remote property is set, takes precedence over
        // extraction and over creating a local native instance.
        MWMCR remotingEC = newRemoteInstance(aClass);
        if (null != remotingEC) {
            return remotingEC;
        }

        // Resolve location where we extract the ctf, then open the input
        // stream from our MWCtfSource.
        boolean should_extract = false;
        // should_extract is true only for EXTRACT_TO_CACHE, where extract_loc stays null. The
        // component-directory cases and explicit locations pass a path with false.
        String extract_loc = null;
        MWCtfExtractLocation loc = options.getExtractLocation();
        if (loc == MWCtfExtractLocation.EXTRACT_TO_CACHE) {
            should_extract = true;
        } else if (loc == MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR) {
            // figure out the destination for the ctf by computing a good default
            // location
            String class_name = aClass.getName().replace('.', '/') + ".class";
            // The class's own .class resource shows where it was loaded from; for class a.b.C the
            // resource name is "a/b/C.class".
            java.net.URL class_loc = aClass.getClassLoader().getResource(class_name);
            if (null != class_loc && class_loc.getProtocol().equals("file")) {
                // Case 1: the class was loaded from a file: URL
                File f = new File(class_loc.getFile());
                // In the file: case the extract directory is comp_name + "_mcr" next to the class
                // file. A class at /p/a/b/C.class with comp_name "comp" gives /p/a/b/comp_mcr.
                f = new File(f.getParent());
                f = new File(f, comp_name + "_mcr");
                extract_loc = f.getPath();
            } else if (null != class_loc
                       && class_loc.getProtocol().equals("jar")
                       && "file:".equals(class_loc.getFile().substring(0,5))
                       ) {
                // Case 2 URL starts with
                // jar:file:/tmp/mathworks/bundle.app/bundle_ctf.jar!/class/file.class

                // find the last '!'. The text between "file:" and this is the path
                // of the jar; its parent directory is used for the extract location.
                File f = new File(class_loc.getFile().substring(5));
                // For a URL whose getFile() is "file:/d/bundle.jar!/a/b/C.class", dropping "file:"
                // and cutting at the last '!' leaves /d/bundle.jar. Its parent /d then gets
                // comp_mcr, giving /d/comp_mcr. Without a '!', the whole path is used as is.
                int bang_index = f.getPath().lastIndexOf('!');
                if (0 <= bang_index) {
                    f = new File(f.getPath().substring(0, bang_index));
                }

                f = new File(f.getParent());
                f = new File(f, comp_name + "_mcr");
                extract_loc = f.getPath();
            } else {
                // Case 3 the class location can't be mapped to the
                // file system, so search java.class.path for the ctf.
                Vector testedLocationsVector = new Vector();
                // The tested paths are kept only to build the error message, each preceded by a
                // space, for example " /x/comp.ctf /y/comp.ctf".
                extract_loc =
                    findComponentParentDirOnClassPath(comp_name,
                                                      aClass.getPackage().getName(),
                                                      testedLocationsVector);
                if (null == extract_loc) {
                    StringBuilder allLocations = new StringBuilder();
                    for (String s : (Vector<String>) testedLocationsVector) {
                        allLocations.append(" ");
                        allLocations.append(s);
                    }

                    throw new MWException(
                        "CTF extract location specified as " +
                        "'MWCtfExtractLocation.EXTRACT_TO_COMPONENT_DIR' via " +
                        "MWComponentOptions, but the component directory could not " +
                        "be found (looked for CTF in the following locations: " +
                        allLocations + ")");
                }
            }
        } else {
            // Any other location object supplies its own path.
            extract_loc = loc.getExtractLocation();
        }

        // -1 means unknown length. The native call receives it when the source returns no stream.
        int available = -1;
        final MWCtfSource inSource = options.getCtfSource();
        InputStream in = null;

        // A null source is rejected. A source that opens to a null stream is allowed and leaves in
        // null and available at -1.
        if (null == inSource) {
            throw new MWException("No source for CTF data specified " +
                                  "(use MWCtfSource.NONE to specify " +
                                  "'do not extract')");
        } else {
            try {
                in = inSource.open(comp_name);
            } catch (IOException ioErr) {
                throw new MWException("Could not open the MWCtfSource: " +
                                      ioErr.getMessage());
            }

            if (null != in) {
                try {
                    // The stream's available() count at this point is what the native initializer
                    // receives as ctf_src_len.
                    available = in.available();
                } catch (IOException ioErr) {
                    throw new MWException("Could not determine size of CTF from stream: " +
                                          ioErr.getMessage());
                }
            }
        }

        // The stream is not closed in this method; it is handed to the native initializer. The
        // resulting handle goes through getCanonical, so a handle that is already wrapped returns
        // that wrapper with its count raised. The print and error streams from the options are
        // passed as Callables.
        return
            MWMCR.getCanonical(getNativeMCR().
                               mclInitializeComponentInstance(should_extract,
                                                           comp_name,
                                                           packageName,
                                                           extract_loc,
                                                           in, available,
                                                           options.getPrintStream(),
                                                           options.getErrorStream()));
    }

    /**
     * Never returns normally. It turns any reflection failure into an AssertionError that carries
     * the exception text and the full stack trace.
     */
    private static void nativeIsMatlabThreadAssertHelper(Throwable t) {
        StringWriter endInformation = new StringWriter();
        t.printStackTrace(new PrintWriter(endInformation));
        throw new AssertionError(
            "Could not invoke com.mathworks.jmi.NativeMatlab.nativeIsMatlabThread: " +
            t.toString() + " Stack Trace: \n" + endInformation.toString());
    }

    /**
     * Looks up NativeMatlab.nativeIsMatlabThread by reflection on every call and unboxes its
     * Boolean result. Each reflection failure goes to the helper, which always throws, so the
     * trailing return false is never reached, but the compiler requires it.
     */
    private static boolean nativeIsMatlabThread() {
        try {
            final Class<?> nativeMatlabClass =
                Class.forName("com.mathworks.jmi.NativeMatlab");
            Method isMatlabMethod = nativeMatlabClass.getMethod("nativeIsMatlabThread");
            Boolean val = (Boolean) isMatlabMethod.invoke(null);
            return val.booleanValue();
        } catch (ClassNotFoundException e) {
            nativeIsMatlabThreadAssertHelper(e);
        } catch (NoSuchMethodException e) {
            nativeIsMatlabThreadAssertHelper(e);
        } catch (InvocationTargetException e) {
            nativeIsMatlabThreadAssertHelper(e);
        } catch (IllegalAccessException e) {
            nativeIsMatlabThreadAssertHelper(e);
        }
        return false;
    }

    /**
     * Hands the Runnable to the interpreter's static whenMatlabIdle method by reflection.
     * Reflection failures propagate as checked exceptions. The caller,
     * sDelegateToMatlabThreadNativeMCR, then waits on the FutureTask itself.
     */
    private static void whenMatlabIdle(final Runnable oneShot)
        throws ClassNotFoundException,
               NoSuchMethodException,
               IllegalAccessException,
               InvocationTargetException
    {
        Class.forName("com.mathworks.jmi.Matlab").
            getMethod("whenMatlabIdle", new Class<?>[] { Runnable.class } ).
            invoke(null, oneShot);
    }

    /** acquire the active native MCR interface. Use this method when you are going
        to call any of the NativeMCR methods.

        @returns the current native MCR to call into
    */
    public static NativeMCR getNativeMCR() {
        // The native display check runs at most once per JVM and only when not headless. It is
        // skipped entirely if setHeadless(true), or a -nodisplay or -noawt argument on Linux, set
        // isHeadless before the first call.
        if (!isHeadless && !calledNativeCheckDisplay) {
            MWMCR.nativeCheckDisplay();
            calledNativeCheckDisplay = true;
        }
        // Inside the full interpreter, event-thread calls go to a proxy that pumps events while
        // the interpreter thread does the work. Calls already on the interpreter thread go
        // straight to native code. Any other thread delegates to the interpreter thread and blocks
        // until the result arrives.
        if (!mclIsStandaloneMode()) {
            try {
                if (!isHeadless && SwingUtilities.isEventDispatchThread()) {
                    return sDelegateToMatlabThreadWhilePumpingEventsNativeMCR;
                }
            } catch (InternalError err) {
                // ignored; fall through to the MATLAB thread check
            } catch (NoClassDefFoundError err) {
                // nothing to do.
            }
            if (nativeIsMatlabThread()) {
                return sDefaultNativeMCR;
            } else {
                return sDelegateToMatlabThreadNativeMCR;
            }
        } else {
            // In standalone mode, the event thread gets a proxy that pumps the event queue through
            // MCRThreadUtilities while the call runs under the native lock.
            try {
                if (!isHeadless && SwingUtilities.isEventDispatchThread()) {
                    return sRunWhilePumpingEventsNativeMCR;
                }
            } catch (InternalError err) {
                // ignored; fall back to the mutex-locked implementation
            } catch (NoClassDefFoundError err) {
                // nothing to do.
            }
        }
        // Reached in standalone mode off the event thread, when headless, or when the event-thread
        // check threw InternalError or NoClassDefFoundError.
        return sRunWithMCRMutexLocked;
    }

    /** determine whether or not the current thread is a MATLAB
        thread. In standalone mode, this is decided by the thread name.

        @return true if the current thread is a MATLAB thread
    */
    public static boolean isMatlabThread() {
        // In standalone mode this is a name test: a thread counts only if its name contains both
        // "MATLAB" and "Runtime", in any order. "MATLAB Runtime worker" qualifies, but "Runtime"
        // alone does not. Otherwise the reflective native check decides.
        if (mclIsStandaloneMode()) {
            String name = Thread.currentThread().getName();
            if (name.contains("MATLAB") && name.contains("Runtime")) {
                return true;
            }
        } else {
            return nativeIsMatlabThread();
        }
        return false;
    }

    // proxies that route NativeMCR calls through a lock, the event queue or
    // the MATLAB thread before reaching sDefaultNativeMCR
    private static final NativeMCR sRunWithMCRMutexLocked =
        (NativeMCR) java.lang.reflect.Proxy.
        newProxyInstance(MWMCR.class.getClassLoader(),
                         new Class[] { NativeMCR.class },
                         new java.lang.reflect.InvocationHandler() {
                             // Every NativeMCR method called on this proxy runs on the caller's
                             // thread between lock() and unlock(). The reflective wrapper is
                             // peeled off, so callers see the original exception, for example an
                             // MWException from mclFeval.
                             public Object invoke(Object proxy,
                                                  Method method,
                                                  Object[] args)
                                 throws Throwable {
                                 MWMCR.lock();
                                 try {
                                     // sDefaultNativeMCR is declared further down. It is read here
                                     // only when a call is made, and by then class initialization
                                     // has assigned it.
                                     return method.invoke(sDefaultNativeMCR, args);
                                 } catch (java.lang.reflect.InvocationTargetException e) {
                                     throw e.getTargetException();
                                 } finally {
                                     MWMCR.unlock();
                                 }
                             }
                         });

    private static final NativeMCR sDelegateToMatlabThreadWhilePumpingEventsNativeMCR =
        (NativeMCR) java.lang.reflect.Proxy.
        newProxyInstance(MWMCR.class.getClassLoader(),
                         new Class[] { NativeMCR.class },
                         new java.lang.reflect.InvocationHandler() {
                             // Used in full-interpreter mode on the event thread. The call is
                             // handed to runWhilePumpingEventQueue as a Callable that goes through
                             // sDelegateToMatlabThreadNativeMCR, so the interpreter thread does
                             // the work. A target that is an Exception is rethrown as itself. An
                             // Error target is rethrown still wrapped in
                             // InvocationTargetException.
                             public Object invoke(Object proxy,
                                                  final Method method,
                                                  final Object[] args)
                                 throws Throwable {
                                 return MCRThreadUtilities.runWhilePumpingEventQueue(
                                     new Callable<Object>() {
                                         public Object call() throws Exception {
                                             try {
                                                 return method.invoke(
                                                     sDelegateToMatlabThreadNativeMCR,
                                                     args);
                                             } catch (java.lang.reflect.InvocationTargetException e) {
                                                 if (e.getTargetException() instanceof Exception) {
                                                     throw (Exception) e.getTargetException();
                                                 } else {
                                                     throw e;
                                                 }
                                             }
                                         }
                                     }
                                     );
                             }
                         });

    private static final NativeMCR sRunWhilePumpingEventsNativeMCR =
        (NativeMCR) java.lang.reflect.Proxy.
        newProxyInstance(MWMCR.class.getClassLoader(),
                         new Class[] { NativeMCR.class },
                         new java.lang.reflect.InvocationHandler() {
                             // The standalone event-thread variant uses the same pumping wrapper,
                             // but its Callable goes through sRunWithMCRMutexLocked, so the native
                             // call is still made under the global lock.
                             public Object invoke(Object proxy,
                                                  final Method method,
                                                  final Object[] args)
                                 throws Throwable {
                                 return MCRThreadUtilities.runWhilePumpingEventQueue(
                                     new Callable<Object>() {
                                         public Object call() throws Exception {
                                             try {
                                                 return method.invoke(
                                                     sRunWithMCRMutexLocked,
                                                     args);
                                             } catch (java.lang.reflect.InvocationTargetException e) {
                                                 if (e.getTargetException() instanceof Exception) {
                                                     throw (Exception) e.getTargetException();
                                                 } else {
                                                     throw e;
                                                 }
                                             }
                                         }
                                     }
                                     );
                             }
                         });

    private static final NativeMCR sDelegateToMatlabThreadNativeMCR =
        (NativeMCR) java.lang.reflect.Proxy.
        newProxyInstance(MWMCR.class.getClassLoader(),
                         new Class[] { NativeMCR.class },
                         new java.lang.reflect.InvocationHandler() {
                             // The native call is wrapped in a FutureTask and queued with
                             // whenMatlabIdle, and the caller blocks in get() until it has run. An
                             // ExecutionException is unwrapped to its cause, so an MWException
                             // thrown on the interpreter thread reaches the caller as itself. If
                             // the waiting thread is interrupted, get throws InterruptedException
                             // to the caller.
                             public Object invoke(Object proxy,
                                                  final Method method,
                                                  final Object[] args) throws Throwable {
                                 FutureTask<Object> t =
                                     new FutureTask<Object>(
                                         new Callable<Object>() {
                                             public Object call() throws Exception {
                                                 try {
                                                     return method.invoke(sDefaultNativeMCR, args);
                                                 } catch (java.lang.reflect.InvocationTargetException e) {
                                                     if (e.getTargetException() instanceof Exception) {
                                                         throw (Exception) e.getTargetException();
                                                     } else {
                                                         throw e;
                                                     }
                                                 }
                                             }
                                         }
                                         );
                                 whenMatlabIdle(t);
                                 try {
                                     return t.get();
                                 } catch (ExecutionException e) {
                                     throw e.getCause();
                                 }
                             }
                         });

    // direct calls into the native methods of this class
    private static final NativeMCR sDefaultNativeMCR =
        new NativeMCR() {
            // Each method of this anonymous NativeMCR forwards to the private native method of the
            // same name. It is the endpoint every proxy reaches. getNativeMCR returns it unwrapped
            // only for calls made on the interpreter thread in full-interpreter mode.
            public boolean mclFeval(NativePtr runtime_instance,
                                    String fcn, int nargout,
                                    ListIterator lhs,
                                    int nargin,
                                    ListIterator rhs)
                throws MWException {
                // An MWException from native code propagates straight through. The proxies that
                // call this reflectively unwrap it back to MWException.
                return MWMCR.mclFeval(runtime_instance, fcn, nargout, lhs, nargin, rhs);
            }

            public NativePtr mclInitializeComponentInstance(boolean should_extract,
                                                            String comp_name,
                                                            String install_dir,
                                                            String parent_cache_dir,
                                                            java.io.InputStream ctf_src,
                                                            int ctf_src_len,
                                                            java.util.concurrent.Callable<java.io.PrintStream> stdoutSource,
                                                            java.util.concurrent.Callable<java.io.PrintStream> stderrSource
                                                            )
                throws MWException
            {
                // Forwards newInstance's arguments unchanged, including a null ctf_src with length
                // -1.
                return MWMCR.mclInitializeComponentInstance(should_extract,
                                                            comp_name,
                                                            install_dir,
                                                            parent_cache_dir,
                                                            ctf_src,
                                                            ctf_src_len,
                                                            stdoutSource,
                                                            stderrSource);
            }

            public void mclSetDefaultPrintHandlers(Callable<PrintStream> stdoutSource,
                                                   Callable<PrintStream> stderrSource)
            {
                MWMCR.mclSetDefaultPrintHandlers(stdoutSource, stderrSource);
            }

            public boolean mclTerminateInstance(NativePtr mclCmpInst) {
                // Outside standalone mode the && short-circuits, so the native terminate never
                // runs and false is returned. dispose has still already removed the wrapper from
                // sAllInstances.
                return MWMCR.mclIsStandaloneMode() && MWMCR.mclTerminateInstance(mclCmpInst);
            }

            public void mclWaitForFiguresToDie(NativePtr mclCmpInst) {
                MWMCR.mclWaitForFiguresToDie(mclCmpInst);
            }

            public void lock() { MWMCR.lock(); }
            public void unlock() { MWMCR.unlock(); }

            public NativePtr mxDuplicateArray(NativePtr a) {
                return MWMCR.mxDuplicateArray(a);
            }

            public boolean mxIsIdentical(NativePtr a, NativePtr b) {
                return MWMCR.mxIsIdentical(a, b);
            }

            public int mxCompareArray(NativePtr a, NativePtr b) {
                return MWMCR.mxCompareArray(a, b);
            }

            public int mxGetHashValue(NativePtr a) {
                return MWMCR.mxGetHashValue(a);
            }

            public String mxArrayToString(NativePtr a) {
                return MWMCR.mxArrayToString(a);
            }

            public boolean mxIsSparse(NativePtr a) {
                return MWMCR.mxIsSparse(a);
            }

            public boolean mxIsComplex(NativePtr a) {
                return MWMCR.mxIsComplex(a);
            }

            public boolean mxIsEmpty(NativePtr a) {
                return MWMCR.mxIsEmpty(a);
            }

            public void mxDestroyArray(NativePtr a) {
                MWMCR.mxDestroyArray(a);
            }
            // This byte-array overload forwards to the matching native overload, kept apart from
            // the handle form.
            public void mxDestroyArray(byte[] a) {
                MWMCR.mxDestroyArray(a);
            }

            public int mxGetClassID(NativePtr a) {
                return MWMCR.mxGetClassID(a);
            }

            public int mxGetNumberOfDimensions(NativePtr a) {
                return MWMCR.mxGetNumberOfDimensions(a);
            }

            public int[] mxGetDimensions(NativePtr a) {
                return MWMCR.mxGetDimensions(a);
            }

            public int mxGetNumberOfElements(NativePtr a) {
                return MWMCR.mxGetNumberOfElements(a);
            }

            public int mxGetNumberOfNonZeros(NativePtr a) {
                return MWMCR.mxGetNumberOfNonZeros(a);
            }

            public int mxGetAllocatedNonZeros(NativePtr a) {
                return MWMCR.mxGetAllocatedNonZeros(a);
            }

            public int mxGetNumberOfFields(NativePtr a) {
                return MWMCR.mxGetNumberOfFields(a);
            }

            public int mxGetFieldNumber(NativePtr a, String key) {
                return MWMCR.mxGetFieldNumber(a, key);
            }

            public String[] mxGetFieldNames(NativePtr a) {
                return MWMCR.mxGetFieldNames(a);
            }

            public NativePtr mxDeserialize(byte[] a) {
                return MWMCR.mxDeserialize(a);
            }
            public NativePtr mclDeserialize(byte[] a, long id) {
                return MWMCR.mclDeserialize(a, id);
            }
            public byte[] mxSerialize(NativePtr a) {
                return MWMCR.mxSerialize(a);
            }
            public byte[] mclSerialize(NativePtr a) {
                return MWMCR.mclSerialize(a);
            }

            public long mclMxRefMvmId(NativePtr a) {
                return MWMCR.mclMxRefMvmId(a);
            }

            public boolean mclMxIsRef(NativePtr a) {
                return MWMCR.mclMxIsRef(a);
            }

            public NativePtr mxCreateSharedCopy(NativePtr a) {
                return MWMCR.mxCreateSharedCopy(a);
            }

            public NativePtr mxCreateEmptyArray(int id) {
                return MWMCR.mxCreateEmptyArray(id);
            }

            public int mxCalcSingleSubscript(NativePtr a, int[] subs) {
                return MWMCR.mxCalcSingleSubscript(a, subs);
            }

            public int mxCalcStructSingleSubscript(NativePtr a, int[] subs) {
                return MWMCR.mxCalcStructSingleSubscript(a, subs);
            }

            public int mxCalcStructSingleSubscript(NativePtr a, String name, int[] subs) {
                return MWMCR.mxCalcStructSingleSubscript(a, name, subs);
            }

            public int mxCalcStructSingleSubscript(NativePtr a, String name, int index) {
                return MWMCR.mxCalcStructSingleSubscript(a, name, index);
            }

            // The generic builder takes real and imaginary parts as Objects. The typed scalar
            // overloads below cover single primitive values.
            public NativePtr mxObject2mxArray(Object real,
                                              Object imag,
                                              int id,
                                              int num_bytes) {
                return MWMCR.mxObject2mxArray(real, imag, id, num_bytes);
            }

            public NativePtr mxScalar2mxArray(double re, double im, int id, int bytes) {
                return MWMCR.mxScalar2mxArray(re, im, id, bytes);
            }

            public NativePtr mxScalar2mxArray(float re, float im, int id, int bytes) {
                return MWMCR.mxScalar2mxArray(re, im, id, bytes);
            }

            public NativePtr mxScalar2mxArray(long re, long im, int id, int bytes) {
                return MWMCR.mxScalar2mxArray(re, im, id, bytes);
            }

            public NativePtr mxScalar2mxArray(int re, int im, int id, int bytes) {
                return MWMCR.mxScalar2mxArray(re, im, id, bytes);
            }

            public NativePtr mxScalar2mxArray(short re, short im, int id, int bytes) {
                return MWMCR.mxScalar2mxArray(re, im, id, bytes);
            }

            public NativePtr mxScalar2mxArray(byte re, byte im, int id, int bytes) {
                return MWMCR.mxScalar2mxArray(re, im, id, bytes);
            }

            // This is the only scalar form without an imaginary part or byte count.
            public NativePtr mxScalar2mxArray(char value, int id) {
                return MWMCR.mxScalar2mxArray(value, id);
            }

            public NativePtr mxScalar2mxArray(boolean re, boolean im, int id, int bytes) {
                return MWMCR.mxScalar2mxArray(re, im, id, bytes);
            }

            public NativePtr mxCreateArray(int[] dimensions, int id, int bytes) {
                return MWMCR.mxCreateArray(dimensions, id, bytes);
            }

            public NativePtr mxCreateNumericArray(int[] dimensions,
                                                  Object real,
                                                  Object imag,
                                                  int id, int bytes) {
                return MWMCR.mxCreateNumericArray(dimensions, real, imag, id, bytes);
            }

            public NativePtr mxCreateStructArray(int[] dimensions, String[] field_names) {
                return MWMCR.mxCreateStructArray(dimensions, field_names);
            }

            public NativePtr mxCreateSparseMatrix(int[] irs, int[] jcs,
                                                  Object pr, Object pi,
                                                  int m, int n, int nzmax,
                                                  int id, int bytes) {
                return MWMCR.mxCreateSparseMatrix(irs, jcs, pr, pi, m, n, nzmax, id, bytes);
            }

            public NativePtr mxCreateSparseMatrix(Object pr, Object pi,
                                                  int id, int bytes){
                return MWMCR.mxCreateSparseMatrix(pr, pi, id, bytes);
            }

            // Each conversion and data getter below forwards copy_data unchanged.
            public Object mxArray2ObjectArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArray2ObjectArray(a, copy_data);
            }

            public Object mxArrayToBooleanArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToBooleanArray(a, copy_data);
            }

            public Object mxArrayToByteArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToByteArray(a, copy_data);
            }

            public Object mxArrayToCharArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToCharArray(a, copy_data);
            }

            public Object mxArrayToDoubleArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToDoubleArray(a, copy_data);
            }

            public Object mxArrayToFloatArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToFloatArray(a, copy_data);
            }

            public Object mxArrayToIntArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToIntArray(a, copy_data);
            }

            public Object mxArrayToLongArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToLongArray(a, copy_data);
            }

            public Object mxArrayToShortArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToShortArray(a, copy_data);
            }

            public Object mxArrayToBooleanObjectArray(final NativePtr a,
                                                      boolean copy_data) {
                return MWMCR.mxArrayToBooleanObjectArray(a, copy_data);
            }

            public Object mxArrayToByteObjectArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToByteObjectArray(a, copy_data);
            }

            public Object mxArrayToCharacterObjectArray(final NativePtr a,
                                                        boolean copy_data) {
                return MWMCR.mxArrayToCharacterObjectArray(a, copy_data);
            }

            public Object mxArrayToDoubleObjectArray(final NativePtr a,
                                                     boolean copy_data) {
                return MWMCR.mxArrayToDoubleObjectArray(a, copy_data);
            }

            public Object mxArrayToFloatObjectArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToFloatObjectArray(a, copy_data);
            }

            public Object mxArrayToIntegerObjectArray(final NativePtr a,
                                                      boolean copy_data) {
                return MWMCR.mxArrayToIntegerObjectArray(a, copy_data);
            }

            public Object mxArrayToLongObjectArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToLongObjectArray(a, copy_data);
            }

            public Object mxArrayToShortObjectArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToShortObjectArray(a, copy_data);
            }

            public Object mxArrayToStringArray(final NativePtr a, boolean copy_data) {
                return MWMCR.mxArrayToStringArray(a, copy_data);
            }

            public Object mxGetData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetData(a, copy_data);
            }

            public Object mxGetBooleanData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetBooleanData(a, copy_data);
            }

            public Object mxGetByteData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetByteData(a, copy_data);
            }

            public Object mxGetDoubleData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetDoubleData(a, copy_data);
            }

            public Object mxGetFloatData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetFloatData(a, copy_data);
            }

            public Object mxGetIntData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetIntData(a, copy_data);
            }

            public Object mxGetLongData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetLongData(a, copy_data);
            }

            public Object mxGetShortData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetShortData(a, copy_data);
            }

            public Object mxGetCharData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetCharData(a, copy_data);
            }

            public Object mxGetStringData(final NativePtr a, boolean copy_data) {
                return MWMCR.mxGetStringData(a, copy_data);
            }

            public void mxSetData(final NativePtr a, Object data, boolean copy_data) {
                MWMCR.mxSetData(a, data, copy_data);
            }

            public int[] mxGetIndexArray(final NativePtr a, int index) {
                return MWMCR.mxGetIndexArray(a, index);
            }

            // The setters forward index and value unchanged. The value's static type picks the
            // native overload, just as in the declarations above.
            public void mxSetAt(final NativePtr a, int index, Object value, boolean copy_data) {
                MWMCR.mxSetAt(a, index, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int index, double value, boolean copy_data) {
                MWMCR.mxSetAt(a, index, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int index, float value, boolean copy_data) {
                MWMCR.mxSetAt(a, index, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int index, long value, boolean copy_data) {
                MWMCR.mxSetAt(a, index, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int index, int value, boolean copy_data) {
                MWMCR.mxSetAt(a, index, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int index, short value, boolean copy_data) {
                MWMCR.mxSetAt(a, index, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int index, byte value, boolean copy_data) {
                MWMCR.mxSetAt(a, index, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int index, char value) {
                MWMCR.mxSetAt(a, index, value);
            }

            public void mxSetAt(final NativePtr a, int index, boolean value) {
                MWMCR.mxSetAt(a, index, value);
            }

            public void mxSetAt(final NativePtr a, int[] indices, Object value, boolean copy_data) {
                MWMCR.mxSetAt(a, indices, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int[] indices, double value, boolean copy_data) {
                MWMCR.mxSetAt(a, indices, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int[] indices, float value, boolean copy_data) {
                MWMCR.mxSetAt(a, indices, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int[] indices, long value, boolean copy_data) {
                MWMCR.mxSetAt(a, indices, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int[] indices, int value, boolean copy_data) {
                MWMCR.mxSetAt(a, indices, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int[] indices, short value, boolean copy_data) {
                MWMCR.mxSetAt(a, indices, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int[] indices, byte value, boolean copy_data) {
                MWMCR.mxSetAt(a, indices, value, copy_data);
            }

            public void mxSetAt(final NativePtr a, int[] indices, char value) {
                MWMCR.mxSetAt(a, indices, value);
            }

            public void mxSetAt(final NativePtr a, int[] indices, boolean value) {
                MWMCR.mxSetAt(a, indices, value);
            }

            public void mxSetCell(final NativePtr a, int index, Object value) {
                MWMCR.mxSetCell(a, index, value);
            }

            // The getters forward unchanged as well. Each returns the native result as the
            // matching Java primitive or Object.
            public Object mxGetObjectAt(final NativePtr a, int index, boolean copy_data){
                return MWMCR.mxGetObjectAt(a, index, copy_data);
            }

            public double mxGetDoubleAt(final NativePtr a, int index, boolean copy_data) {
                return MWMCR.mxGetDoubleAt(a, index, copy_data);
            }

            public float mxGetFloatAt(final NativePtr a, int index, boolean copy_data) {
                return MWMCR.mxGetFloatAt(a, index, copy_data);
            }

            public long mxGetLongAt(final NativePtr a, int index, boolean copy_data) {
                return MWMCR.mxGetLongAt(a, index, copy_data);
            }

            public int mxGetIntAt(final NativePtr a, int index, boolean copy_data) {
                return MWMCR.mxGetIntAt(a, index, copy_data);
            }

            public short mxGetShortAt(final NativePtr a, int index, boolean copy_data) {
                return MWMCR.mxGetShortAt(a, index, copy_data);
            }

            public byte mxGetByteAt(final NativePtr a, int index, boolean copy_data) {
                return MWMCR.mxGetByteAt(a, index, copy_data);
            }

            public char mxGetCharAt(final NativePtr a, int index) {
                return MWMCR.mxGetCharAt(a, index);
            }

            public boolean mxGetBooleanAt(final NativePtr a, int index) {
                return MWMCR.mxGetBooleanAt(a, index);
            }

            public Object mxGetObjectAt(final NativePtr a, int[] indices, boolean copy_data){
                return MWMCR.mxGetObjectAt(a, indices, copy_data);
            }

            public double mxGetDoubleAt(final NativePtr a, int[] indices, boolean copy_data) {
                return MWMCR.mxGetDoubleAt(a, indices, copy_data);
            }

            public float mxGetFloatAt(final NativePtr a, int[] indices, boolean copy_data) {
                return MWMCR.mxGetFloatAt(a, indices, copy_data);
            }

            public long mxGetLongAt(final NativePtr a, int[] indices, boolean copy_data) {
                return MWMCR.mxGetLongAt(a, indices, copy_data);
            }

            public int mxGetIntAt(final NativePtr a, int[] indices, boolean copy_data) {
                return MWMCR.mxGetIntAt(a, indices, copy_data);
            }

            public short mxGetShortAt(final NativePtr a, int[] indices, boolean copy_data) {
                return MWMCR.mxGetShortAt(a, indices, copy_data);
            }

            public byte mxGetByteAt(final NativePtr a, int[] indices, boolean copy_data) {
                return MWMCR.mxGetByteAt(a, indices, copy_data);
            }

            public char mxGetCharAt(final NativePtr a, int[] indices) {
                return MWMCR.mxGetCharAt(a, indices);
            }

            public boolean mxGetBooleanAt(final NativePtr a, int[] indices) {
                return MWMCR.mxGetBooleanAt(a, indices);
            }

            public Object mxGetCell(final NativePtr a, int index) {
                return MWMCR.mxGetCell(a, index);
            }

            // The class-ID getters forward one to one, and each value comes from the native
            // library at call time.
            public int mxGetUnknownClassID() { return MWMCR.mxGetUnknownClassID();}
            public int mxGetCellClassID() { return MWMCR.mxGetCellClassID();}
            public int mxGetStructClassID() { return MWMCR.mxGetStructClassID();}
            public int mxGetLogicalClassID() { return MWMCR.mxGetLogicalClassID();}
            public int mxGetCharClassID() { return MWMCR.mxGetCharClassID();}
            public int mxGetDoubleClassID() { return MWMCR.mxGetDoubleClassID();}
            public int mxGetSingleClassID() { return MWMCR.mxGetSingleClassID();}
            public int mxGetInt8ClassID() { return MWMCR.mxGetInt8ClassID();}
            public int mxGetUint8ClassID() { return MWMCR.mxGetUint8ClassID();}
            public int mxGetInt16ClassID() { return MWMCR.mxGetInt16ClassID();}
            public int mxGetUint16ClassID() { return MWMCR.mxGetUint16ClassID();}
            public int mxGetInt32ClassID() { return MWMCR.mxGetInt32ClassID();}
            public int mxGetUint32ClassID() { return MWMCR.mxGetUint32ClassID();}
            public int mxGetInt64ClassID() { return MWMCR.mxGetInt64ClassID();}
            public int mxGetUint64ClassID() { return MWMCR.mxGetUint64ClassID();}
            public int mxGetFunctionClassID() { return MWMCR.mxGetFunctionClassID();}
            public int mxGetOpaqueClassID() { return MWMCR.mxGetOpaqueClassID();}
            public int mxGetObjectClassID() { return MWMCR.mxGetObjectClassID();}

            public int mxGetRealID() {return MWMCR.mxGetRealID();}
            public int mxGetComplexID(){return MWMCR.mxGetComplexID();}

            // Numeric constants and tests on doubles are answered natively through these forwards.
            public double mxGetEps() { return MWMCR.mxGetEps(); }
            public double mxGetInf() { return MWMCR.mxGetInf(); }
            public double mxGetNaN() { return MWMCR.mxGetNaN(); }
            public boolean mxIsFinite(double value) { return MWMCR.mxIsFinite(value); }
            public boolean mxIsInf(double value) { return MWMCR.mxIsInf(value); }
            public boolean mxIsNaN(double value) { return MWMCR.mxIsNaN(value); }
            public int mxGetElementSize(int classID) { return MWMCR.mxGetElementSize(classID); }

            /* Accessor for internal implementation structure */
            public NativePtr mclGetActiveMCR() { return MWMCR.mclGetActiveMCR(); }
            // These status queries reach the native methods that shutdown and the static
            // initializer also call directly.
            public boolean mclIsMCRInitialized() { return MWMCR.mclIsMCRInitialized(); }
            public boolean mclIsJVMEnabled() { return MWMCR.mclIsJVMEnabled(); }
            public boolean mclIsNoDisplaySet() { return MWMCR.mclIsNoDisplaySet(); }
            public String mclGetLogFileName() { return MWMCR.mclGetLogFileName(); }

            public void nativeCheckDisplay() { MWMCR.nativeCheckDisplay(); }
            // Scans the arguments before initializing. On Linux, a -nodisplay or -noawt argument
            // sets isHeadless, which later stops getNativeMCR's display check and event-thread
            // proxies. On any platform, -outproc sets isOutProcess. Each scan stops at its first
            // match, and this method only ever sets the flags to true.
            public boolean mclInitializeApplication(String[] args) {
                if (PlatformInfo.isLinux()) {
                    for (String thisArg : args) {
                        if (thisArg.equals("-nodisplay") || thisArg.equals("-noawt")) {
                            MWMCR.isHeadless = true;
                            break;
                        }
                    }
                }
                for (String thisArg : args) {
                    if (thisArg.equals("-outproc")) {
                        MWMCR.isOutProcess = true;
                        break;
                    }
                }
                // The arguments reach the native initializer unchanged, including the flags just
                // scanned.
                return MWMCR.mclInitializeApplication(args);
            }
        };

    // Load the native libraries and register the canonical path macros.
    static {
        // On Windows, a bootstrap library from the module directory is loaded by absolute path
        // first. System.mapLibraryName supplies the platform file name.
        if (PlatformInfo.isWindows()) {
            final String win_bootstrapdll_name =
                System.mapLibraryName("BuilderJABootstrap");
            System.load(new File(MCRConfiguration.getModuleDir(),
                                 win_bootstrapdll_name).toString());
        }

        // Binds this class's native methods. Static field initializers above run first in textual
        // order, but building the proxies and sDefaultNativeMCR calls no native code, so they are
        // safe to run before this.
        DynamicLibraryUtils.loadLibraryAndBindNativeMethods(
            new File(MCRConfiguration.getModuleDir(),
                     System.mapLibraryName("nativemcl")),
            MWMCR.class);

        // Each macro maps a token to a directory from MCRConfiguration. $MODULEDIR and
        // $RUNTIMELIBDIR both map to the module directory.
        mclAddCanonicalPathMacro("$MODULEDIR", MCRConfiguration.getModuleDir().toString());
        mclAddCanonicalPathMacro("$RUNTIMELIBDIR", MCRConfiguration.getModuleDir().toString());
        mclAddCanonicalPathMacro("$MCRROOT", MCRConfiguration.getMCRRoot().toString());
        mclAddCanonicalPathMacro("$TOOLBOXMATLABDIR",
                                  MCRConfiguration.getToolboxMATLABDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXDEPLOYDIR",
                                  MCRConfiguration.getToolboxDeployDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXPREFIX",
                                  MCRConfiguration.getToolboxPrefix().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDCONTROLLIBGENERALDIR",
                                  MCRConfiguration.getToolboxSharedControllibGeneralDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDCONTROLLIBGraphicsDIR",
                                  MCRConfiguration.getToolboxSharedControllibGraphicsDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDINSTRUMENTDIR",
                                  MCRConfiguration.getToolboxSharedInstrumentDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDASYNCIOLIBDIR",
                                  MCRConfiguration.getToolboxSharedAsynciolibDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDTESTMEASLIBGENERALDIR",
                                  MCRConfiguration.getToolboxSharedTestmeaslibGeneralDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDTESTMEASLIBGraphicsDIR",
                                  MCRConfiguration.getToolboxSharedTestmeaslibGraphicsDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDMULTIMEDIADIR",
                                  MCRConfiguration.getToolboxSharedMultimediaDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDCODERDIR",
                                  MCRConfiguration.getToolboxSharedCoderDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDNETWORKLIBDIR",
                                  MCRConfiguration.getToolboxSharedNetworklibDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDHADOOPSERIALIZERDIR",
                                  MCRConfiguration.getToolboxSharedHadoopserializerDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDAPPDESDIR",
                                  MCRConfiguration.getToolboxSharedAppdesDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDSPREADSHEETDIR",
                                  MCRConfiguration.getToolboxSharedSpreadsheetDir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDIODIR",
                                  MCRConfiguration.getToolboxSharedIODir().toString());
        mclAddCanonicalPathMacro("$TOOLBOXSHAREDIMAGEIODIR",
                                  MCRConfiguration.getToolboxSharedImageioDir().toString());

        // Only a standalone process whose runtime is not yet initialized sets the property,
        // registers the hook and installs print handlers. Loading the class inside the full
        // interpreter, or after initialization, skips all three.
        if (mclIsStandaloneMode() && !mclIsMCRInitialized()) {

            // The property is set for the whole JVM, not just for this component.
            System.setProperty("mathworks.jgoodies.enable", "false");

            // register shutdown hook for termination of deployment context
            Runtime.getRuntime().addShutdownHook(
                new Thread() {
                    // At JVM exit the hook calls shutdown, which runs the queued tasks, terminates
                    // an initialized application and resets print handlers. It takes the class
                    // lock, so it waits for any dispose in progress.
                    public void run() {
                        MWMCR.shutdown();
                    }
                }
            );

            // The default output and error sources from MWApplication become the print handlers
            // that shutdown later resets.
            mclSetDefaultPrintHandlers(MWApplication.getDefaultOutputStream(),
                                       MWApplication.getDefaultErrorStream());
        }
    }

    // when applied to a MWComponentOptions objects, the MWMCR is
    // used as the execution context.
    public void apply(final MWComponentOptions options)
    {
        // Stores this wrapper on the options. The next newInstance with those options returns it
        // and clears it without calling use(), so the use count is unchanged.
        options.setExecutionContext(this);
    }
}
