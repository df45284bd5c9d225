/*
 * Contract for any result that can report its Status.
 */
package results;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

public interface StatusHolder {
    @RecentlyNonNull Status getStatus();
}
