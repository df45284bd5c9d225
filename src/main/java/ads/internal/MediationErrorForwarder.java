/*
 * Mediation load callback whose onFailure passes the failure message to a remote
 * IMediationLoadCallback. A RemoteException is logged rather than propagated, so the adapter
 * calling in is not hit by remote errors.
 */
package ads.internal;

import android.os.RemoteException;

import mappers.LoadedAd;

final class MediationErrorForwarder implements com.google.android.gms.ads.mediation.MediationAdLoadCallback<LoadedAd, Object> {
    private final IMediationLoadCallback loadCallback;
    private final IMediationAdapterListener adapterListener;

    MediationErrorForwarder(MediationAdapterWrapper wrapper, IMediationLoadCallback loadCallback, IMediationAdapterListener adapterListener) {
        this.loadCallback = loadCallback;
        this.adapterListener = adapterListener;
    }

    @Override
    public final void onFailure(String message) {
        try {
            // The message is forwarded exactly as received, with no extra context added.
            this.loadCallback.onFailure(message);
        } catch (RemoteException e) {
            // Logging with an empty message keeps only the exception's own details.
            AdLogger.logError("", e);
        }
    }
}
