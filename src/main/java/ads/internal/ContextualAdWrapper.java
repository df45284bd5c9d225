package ads.internal;

import android.content.Context;
import android.os.RemoteException;

import dynamic.ObjectWrappers;
import formats.AdHostView;
import formats.CustomTemplateAd;

public final class ContextualAdWrapper implements CustomTemplateAd {
    private final INativeCustomTemplateAd template;

    /**
     * Unwraps getVideoController's result as a Context. If that throws, or gives null, no host
     * view is made and recordClick is not called. Otherwise recordClick receives a wrapped
     * AdHostView.
     */
    public ContextualAdWrapper(INativeCustomTemplateAd nativeCustomTemplateAd) {
        new com.google.android.gms.ads.c_2();
        this.template = nativeCustomTemplateAd;
        Context context = null;
        try {
            context = (Context) ObjectWrappers.unwrap(nativeCustomTemplateAd.getVideoController());
        } catch (NullPointerException | RemoteException e) {
            AdLogger.logError("", e);
        }
        if (context != null) {
            AdHostView hostView = new AdHostView(context);
            try {
                this.template.recordClick(ObjectWrappers.wrap(hostView));
            } catch (RemoteException e2) {
                AdLogger.logError("", e2);
            }
        }
    }

    @Override
    public final String getCustomTemplateId() {
        // Returns null when the remote call fails.
        try {
            return this.template.getCustomTemplateId();
        } catch (RemoteException e) {
            AdLogger.logError("", e);
            return null;
        }
    }

    public final INativeCustomTemplateAd getTemplate() {
        return this.template;
    }
}
