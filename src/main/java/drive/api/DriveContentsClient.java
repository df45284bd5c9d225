/*
 * Deprecated contract for requesting new contents asynchronously through a client, whose result
 * exposes a ContentsHandle, and for fetching the root folder, typed as ChangesApi so that file
 * creation can be called on it.
 */
package drive.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

@Deprecated
public interface DriveContentsClient
{
    @Deprecated
    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    @Deprecated
    ChangesApi getRootFolder(GoogleApiClient client);

    @Deprecated
    public static abstract interface DriveContentsResult extends Result
    {
        public abstract ContentsHandle getContents();
    }
}
