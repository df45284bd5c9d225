/*
 * Defines a callback that receives an AdFailure whenever onAdFailed is invoked.
 */
package ads.internal;

import common.AdFailure;

public interface AdFailureListener {
    void onAdFailed(AdFailure failure);
}
