/*
 * Process-wide holder that starts background initialization at most once. The first
 * initializeInBackground call launches a thread running InitializationRunnable, and every later
 * call returns null.
 */
package ads.internal;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdInitializer {
    private static AdInitializer instance;
    private AtomicBoolean started = new AtomicBoolean(false);

    AdInitializer() {

    }

    public static AdInitializer getInstance() {
        if (instance == null) {
            instance = new AdInitializer();
        }
        return instance;
    }

    public final Thread initializeInBackground(final Context context, final String str) {
        // compareAndSet flips started from false to true atomically, so of two concurrent callers
        // only one gets a thread. The flag is never reset, so later calls get null even after that
        // thread ends.
        if (!started.compareAndSet(false, true)) {
            return null;
        }
        final Thread thread = new Thread(new InitializationRunnable(this, context, str));
        thread.start();
        return thread;
    }
}
