package test1d;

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
import java.util.List;
import java.util.Set;

/**
 * The Test1d class provides a Java interface to the M-functions
 * from the compiled MATLAB library.
 */
public class Test1d
    extends MWComponentInstance<Test1d>
{
    /**
     * Tracks all instances of this class, allowing them to be disposed
     * when disposeAllInstances() is called.
     */
    private static final Set<Disposable> sInstances = new HashSet<Disposable>();

    /**
     * Definition of this class's constructor function signature.
     */
    private static final MWFunctionSignature sTest1dSignature =
        new MWFunctionSignature(/* max outputs = */0,/* has varargout = */
                                false,/* function name = */"test1d",/* max inputs = */
                                4,/* has varargin = */false);

    /**
     * Constructs a new instance of the Test1d component.
     * 
     * @param mcr
     *            an MCR instance to construct the new component
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction
     */
    private Test1d(MWMCR mcr) throws MWException
    {
        super(mcr);
        // Registration and removal share the Test1d.class lock, so concurrent constructors and
        // disposals never touch sInstances at the same time.
        synchronized(Test1d.class) {
            sInstances.add(this);
        }
    }

    /**
     * Constructs a new instance of the Test1d Java wrapper object.
     * 
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction of the component
     */
    public Test1d() throws MWException
    {   
        // Uses the default options, so the CTF archive is read through the class loader of
        // Test1dMCRFactory and extracted to the cache.
        this(Test1dMCRFactory.newInstance());
    }

    /**
     * Internal utility method to extract MWComponentOptions from the
     * specified CTF archive path.
     */
    private static MWComponentOptions getPathToComponentOptions(String path)
    {
        // The same path serves as both the extraction location and the CTF source.
        return new MWComponentOptions(new MWCtfExtractLocation(path),
                                      new MWCtfDirectorySource(path));
    }

    /**
     * Constructs a new instance of the Test1d component, using the
     * specified path to locate the CTF archive.
     * 
     * @param pathToCTF
     *            the path to the CTF archive, or to the directory that
     *            contains the CTF archive
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction of the component
     */
    public Test1d(String pathToCTF) throws MWException
    {

        this(Test1dMCRFactory.newInstance(getPathToComponentOptions(pathToCTF)));
    }

    /**
     * Constructs a new instance of the Test1d component, using the
     * specified MWComponentOptions object.
     * 
     * @param options
     *            the MWComponentOptions object used to configure the
     *            creation of the new component
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction of the component
     */
    public Test1d(MWComponentOptions options) throws MWException
    {
        this(Test1dMCRFactory.newInstance(options));
    }

    /**
     * Frees native resources associated with this object
     */
    public void dispose()
    {
        // The removal sits in finally so the instance leaves sInstances even if the native
        // disposal throws. Otherwise disposeAllInstances would dispose it again.
        try {
            super.dispose();
        } finally {
            synchronized(Test1d.class) {
                sInstances.remove(this);
            }
        }
    }

    /**
     * Invokes the main method of the MATLAB component.
     */
    public static void main(String[] args)
    {
        try {
            MWMCR mcr = Test1dMCRFactory.newInstance();
            mcr.runMain(sTest1dSignature, args);
            mcr.dispose();
        } catch(Throwable t) {
            // Any failure, including errors, is only printed and never rethrown, so a caller of
            // main cannot see it through an exception.
            t.printStackTrace();
        }
    }

    /**
     * Calls dispose method for each outstanding instance of this class.
     */
    public static void disposeAllInstances()
    {
        // The lock is held for the whole loop. Each dispose() takes the same monitor again, which
        // Java monitors allow because they are reentrant.
        synchronized(Test1d.class) {
            // dispose() removes the instance from sInstances, so iterate over a copy
            for (Disposable i : new ArrayList<Disposable>(sInstances)) {
                i.dispose();
            }
            // This line is reached only when every dispose returns normally. The set is then
            // already empty, since each dispose removed its own entry.
            sInstances.clear();
        }
    }

    /**
     * Provides the interface for calling the <code>test1d</code> MATLAB function
     * where the user passes in an array of MWArray input arguments and an array of MWArray output
     * arguments.
     * 
     * @param lhs Array of MWArray output arguments.
     * @param rhs Array of MWArray input arguments.
     * 
     */
    public void test1d(List lhs, List rhs) throws MWException
    {
        // The lists are passed through unchanged. The signature declares 0 outputs and exactly 4
        // inputs, with no varargin.
        fMCR.invoke(lhs, rhs, sTest1dSignature);
    }

    /**
     * Provides the interface for calling the <code>test1d</code> MATLAB function
     * where the user passes in an array of Objects as input arguments and an array of MWArray output
     * arguments.
     * 
     * @param lhs Array of MWArray output arguments.
     * @param rhs Array of Object input arguments.
     * 
     */
    public void test1d(Object[] lhs, Object[] rhs) throws MWException
    {
        // Arrays.asList gives fixed-size views backed by the arrays, so results set into the
        // output list appear in the caller's lhs array.
        fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sTest1dSignature);
    }

    /**
     * Provides the interface for calling the <code>test1d</code> MATLAB function
     * where there are no output arguments.
     * 
     * @param rhs the input arguments (may be a mixed array of MWArrays and
     * primitive types).
     * 
     * @return Array of MWArray output arguments.
     * 
     */
    public Object[] test1d(Object ... rhs) throws MWException
    {
        // The output array has zero length because the signature allows no outputs, so the
        // returned array is always empty.
        Object[] lhs = new Object[0];
        // getRhsCompat adapts the varargs array to the four-input signature before invoke runs.
        fMCR.invoke(Arrays.asList(lhs),
                    MWMCR.getRhsCompat(rhs, sTest1dSignature),
                    sTest1dSignature);
        return lhs;
    }
}
