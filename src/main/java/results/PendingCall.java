/*
 * Abstract handle for an asynchronous call whose result carries a Status. It supports a callback,
 * a timed blocking wait, cancellation, and listeners that receive the final status.
 */
package results;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public abstract class PendingCall<R extends StatusHolder> {

  public abstract void setResultCallback(@RecentlyNonNull ResultListener<? super R> callback);

  public abstract R await(long time, @RecentlyNonNull TimeUnit unit);

  public abstract void cancel();

  public abstract boolean isCanceled();

  public abstract void addStatusListener(@RecentlyNonNull StatusListener listener);

  public interface StatusListener {
      void onStatus(@RecentlyNonNull Status status);
  }

}
