/*
 * Same failure relay as MediationErrorForwarder, but typed for LoadedAdV2 and sending the message
 * to an IMediationLoadCallbackV2. A RemoteException is logged rather than propagated.
 */
package ads.internal;

import android.os.RemoteException;

import mappers.LoadedAdV2;

final class MediationErrorForwarderV2 implements com.google.android.gms.ads.mediation.MediationAdLoadCallback<LoadedAdV2, Object> {
    private final IMediationLoadCallbackV2 loadCallback;
    private final IMediationAdapterListener adapterListener;

    MediationErrorForwarderV2(MediationAdapterWrapper wrapper, IMediationLoadCallbackV2 loadCallback, IMediationAdapterListener adapterListener) {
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
