package imread;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * The ImreadRemote is the RMI interface for calling
 * the functions from the compiled MATLAB library.
 * Methods defined on this interface must throw a RemoteException.
 */
public interface ImreadRemote 
    extends Poolable
{
    /**
     * Provides the interface for calling the <code>imread</code> MATLAB function
     * with a variable number of input arguments.
     * 
     * @param nargout number of outputs desired.
     * @param rhs the input arguments (may be a mixed array of MWArrays and
     * primitive types).
     * 
     * @return Array of output arguments.
     * 
     */
    public Object[] imread(int nargout, Object ... rhs) throws RemoteException;

    /**
     * Releases native resources for this proxy.
     */
    void dispose() throws RemoteException;
}
