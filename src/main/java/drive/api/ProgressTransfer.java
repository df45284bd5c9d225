/*
 * Deprecated contract for opening contents in a given mode through a client. Progress goes to a
 * callback as a count against a total, and the call finishes with a contents result.
 */
package drive.api;

import com.google.android.gms.common.api.GoogleApiClient;

import com.google.android.gms.common.api.PendingResult;

public interface ProgressTransfer
{
    @Deprecated
    PendingResult<DriveContentsClient.DriveContentsResult> openWithProgress(GoogleApiClient client, int mode, ProgressCallback callback);

    @Deprecated
    public static abstract interface ProgressCallback
    {
        public abstract void onProgress(long progress, long total);
    }
}
