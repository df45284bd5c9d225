/*
 * Returns an untyped IBinder for a GMS IObjectWrapper and an int, rather than the package's own
 * WrappedObject.
 */
package ads.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface IViewBinderProvider extends IInterface {
    IBinder getViewBinder(IObjectWrapper wrapped, int i) throws RemoteException;
}
