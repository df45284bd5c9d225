/*
 * Ad delegate that performs no ad work. Almost every call is a no-op or returns a fixed value: not
 * ready, not initialized, an empty Bundle, and a null video controller and adapter name. Only
 * setAdListener keeps state. loadAd logs that up-to-date Google Play services are required, then
 * posts LightweightLoadFailureRunnable to the main handler.
 */
package ads.internal;

import android.os.Bundle;

import dynamic.WrappedObject;

public final class LightweightAdStub extends BaseAdDelegate {
    /**
     * Null until setAdListener is called. It is package-visible, so code in this package that is
     * given this instance can read it.
     */
    IAdDelegateListener adListener;

    @Override
    public final void pause() {

    }

    @Override
    public final void setAdView(WrappedObject wrapped) {

    }

    @Override
    public final void resume() {

    }

    @Override
    public final void setAdUnitId(String s) {

    }

    @Override
    public final void setAdListener(IAdDelegateListener listener) {
        // Each call replaces the previous listener, and passing null clears it.
        this.adListener = listener;
    }

    @Override
    public final void attachView(WrappedObject wrapped) {

    }

    @Override
    public final void setMuted(boolean z) {

    }

    @Override
    public final IDelegateVideoController getVideoController() {
        // Always null, so callers must handle having no video controller.
        return null;
    }

    @Override
    public final void loadAd(AdDelegateRequest request) {
        // Logged on every load call, because this class never performs a load.
        AdLogger.logMessage("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
        // Queues the runnable on ClientUtils.mainHandler instead of running it inside loadAd, and
        // passes this instance so the runnable can reach its state.
        ClientUtils.mainHandler.post(new LightweightLoadFailureRunnable(this));
    }

    @Override
    public final boolean isReady() {
        // Always false, so no caller ever sees this delegate as ready to show.
        return false;
    }

    @Override
    public final void detachView(WrappedObject wrapped) {

    }

    @Override
    public final Bundle getBundle() {
        // A new Bundle is made on every call, so a caller that changes it does not affect later
        // results.
        return new Bundle();
    }

    @Override
    public final boolean isInitialized() {
        return false;
    }

    @Override
    public final void destroy() {

    }

    @Override
    public final void setInterstitialCallback(IInterstitialCallback callback) {

    }

    @Override
    public final void setCustomText(String s) {

    }

    @Override
    public final void showAd() {

    }

    @Override
    public final String getAdapterClassName() {
        return null;
    }

    @Override
    public final void removeView(WrappedObject wrapped) {

    }

    @Override
    public final void setVideoCallback(IVideoCallback callback) {

    }

    @Override
    public final void setNativeAdId(String s) {

    }
}
