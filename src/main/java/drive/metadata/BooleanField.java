/*
 * Boolean metadata field that stores its value under its name in a Bundle and reads it back from a
 * Bundle or a DataHolder cell.
 */
package drive.metadata;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.Collection;

import fields.BaseField;

/**
 * Provides access to a Boolean metadata field.
 */
public class BooleanField extends BaseField {
    public BooleanField(String name, int displayName) {
        super(name, displayName);
    }

    public BooleanField(String name, Collection aliases, Collection writableAliases, int displayName) {
        // Passes 7000000 to the superclass whatever displayName is given.
        super(name, aliases, writableAliases, 7000000);
    }

    @Override
    protected final void writeToBundle(Bundle bundle, Object o) {
        // The cast and unboxing need a non-null Boolean, since unboxing null throws
        // NullPointerException.
        Boolean value = (Boolean) o;
        bundle.putBoolean(getName(), value);
    }

    @Override
    protected final Boolean readFromBundle(Bundle bundle) {
        // A missing key reads back as false.
        return bundle.getBoolean(getName());
    }

    @Override
    protected Boolean readFromDataHolder(DataHolder dataHolder, int row, int column) {
        return readBooleanFromHolder(dataHolder, row, column);
    }

    protected Boolean readBooleanFromHolder(DataHolder dataHolder, int row, int column) {
        return dataHolder.getBoolean(getName(), row, column);
    }
}
