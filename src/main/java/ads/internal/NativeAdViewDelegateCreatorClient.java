/*
 * RemoteCreator for the native ad view delegate creator. It turns the IBinder it receives into an
 * INativeAdViewDelegateCreator, using the in-process object when one exists and a binder proxy
 * otherwise.
 */
package ads.internal;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.dynamic.RemoteCreator;

public final class NativeAdViewDelegateCreatorClient extends RemoteCreator {
    public NativeAdViewDelegateCreatorClient() {
        super("com.google.android.gms.ads.NativeAdViewDelegateCreatorImpl");
    }

    @Override
    protected final Object getRemoteCreator(IBinder iBinder) {
        // A null binder gives null rather than a proxy around nothing.
        if (iBinder == null) {
            return null;
        }
        // queryLocalInterface yields the local object only when the binder is in this process and
        // registered under this exact descriptor. Otherwise it yields null and the proxy path is
        // taken.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator");
        if (queryLocalInterface instanceof INativeAdViewDelegateCreator) {
            return (INativeAdViewDelegateCreator) queryLocalInterface;
        }
        return new NativeAdViewDelegateCreatorProxy(iBinder);
    }
}
