/*
 * Integer metadata field stored as an int under the field name in Bundles, read from a Bundle or a
 * DataHolder cell.
 */
package drive.metadata;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import fields.BaseField;

/**
 * Provides access to a Integer metadata field.
 */
public final class IntegerField extends BaseField {
    public IntegerField(String name, int displayName) {
        // Passes 4300000 to the superclass whatever displayName is given.
        super(name, 4300000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        Integer num = (Integer) o;
        bundle.putInt(getName(), num);
    }

    @Override
    protected final Integer readFromBundle(Bundle bundle) {
        // A missing key reads as 0.
        return bundle.getInt(getName());
    }

    @Override
    protected final Integer readFromDataHolder(DataHolder dataHolder, int row, int column) {
        return dataHolder.getInteger(getName(), row, column);
    }
}
