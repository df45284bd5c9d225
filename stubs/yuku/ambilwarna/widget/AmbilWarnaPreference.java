// Stands in for yuku.ambilwarna.widget.AmbilWarnaPreference: ambilwarna 2.0.1 serves it as a
// framework android.preference.Preference, while the settings screen is an androidx
// PreferenceFragmentCompat. Same name, on androidx.preference.Preference, with the members the
// app calls; the colour is picked in the library's own AmbilWarnaDialog and persisted as an int.
package yuku.ambilwarna.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.R;

public class AmbilWarnaPreference extends Preference {

    private int value;

    public AmbilWarnaPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.ambilwarna_pref_widget);
    }

    /** The swatch beside the title shows the colour. */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View box = holder.findViewById(R.id.ambilwarna_pref_widget_box);
        if (box != null) {
            box.setBackgroundColor(value);
        }
    }

    /** Opens the colour picker on the current colour; OK keeps the colour picked. */
    @Override
    protected void onClick() {
        new AmbilWarnaDialog(getContext(), value, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                if (callChangeListener(color)) {
                    forceSetValue(color);
                }
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
        }).show();
    }

    /** Sets and persists the colour without asking the change listener. */
    public void forceSetValue(int value) {
        this.value = value;
        persistInt(value);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        value = getPersistedInt(defaultValue == null ? 0 : (Integer) defaultValue);
    }
}
