/*
 * Exposes a ContentAdMapper through the ContentAdMapperBinder contract. Each call delegates to the
 * mapper and translates types at the boundary. Incoming WrappedObjects are unwrapped and cast to
 * View or HashMap, outgoing Views are wrapped, and image assets are copied into NativeAdImage
 * values. Null results from the mapper come back as null rather than empty wrappers. Attribution
 * info and the ad object are always null.
 */
package ads.internal;

import android.os.Bundle;
import android.view.View;

import dynamic.ObjectWrappers;
import dynamic.WrappedObject;
import formats.NativeAdAssets;
import mappers.ContentAdMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UnifiedNativeAdWrapper extends ContentAdMapperBinder {
    private final ContentAdMapper mapper;

    public UnifiedNativeAdWrapper(ContentAdMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public final void handleClick(WrappedObject wrapped) {
        // The unwrapped object must be a View, or a ClassCastException is thrown before the mapper
        // is reached. A null unwraps and is passed on as null.
        this.mapper.handleClick((View) ObjectWrappers.unwrap(wrapped));
    }

    @Override
    public final WrappedObject getAdChoicesContent() {
        View view = this.mapper.getAdChoicesContent();
        // A mapper with no AdChoices view yields null, not a wrapper around null.
        return view == null ? null : ObjectWrappers.wrap(view);
    }

    @Override
    public final IAdImage getLogo() {
        NativeAdAssets.ImageAsset logo = this.mapper.getLogo();
        // Copies the logo asset's drawable, uri, scale, width and height into a NativeAdImage. If
        // the mapper has no logo, the result is null.
        return logo != null ? new NativeAdImage(logo.getDrawable(), logo.getUri(), logo.getScale(), logo.getWidth(), logo.getHeight()) : null;
    }

    @Override
    public final void untrackView(WrappedObject wrapped) {
        // The same View cast rule as handleClick applies, so a non-View wrapped object fails here
        // too.
        this.mapper.untrackView((View) ObjectWrappers.unwrap(wrapped));
    }

    @Override
    public final WrappedObject getMediaView() {
        View view = this.mapper.getMediaView();
        // A mapper with no media view yields null, not a wrapper around null.
        return view == null ? null : ObjectWrappers.wrap(view);
    }

    @Override
    public final void trackViews(WrappedObject wrapped, WrappedObject viewMap, WrappedObject secondViewMap) {
        // Both maps are cast to the raw HashMap type, so each wrapped map must be a HashMap or
        // null. Their keys and values are not checked here.
        this.mapper.trackViews((View) ObjectWrappers.unwrap(wrapped), (HashMap) ObjectWrappers.unwrap(viewMap), (HashMap) ObjectWrappers.unwrap(secondViewMap));
    }

    @Override
    public final boolean getOverrideImpressionRecording() {
        return this.mapper.getOverrideImpressionRecording();
    }

    @Override
    public final boolean getOverrideClickHandling() {
        return this.mapper.getOverrideClickHandling();
    }

    @Override
    public final void trackView(WrappedObject wrapped) {
        this.mapper.trackView((View) ObjectWrappers.unwrap(wrapped));
    }

    @Override
    public final String getHeadline() {
        return this.mapper.getHeadline();
    }

    @Override
    public final IAdAttribution getAttributionInfo() {
        // Always null, whatever the mapper holds.
        return null;
    }

    @Override
    public final String getBody() {
        return this.mapper.getBody();
    }

    @Override
    public final IVideoControllerBinder getVideoController() {
        // getVideoController is called twice, once to test for null and once to fetch the
        // delegate. This relies on the mapper returning the same controller both times.
        if (this.mapper.getVideoController() != null) {
            return this.mapper.getVideoController().getDelegate();
        }
        return null;
    }

    @Override
    public final String getCallToAction() {
        return this.mapper.getCallToAction();
    }

    @Override
    public final List getImages() {
        List<NativeAdAssets.ImageAsset> images = this.mapper.getImages();
        // A null list from the mapper stays null, and an empty list becomes a new empty list. For
        // example, two assets give a two-element list of NativeAdImage in the same order.
        if (images == null) {
            return null;
        }
        List arrayList = new ArrayList();
        for (NativeAdAssets.ImageAsset image : images) {
            // Each asset must be non-null, since its getters are called directly.
            arrayList.add(new NativeAdImage(image.getDrawable(), image.getUri(), image.getScale(), image.getWidth(), image.getHeight()));
        }
        return arrayList;
    }

    @Override
    public final WrappedObject getAdObject() {
        // Always null; no ad object is exposed through this wrapper.
        return null;
    }

    @Override
    public final String getAdvertiser() {
        return this.mapper.getAdvertiser();
    }

    @Override
    public final Bundle getExtras() {
        // The mapper's Bundle is returned as is, with no copy made here.
        return this.mapper.getExtras();
    }

    @Override
    public final void recordImpression() {
        // The impression is recorded by the mapper alone, with no bookkeeping in this wrapper.
        this.mapper.recordImpression();
    }
}
