package drive.metadata;

import com.google.android.gms.common.data.DataHolder;

/**
 * Performs cleanup in a data holder; registered under a key.
 */
public interface Cleaner {
    /**
     * Must be unique among registered cleaners. FieldRegistry throws on a repeat.
     */
    String getKey();

    void clean(DataHolder dataHolder);
}
