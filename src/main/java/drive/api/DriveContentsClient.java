package drive.api;

import com.google.android.gms.common.api.GoogleApiClient;

import results.PendingResult;
import results.Releasable;
import results.Result;

/**
 * Legacy entry points. Results come back as PendingResult and are not delivered synchronously.
 */
@Deprecated
public interface DriveContentsClient
{
    @Deprecated
    PendingResult<DriveContentsResult> openContents(GoogleApiClient client);

    @Deprecated
    ChangesApi openFile(GoogleApiClient client);

    @Deprecated
    public static abstract interface DriveContentsResult extends Result
    {
        public abstract ContentsHandle getContents();
    }

    /**
     * The metadata buffer comes with a Releasable result, so callers must release it.
     */
    @Deprecated
    public static abstract interface DriveFilesResult extends Releasable, Result
    {
        public abstract MetadataBuffer getMetadataBuffer();
    }
}
