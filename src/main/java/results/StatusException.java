/*
 * Checked exception that carries a Status and whose message is built from its code and message
 * text.
 */
package results;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {

  @Deprecated
  @RecentlyNonNull
  protected final Status status;

  public StatusException(@RecentlyNonNull Status status) {
    // A null status message becomes empty text, so status code 16 with no message gives the
    // message "16: ".
    super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }
}
