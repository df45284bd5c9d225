/*
 * Binder interface with one call returning a String, which may fail with RemoteException.
 */
package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAdIdProvider extends IInterface {

    String getAdId() throws RemoteException;

}
