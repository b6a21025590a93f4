package imread;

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
 * The Imread class provides a Java interface to the M-functions
 * from the compiled MATLAB library.
 */
public class Imread
    extends MWComponentInstance<Imread>
{
    /**
     * Tracks all instances of this class, allowing them to be disposed
     * when disposeAllInstances() is called.
     */
    private static final Set<Disposable> sInstances = new HashSet<Disposable>();

    /**
     * Definition of this class's constructor function signature.
     */
    private static final MWFunctionSignature sImreadSignature =
        new MWFunctionSignature(/* max outputs = */3,/* has varargout = */
                                false,/* function name = */"imread",/* max inputs = */
                                1,/* has varargin = */true);

    /**
     * Constructs a new instance of the Imread component.
     * 
     * @param mcr
     *            an MCR instance to construct the new component
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction
     */
    private Imread(MWMCR mcr) throws MWException
    {
        super(mcr);
        // Registration and removal share the Imread.class lock, so concurrent constructors and
        // disposals never touch sInstances at the same time.
        synchronized(Imread.class) {
            sInstances.add(this);
        }
    }

    /**
     * Constructs a new instance of the Imread Java wrapper object.
     * 
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction of the component
     */
    public Imread() throws MWException
    {   
        // Uses the default options, so the CTF archive is read through the class loader of
        // ImreadMCRFactory and extracted to the cache.
        this(ImreadMCRFactory.newInstance());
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
     * Constructs a new instance of the Imread component, using the
     * specified path to locate the CTF archive.
     * 
     * @param pathToCTF
     *            the path to the CTF archive, or to the directory that
     *            contains the CTF archive
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction of the component
     */
    public Imread(String pathToCTF) throws MWException
    {

        this(ImreadMCRFactory.newInstance(getPathToComponentOptions(pathToCTF)));
    }

    /**
     * Constructs a new instance of the Imread component, using the
     * specified MWComponentOptions object.
     * 
     * @param options
     *            the MWComponentOptions object used to configure the
     *            creation of the new component
     * @exception com.mathworks.toolbox.javabuilder.MWException
     *                if an error occurs during construction of the component
     */
    public Imread(MWComponentOptions options) throws MWException
    {
        this(ImreadMCRFactory.newInstance(options));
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
            synchronized(Imread.class) {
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
            MWMCR mcr = ImreadMCRFactory.newInstance();
            mcr.runMain(sImreadSignature, args);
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
        synchronized(Imread.class) {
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
     * Provides the interface for calling the <code>imread</code> MATLAB function
     * where the user passes in an array of MWArray input arguments and an array of MWArray output
     * arguments.
     * 
     * @param lhs Array of MWArray output arguments.
     * @param rhs Array of MWArray input arguments.
     * 
     */
    public void imread(List lhs, List rhs) throws MWException
    {
        // The lists are passed through unchanged. The signature allows at most 3 outputs and 1
        // declared input, with further inputs accepted as varargin.
        fMCR.invoke(lhs, rhs, sImreadSignature);
    }

    /**
     * Provides the interface for calling the <code>imread</code> MATLAB function
     * where the user passes in an array of Objects as input arguments and an array of MWArray output
     * arguments.
     * 
     * @param lhs Array of MWArray output arguments.
     * @param rhs Array of Object input arguments.
     * 
     */
    public void imread(Object[] lhs, Object[] rhs) throws MWException
    {
        // Arrays.asList gives fixed-size views backed by the arrays, so results set into the
        // output list appear in the caller's lhs array.
        fMCR.invoke(Arrays.asList(lhs), Arrays.asList(rhs), sImreadSignature);
    }

    /**
     * Provides the interface for calling the <code>imread</code> MATLAB function
     * with a variable number of input arguments.
     * 
     * @param nargout number of output arguments.
     * @param rhs the input arguments (may be a mixed array of MWArrays and primitive
     * types).
     * 
     * @return Array of MWArray output arguments.
     * 
     */
    public Object[] imread(int nargout, Object ... rhs) throws MWException
    {
        // The call produces nargout results. For example, nargout = 2 gives a two-slot array
        // filled by invoke. A negative nargout throws NegativeArraySizeException here.
        Object[] lhs = new Object[nargout];
        // getRhsCompat adapts the varargs array to the signature before invoke runs.
        fMCR.invoke(Arrays.asList(lhs),
                    MWMCR.getRhsCompat(rhs, sImreadSignature),
                    sImreadSignature);
        return lhs;
    }
}
