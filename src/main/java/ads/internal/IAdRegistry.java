/*
 * String-keyed lookups for whether an adapter exists, for its mediation handle and for its
 * configuration, each possibly remote.
 */
package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdRegistry extends IInterface {
    boolean hasAdapter(String str) throws RemoteException;

    IMediationAdapterHandle getMediationAdapter(String str) throws RemoteException;

    IAdapterConfig getAdapterConfig(String str) throws RemoteException;
}
