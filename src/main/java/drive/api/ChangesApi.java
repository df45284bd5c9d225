package drive.api;

import com.google.android.gms.common.api.GoogleApiClient;

import results.PendingResult;
import results.Result;
import request.ChangesRequest;

public interface ChangesApi
{
    @Deprecated
    PendingResult<ChangesResult> listChanges(GoogleApiClient client, DriveMetadata metadata, ContentsHandle contents);

    /**
     * The result is a DriveFilesResult, so its buffer must be released.
     */
    @Deprecated
    PendingResult<DriveContentsClient.DriveFilesResult> fetchChanges(GoogleApiClient client, ChangesRequest request);

    /**
     * Declares nothing beyond Result.
     */
    @Deprecated
    public static abstract interface ChangesResult
            extends Result
    {
    }
}
