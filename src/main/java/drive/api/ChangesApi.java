/*
 * Deprecated contract for creating a file from metadata and a contents handle through a connected
 * client, answered asynchronously with a result that adds nothing to the standard status.
 */
package drive.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface ChangesApi
{
    @Deprecated
    PendingResult<ChangesResult> createFile(GoogleApiClient client, DriveMetadata metadata, ContentsHandle contents);

    @Deprecated
    public static abstract interface ChangesResult
            extends Result
    {
    }
}
