/*
 * Builds pending results that are already complete. A failed custom result is wrapped in a pending
 * result that returns that same result for any failure path, and a plain Status is wrapped in a
 * status pending result. Both methods set the result at once, so callbacks and await calls get it
 * without waiting.
 */
package results;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.StatusPendingResult;
import com.google.android.gms.common.internal.Preconditions;

public final class PendingCalls {

  @RecentlyNonNull
  public static <R extends Result> PendingResult<R> forFailedResult(@RecentlyNonNull R result, @RecentlyNonNull GoogleApiClient googleApiClient) {
    // Preconditions reject a null result and a result whose status is SUCCESS, so only failures
    // pass through this path.
    Preconditions.checkNotNull(result, "Result must not be null");
    Preconditions.checkArgument(!result.getStatus().isSuccess(), "Status code must not be SUCCESS");
    final FailedPendingCall<R> basePendingResult = new FailedPendingCall<R>(googleApiClient, result);
    // Setting the result immediately makes the pending result complete, so a callback added later
    // is called with this result.
    basePendingResult.setResult(result);
    return basePendingResult;
  }

  @RecentlyNonNull
  public static PendingResult<Status> forStatus(@RecentlyNonNull Status result, @RecentlyNonNull GoogleApiClient client) {
    Preconditions.checkNotNull(result, "Result must not be null");
    // Unlike the failed path, any status is accepted here, including success.
    final BasePendingResult<Status> basePendingResult= new StatusPendingResult(client);
    basePendingResult.setResult(result);
    return basePendingResult;
  }

  // Pending result that reports the given result again when it fails
  private static final class FailedPendingCall<R extends Result> extends BasePendingResult<R> {
    private final R result;

    public FailedPendingCall(GoogleApiClient googleApiClient, R r) {
      super(googleApiClient);
      this.result = r;
    }

    /**
     * Ignores the given status, so a failure result the base class builds, for example on cancel
     * or timeout, is the caller's original result.
     */
    @Override
    protected final R createFailedResult(Status status) {
      return this.result;
    }
  }

}
