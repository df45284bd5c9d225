/*
 * Base for local INativeCustomTemplateAd implementations. Its asInterface converts an IBinder into
 * that interface, preferring an in-process object and falling back to NativeCustomTemplateAdProxy.
 */
package ads.internal;

import android.os.IBinder;
import android.os.IInterface;

public abstract class NativeCustomTemplateAdStub extends BaseBinderStub implements INativeCustomTemplateAd {
    protected NativeCustomTemplateAdStub() {
        super(null);
    }

    public static INativeCustomTemplateAd asInterface(IBinder iBinder) {
        // A null binder gives null, so callers must check the result before use.
        if (iBinder == null) {
            return null;
        }
        // The descriptor must match the one the implementation registered, or a local object is
        // missed and wrapped in a proxy instead.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.INativeCustomTemplateAd");
        if (queryLocalInterface instanceof INativeCustomTemplateAd) {
            return (INativeCustomTemplateAd) queryLocalInterface;
        }
        return new NativeCustomTemplateAdProxy(iBinder);
    }
}
