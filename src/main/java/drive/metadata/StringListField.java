/*
 * List-of-strings metadata field. Bundles hold it as a string ArrayList, while a DataHolder cell
 * holds JSON array text that is parsed into an unmodifiable collection.
 */
package drive.metadata;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import fields.CollectionField;

/**
 * Provides access to a List of String metadata fields.
 */
public final class StringListField extends CollectionField {
    public StringListField(String name, int displayName) {
        // Its only alias is its own name, with no writable aliases, and 4300000 goes to the
        // superclass whatever displayName is.
        super(name, Collections.singleton(name), Collections.emptySet(), 4300000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        Collection<String> collection = (Collection<String>) o;
        // The value is always copied into a new ArrayList, the type putStringArrayList takes.
        bundle.putStringArrayList(getName(), new ArrayList<>(collection));
    }

    @Override
    protected final Object readFromBundle(Bundle bundle) {
        return bundle.getStringArrayList(getName());
    }

    @Override
    protected final Object readFromDataHolder(DataHolder dataHolder, int row, int column) {
        return readCollection(dataHolder, row, column);
    }

    @Override
    protected final Collection<String> readCollection(DataHolder dataHolder, int row, int column) {
        try {
            String t0 = dataHolder.getString(getName(), row, column);
            // A null cell means no list and is returned as null rather than empty.
            if (t0 == null) {
                return null;
            }

            ArrayList arrayList = new ArrayList();
            JSONArray jSONArray = new JSONArray(t0);

            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                // getString coerces non-string elements to text, so ["a",1] yields "a" and "1",
                // and "[]" gives an empty collection.
                arrayList.add(jSONArray.getString(i2));
            }

            return Collections.unmodifiableCollection(arrayList);
        } catch (JSONException e2) {
            // Malformed JSON is rethrown unchecked with the parse error as its cause.
            throw new IllegalStateException("DataHolder supplied invalid JSON", e2);
        }
    }
}
