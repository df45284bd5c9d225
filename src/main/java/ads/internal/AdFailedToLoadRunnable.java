/*
 * Runnable that tells a FallbackAdManager's listener an ad failed with the invalid-request error
 * code. If the remote call fails, it logs a warning instead of throwing.
 */
package ads.internal;

import android.os.RemoteException;

import com.google.android.gms.ads.AdRequest;

final class AdFailedToLoadRunnable implements Runnable {
    private final FallbackAdManager manager;

    AdFailedToLoadRunnable(FallbackAdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The listener is read when run executes, not at construction. If none is set, nothing
        // happens.
        if (this.manager.adListener != null) {
            try {
                this.manager.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } catch (RemoteException e) {
                // A RemoteException is only logged, so a failed notification never escapes onto
                // the thread that runs this.
                AdLogger.logWarning("Could not notify onAdFailedToLoad event.", e);
            }
        }
    }
}
