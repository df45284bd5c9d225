/*
 * Value object bundling a name, a completion-notification flag and an integer conflict strategy,
 * built and checked by the nested builder. The builder refuses strategy 1 without notifications.
 * validateService refuses notifications when the connected client service's check returns false,
 * so options are checked when built and again against a live client through applyTo. Equality and
 * hashing cover all three fields.
 */
package drive.api;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.n_2;

import com.google.android.gms.common.internal.Objects;

public class CompletionOptions{

    private final String name;
    private final boolean notifyOnCompletion;
    private final int conflictStrategy;

    public CompletionOptions(
            String name, boolean notifyOnCompletion, int conflictStrategy
    ) {
        this.name = name;
        this.notifyOnCompletion = notifyOnCompletion;
        this.conflictStrategy = conflictStrategy;
    }

    /**
     * Looks up the client registered under the Drive client key and validates against it; failure
     * comes as an IllegalStateException, not a returned result.
     */
    @Deprecated
    public final void applyTo(GoogleApiClient client) {
        validateService(
                client.getClient(
                        Drive.CLIENT_KEY
                )
        );
    }

    public final void validateService(n_2 clientService)
    {
        // Only requested notifications need the service check, so with notifyOnCompletion false
        // this never throws.
        if (
                (notifyOnCompletion)
                        && (!clientService.y0())
        ) {
            throw new IllegalStateException(
                    "Application must define an exported DriveEventService subclass in AndroidManifest.xml to be notified on completion"
            );
        }
    }

    public final String getName() {
        return name;
    }

    public final boolean isNotifyOnCompletion() {
        return notifyOnCompletion;
    }

    public final int getConflictStrategy() {
        return conflictStrategy;
    }

    @Override
    public boolean equals(Object object) {
        if (
                (object == null) ||
                        (object.getClass() != CompletionOptions.class)
        ) {
            return false;
        }
        if (object == this)
        {
            return true;
        }
        CompletionOptions other = (CompletionOptions) object;
        if (
                !(
                        (Objects.equal(this.name, other.name)) &&
                                (this.conflictStrategy == other.conflictStrategy) &&
                                (this.notifyOnCompletion == other.notifyOnCompletion)
                )
        ) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal options always hash alike.
        return Objects.hashCode(
                new Object[] { this.name, Integer.valueOf(this.conflictStrategy), Boolean.valueOf(this.notifyOnCompletion) }
        );
    }

    public static class CompletionOptionsBuilder{
        protected String name;
        protected boolean notifyOnCompletion;
        /**
         * Defaults to 0, which passes validation whatever the notification flag is.
         */
        protected int conflictStrategy = 0;

        public CompletionOptions build() {
            // Validation runs before construction, so a builder with strategy 1 and no
            // notifications throws and never yields an instance.
            validate();
            return new CompletionOptions(
                    this.name,
                    this.notifyOnCompletion,
                    this.conflictStrategy
            );
        }

        protected final void validate() {
            // strategy 1 keeps the remote version on conflict
            if (
                    (this.conflictStrategy == 1) &&
                            (!this.notifyOnCompletion)
            ) {
                throw new IllegalStateException(
                        "Cannot use CONFLICT_STRATEGY_KEEP_REMOTE without requesting completion notifications"
                );
            }
        }
    }
}
