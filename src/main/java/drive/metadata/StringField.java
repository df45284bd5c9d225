/*
 * String metadata field stored under its name in a Bundle and read back from a Bundle or a
 * DataHolder cell.
 */
package drive.metadata;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import fields.BaseField;

/**
 * Provides access to a String metadata field.
 */
public class StringField extends BaseField {
    public StringField(String name, int displayName) {
        super(name, displayName);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        String str = (String) o;
        bundle.putString(getName(), str);
    }

    @Override
    protected final String readFromBundle(Bundle bundle) {
        // Bundle.getString returns null when the key is missing.
        return bundle.getString(getName());
    }

    @Override
    protected final String readFromDataHolder(DataHolder dataHolder, int row, int column) {
        return dataHolder.getString(getName(), row, column);
    }
}
