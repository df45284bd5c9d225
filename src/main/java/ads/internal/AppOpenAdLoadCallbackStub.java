/*
 * Binder proxy that ties the given IBinder to the IAppOpenAdLoadCallback descriptor and declares
 * no calls of its own.
 */
package ads.internal;

import android.os.IBinder;

public final class AppOpenAdLoadCallbackStub extends BaseBinderProxy implements IAppOpenAdLoadCallback {
    AppOpenAdLoadCallbackStub(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.appopen.client.IAppOpenAdLoadCallback");
    }
}
