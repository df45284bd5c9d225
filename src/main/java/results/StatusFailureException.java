/*
 * Checked StatusException subtype for a failed status; it adds no behaviour.
 */
package results;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

public class StatusFailureException extends StatusException {
  public StatusFailureException(@RecentlyNonNull Status status) {
    super(status);
  }
}
