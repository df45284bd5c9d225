/*
 * Client-side proxy for the IAdListener binder interface. onAdFailedToLoad writes its error code
 * into a parcel and sends it over the binder.
 */
package ads.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdListenerStub extends BaseBinderProxy implements IAdListener {
    AdListenerStub(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) throws RemoteException {
        Parcel parcel = newRequestParcel();
        parcel.writeInt(errorCode);
        // Transaction code 2 and the single int written must match what the receiving
        // implementation reads.
        sendRequest(2, parcel);
    }
}
