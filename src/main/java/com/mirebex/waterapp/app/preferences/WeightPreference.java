/*
 * A dialog preference whose stored value is a boolean written through setPersistedValue. Its
 * instance state is wrapped in a SavedState only when the preference is not persistent.
 * onRestoreInstanceState unwraps that same type and passes any other state straight to the
 * superclass.
 */
package com.mirebex.waterapp.app.preferences;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;

public class WeightPreference extends DialogPreference {

    public WeightPreference(final Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public WeightPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, null, 0, 0);
    }

    public WeightPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, null, 0, 0);
    }

    public WeightPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, null, 0, 0);
    }

    private void initAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    }

    /**
     * Writes the boolean to the preference's storage under its key.
     */
    public void setPersistedValue(final boolean enabled) {
        persistBoolean(enabled);
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }
        final SavedState myState = (SavedState) state;

        super.onRestoreInstanceState(myState.getSuperState());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        if (isPersistent()) {
            // Preference is persistent. No need to save instance state since it's persisted
            return superState;
        }
        final SavedState myState = new SavedState(superState);
        return myState;
    }

    /**
     * Carries the superclass state plus a string written after the superclass fields, so anything
     * reading the parcel must take them in that order.
     */
    private static class SavedState extends Preference.BaseSavedState {
        String value;

        private SavedState(final Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(value);
        }
    }
}
