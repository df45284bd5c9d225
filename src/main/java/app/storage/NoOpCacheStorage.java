/*
 * Implements CacheStorage with fixed answers and no side effects: each record method has an empty
 * body, isEnabled and isSupported always return true, and isRestricted always returns false.
 * getDirectories returns one shared directories object for every name, and each of its getters
 * returns null. The class holds no state beyond that one static instance.
 */
package app.storage;

import java.io.File;

/**
 * A {@link CacheStorage} that does nothing.
 */
public final class NoOpCacheStorage implements CacheStorage
{
    /**
     * Created once for the class and returned for every name, so each caller gets the same
     * instance.
     */
    private final static CacheDirectories nullDirectories =
        new NullCacheDirectories();

    @Override
    public boolean isEnabled(final String name)
    {
        return true;
    }

    @Override
    public CacheDirectories getDirectories(final String name)
    {
        return nullDirectories;
    }

    @Override
    public void recordEntry(
        String sessionId,
        int entryId,
        String target,
        int outcome,
        long tenantId,
        long duration,
        boolean inline,
        int packed,
        String addressUs,
        String extras) {
    }

    @Override
    public void recordSession(
        String account,
        String name,
        String details,
        String domain,
        String realm,
        int userId,
        String sessionId)
    {
    }

    @Override
    public void recordDuration(
        String sessionId,
        String machine,
        long timeused)
    {
    }

    @Override
    public void recordResult(
        String sessionId,
        String machine,
        String info,
        boolean outcome)
    {
    }

    @Override
    public boolean isSupported(String name)
    {
        return true;
    }

    @Override
    public boolean isRestricted(String name)
    {
        return false;
    }

    /**
     * Every getter returns null, so callers must handle a null File from each of them.
     */
    private static final class NullCacheDirectories implements CacheDirectories
    {
        @Override
        public File getRootDir()
        {
            return null;
        }

        @Override
        public File getCacheDir()
        {
            return null;
        }

        @Override
        public File getDataDir()
        {
            return null;
        }

        @Override
        public File getLogDir()
        {
            return null;
        }

        @Override
        public File getTempDir()
        {
            return null;
        }

        @Override
        public File getCrashDir()
        {
            return null;
        }
    }
}
