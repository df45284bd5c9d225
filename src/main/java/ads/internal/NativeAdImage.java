/*
 * Immutable image value handed across the native-ad binder layer. It is built from an asset's
 * drawable, uri, scale, width and height, and returns them unchanged. The drawable is wrapped into
 * a WrappedObject on request. UnifiedNativeAdWrapper and its V2 create one for each logo, icon or
 * image asset.
 */
package ads.internal;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import dynamic.ObjectWrappers;
import dynamic.WrappedObject;

public final class NativeAdImage extends NativeAdImageBinder {
    private final Drawable drawable;
    private final double scale;
    private final Uri uri;
    private final int width;
    private final int height;

    /**
     * Values are stored without checks, so a null drawable or uri, or a zero size, is kept as
     * given.
     */
    public NativeAdImage(Drawable drawable, Uri uri, double scale, int width, int height) {
        this.drawable = drawable;
        this.uri = uri;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    @Override
    public final WrappedObject getWrappedDrawable() {
        // Wrapping happens on each call, not once at construction.
        return ObjectWrappers.wrap(this.drawable);
    }

    @Override
    public final double getScale() {
        return this.scale;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }
}
