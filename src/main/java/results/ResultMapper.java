/*
 * Turns one status-carrying result into a new pending call, and can change a status along the way.
 */
package results;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.common.api.Status;

public abstract class ResultMapper<R extends StatusHolder, S extends StatusHolder> {

  @RecentlyNullable
  public abstract PendingCall<S> mapResult(@RecentlyNonNull R result);

  /**
   * The default returns the status unchanged; subclasses override it to change it.
   */
  public Status mapStatus(@RecentlyNonNull Status status) {
    return status;
  }
}
