/*
 * Binder-facing contract for a delegate that loads, shows and manages an ad and its views. Every
 * method declares RemoteException because the implementation may sit across a binder.
 * LightweightAdStub overrides each of these methods with a local version.
 */
package ads.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import dynamic.WrappedObject;

public interface IAdDelegate extends IInterface {
    void attachView(WrappedObject wrapped) throws RemoteException;

    void destroy() throws RemoteException;

    void detachView(WrappedObject wrapped) throws RemoteException;

    /**
     * LightweightAdStub returns a new empty Bundle here, so callers cannot count on it holding any
     * keys.
     */
    Bundle getBundle() throws RemoteException;

    boolean isInitialized() throws RemoteException;

    boolean isReady() throws RemoteException;

    /**
     * LightweightAdStub answers this with a logged message and a runnable queued on the main
     * handler, not an actual load.
     */
    void loadAd(AdDelegateRequest request) throws RemoteException;

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void setAdListener(IAdDelegateListener listener) throws RemoteException;

    void setAdUnitId(String str) throws RemoteException;

    void setAdView(WrappedObject wrapped) throws RemoteException;

    void setCustomText(String str) throws RemoteException;

    void setNativeAdId(String str) throws RemoteException;

    void showAd() throws RemoteException;

    String getAdapterClassName() throws RemoteException;

    void setInterstitialCallback(IInterstitialCallback callback) throws RemoteException;

    void setMuted(boolean z) throws RemoteException;

    void setVideoCallback(IVideoCallback callback) throws RemoteException;

    /**
     * May return null, and the lightweight stub always does, so a null result has to be handled.
     */
    IDelegateVideoController getVideoController() throws RemoteException;

    void removeView(WrappedObject wrapped) throws RemoteException;
}
