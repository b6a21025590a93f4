package test1d;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * The Test1dRemote is the RMI interface for calling
 * the functions from the compiled MATLAB library.
 * Methods defined on this interface must throw a RemoteException.
 */
public interface Test1dRemote 
    extends Poolable
{
    /**
     * Provides the interface for calling the <code>test1d</code> MATLAB function
     * where there are no output arguments.
     * 
     * @param rhs the input arguments (may be a mixed array of MWArrays and
     * primitive types).
     * 
     * @return Array of output arguments.
     * 
     */
    public Object[] test1d(Object ... rhs) throws RemoteException;

    /**
     * Releases native resources for this proxy.
     */
    void dispose() throws RemoteException;
}
