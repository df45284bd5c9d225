/*
 * Callback that receives a finished result that carries a status.
 */
package results;

import androidx.annotation.RecentlyNonNull;

public interface ResultListener<R extends StatusHolder> {
  void onResult(@RecentlyNonNull R result);
}
