/*
 * Result callback that splits a result by its status. A successful result goes to onSuccess. A
 * failed result's status goes to onFailure, and then the result is released if it holds resources.
 */
package results;

import android.util.Log;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Status;

public abstract class ResultHandler<R extends StatusHolder> implements ResultListener<R> {

  @Override
  public final void onResult(@RecentlyNonNull R result) {
    Status status = result.getStatus();
    // The success path returns before the release step, so releasing a successful result is left
    // to onSuccess.
    if (status.isSuccess()) {
      onSuccess(result);
      return;
    }
    onFailure(status);
    // Release runs after onFailure; a RuntimeException from release is logged with the result's
    // text and not rethrown.
    if (result instanceof Releasable) {
      try {
        ((Releasable) result).release();
      } catch (RuntimeException e) {
        String valueOf = String.valueOf(result);
        Log.w("ResultCallbacks", new StringBuilder(valueOf.length() + 18).append("Unable to release ").append(valueOf).toString(), e);
      }
    }
  }

 public abstract void onFailure(@RecentlyNonNull Status status);

 public abstract void onSuccess(@RecentlyNonNull R result);

}
