package drive.metadata;

import android.os.Bundle;

import com.google.android.gms.common.internal.ReflectedParcelable;

import java.util.Collection;

import fields.BaseField;

/**
 * Provides access to a ReflectedParcelable metadata field.
 *
 * @param <T> The type of data contained in the metadata field.
 */
public abstract class ReflectedParcelableField<T extends ReflectedParcelable> extends BaseField {
    /**
     * Subclasses supply the DataHolder read, as PermissionField does.
     */
    public ReflectedParcelableField(String name, Collection aliases,
            Collection writableAliases, int displayName) {
        super(name, aliases, writableAliases, displayName);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        ReflectedParcelable t = (ReflectedParcelable) o;
        // Only this one Bundle entry is written, under the field name.
        bundle.putParcelable(getName(), t);
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        // Returns null when the key is absent.
        return (ReflectedParcelable) bundle.getParcelable(getName());
    }
}
