/*
 * Adapts an INativeCustomTemplateAd to the CustomTemplateAd API. Construction resolves the
 * template's context and offers it a MediaView. After that, getCustomTemplateId delegates to the
 * template and turns remote failures into logged nulls. AdLoaderFactory builds one wrapper per
 * factory and returns that same wrapper on every later call, whatever template is passed then.
 */
package ads.internal;

import android.content.Context;
import android.os.RemoteException;

import dynamic.ObjectWrappers;
import com.google.android.gms.ads.formats.MediaView;
import formats.CustomTemplateAd;

public final class ContextualAdWrapper implements CustomTemplateAd {
    private final INativeCustomTemplateAd template;

    /**
     * Unwraps getWrappedContext's result as a Context. If that throws, or gives null, no host
     * view is made and attachMediaView is not called. Otherwise attachMediaView receives a wrapped
     * MediaView.
     */
    public ContextualAdWrapper(INativeCustomTemplateAd nativeCustomTemplateAd) {
        new com.google.android.gms.ads.VideoController();
        this.template = nativeCustomTemplateAd;
        Context context = null;
        try {
            // Only NullPointerException and RemoteException are caught here, and the cast requires
            // the unwrapped object to be a Context.
            context = (Context) ObjectWrappers.unwrap(nativeCustomTemplateAd.getWrappedContext());
        } catch (NullPointerException | RemoteException e) {
            // After logging, construction goes on with context still null, which skips the media
            // view step below.
            AdLogger.logError("", e);
        }
        if (context != null) {
            MediaView hostView = new MediaView(context);
            try {
                // A RemoteException here is logged and the wrapper is still built, so an instance
                // can exist whose template never received the view.
                this.template.attachMediaView(ObjectWrappers.wrap(hostView));
            } catch (RemoteException e2) {
                AdLogger.logError("", e2);
            }
        }
    }

    @Override
    public final String getCustomTemplateId() {
        try {
            return this.template.getCustomTemplateId();
        } catch (RemoteException e) {
            AdLogger.logError("", e);
            // A remote failure and a template that itself returns null both give null, so callers
            // cannot tell the two apart.
            return null;
        }
    }

    public final INativeCustomTemplateAd getTemplate() {
        // Returns the exact template given to the constructor, for callers that need the
        // binder-side object.
        return this.template;
    }
}
