/*
 * Relays each onAdEvent call unchanged to the AdEventCallback given at construction. That callback
 * must not be null, or onAdEvent throws.
 */
package ads.internal;

public final class InterstitialCallbackForwarder extends AdEventListenerBase {
    private final AdEventCallback callback;

    public InterstitialCallbackForwarder(AdEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAdEvent() {
        this.callback.onAdEvent();
    }
}
