/*
 * Long metadata field stored as a long under the field name in Bundles and read back from a Bundle
 * or a DataHolder cell.
 */
package drive.metadata;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import fields.BaseField;

/**
 * Provides access to a Long metadata field.
 */
public class LongField extends BaseField {
    public LongField(String name, int displayName) {
        // Passes 4300000 whatever displayName is given.
        super(name, 4300000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        Long l = (Long) o;
        bundle.putLong(getName(), l);
    }

    @Override
    protected final Long readFromBundle(Bundle bundle) {
        // A missing key reads as 0.
        return bundle.getLong(getName());
    }

    @Override
    protected final Long readFromDataHolder(DataHolder dataHolder, int row, int column) {
        return dataHolder.getLong(getName(), row, column);
    }
}
