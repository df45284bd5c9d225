/*
 * Date metadata field kept as epoch milliseconds, a long under the field name, in both Bundles and
 * DataHolders.
 */
package drive.metadata;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.Date;

import fields.ScalarField;

/**
 * Provides access to a Date metadata field.
 */
public class DateField extends ScalarField {
    public DateField(String name, int displayName) {
        super(name, displayName);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        Date date = (Date) o;
        // Only the millisecond value is kept, so a time of 1500 is stored as 1500 and rebuilt as
        // new Date(1500).
        bundle.putLong(getName(), date.getTime());
    }

    @Override
    protected final Date readFromBundle(Bundle bundle) {
        // A missing key yields 0, the epoch.
        return new Date(bundle.getLong(getName()));
    }

    @Override
    protected final Date readFromDataHolder(DataHolder dataHolder, int row, int column) {
        return new Date(dataHolder.getLong(getName(), row, column));
    }
}
