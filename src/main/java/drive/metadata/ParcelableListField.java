package drive.metadata;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;

import fields.CollectionField;

/**
 * Provides access to a List of Parcelable metadata fields.
 *
 * @param <T> The type of data contained in the list values.
 */
public class ParcelableListField<T extends Parcelable> extends CollectionField {
    /**
     * Takes aliases and writable aliases explicitly, unlike the single-name field types.
     */
    public ParcelableListField(String name, Collection aliases,
            Collection writableAliases, int displayName) {
        super(name, aliases, writableAliases, displayName);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        Collection<T> collection = (Collection<T>) o;
        // An ArrayList is stored as given without copying. Any other collection is copied because
        // Bundle accepts only ArrayList here.
        bundle.putParcelableArrayList(getName(), collection instanceof ArrayList ?
                (ArrayList<T>) collection : new ArrayList<>(collection));
    }

    @Override
    protected Object readFromBundle(Bundle bundle) {
        return readList(bundle);
    }

    /**
     * Reads the parcelable list stored under this field's name.
     */
    protected Collection<T> readList(Bundle bundle) {
        // Returns null when the key is absent.
        return bundle.getParcelableArrayList(getName());
    }
}
