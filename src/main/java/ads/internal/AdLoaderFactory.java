package ads.internal;

import formats.CustomTemplateAd;

public final class AdLoaderFactory {
    final CustomTemplateAd.LoadListener loadListener;
    /**
     * May be null, in which case createErrorLoader returns null.
     */
    final CustomTemplateAd.FailureListener failureListener;

    /**
     * Memoized wrapper around an {@link INativeCustomTemplateAd}.
     */
    private CustomTemplateAd cachedInitializer;

    public AdLoaderFactory(
            CustomTemplateAd.LoadListener loadListener, CustomTemplateAd.FailureListener failureListener) {
        this.loadListener = loadListener;
        this.failureListener = failureListener;
    }

    /**
     * Returns a {@link ContextualAdWrapper} for the given template. The wrapper is created on the
     * first call and reused afterwards.
     *
     * @param template the {@link INativeCustomTemplateAd} that will be passed into the wrapper.
     * @return a {@link CustomTemplateAd}.
     */
    final synchronized CustomTemplateAd getInitializer(INativeCustomTemplateAd template) {
        // After the first call the argument is ignored. A different template still gets the
        // wrapper built for the first one.
        if (cachedInitializer != null) {
            return cachedInitializer;
        }
        cachedInitializer = new ContextualAdWrapper(template);
        return cachedInitializer;
    }

    /**
     * Creates a {@link ICustomTemplateLoadListener}.
     */
    public final ICustomTemplateLoadListener createLoader() {
        // Builds a new adapter on every call. Unlike createErrorLoader, it never returns null.
        return new LoadListenerAdapter(this);
    }

    /**
     * Creates a {@link ICustomTemplateFailureListener}.
     *
     * @return {@code null} iff {@code failureListener} is {@code null}.
     */
    public final ICustomTemplateFailureListener createErrorLoader() {
        if (failureListener == null) {
            return null;
        }

        return new FailureListenerAdapter(this);
    }
}
