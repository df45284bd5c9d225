/*
 * Binder proxy that ties the given IBinder to the IAdClickListener interface descriptor and adds
 * no calls of its own.
 */
package ads.internal;

import android.os.IBinder;

public final class AdClickListenerStub extends BaseBinderProxy implements IAdClickListener {
    AdClickListenerStub(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdClickListener");
    }
}
