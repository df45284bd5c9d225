/*
 * Binder-facing contract for an ad unit manager that covers identification, loading, lifecycle,
 * listeners and playback settings. A registry of mediation adapters can be supplied through
 * setRequestConfiguration.
 */
package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

import dynamic.WrappedObject;

import java.util.List;

public interface IAdManager extends IInterface {
    String getAdUnitId() throws RemoteException;

    List<AdResponseInfo> getResponseInfos() throws RemoteException;

    boolean isReady() throws RemoteException;

    /**
     * Unlike every other method here, loadAd declares no RemoteException, so an implementation
     * cannot throw that checked exception from it.
     */
    void loadAd(WrappedObject wrapped, String str);

    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void setAdListener(IAdManagerListener listener) throws RemoteException;

    void setAdUnitId(String str) throws RemoteException;

    void setAppEventListener(IAppEventHandler handler) throws RemoteException;

    void setRequestConfiguration(IAdRegistry registry) throws RemoteException;

    void setMediationAdapterName(String str) throws RemoteException;

    void setVolume(float f) throws RemoteException;

    /**
     * The payload travels as a WrappedObject, so the receiver must unwrap it to the type the
     * sender used.
     */
    void sendEvent(String str, WrappedObject obj) throws RemoteException;

    float getAspectRatio() throws RemoteException;

    void setManualImpressionsEnabled(boolean z) throws RemoteException;
}
