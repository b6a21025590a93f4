/*
 * Remote, poolable interface exposing the varargs priraTia call and dispose.
 */
package priraTia;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

public interface PriraTiaRemote extends Poolable {
   Object[] priraTia(int nargout, Object... rhs) throws RemoteException;

   void dispose() throws RemoteException;
}
