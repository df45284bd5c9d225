/*
 * A checkbox preference that swaps its widget area for the switch_preference layout. Every
 * constructor calls initLayout, so the layout is set however the preference is created. Checked
 * state and persistence stay with CheckBoxPreference.
 */
package com.mirebex.waterapp.app.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

import com.mirebex.waterapp.app.R;

public class SwitchCompatPreference extends CheckBoxPreference {
    public SwitchCompatPreference(final Context context) {
        super(context);
        initLayout();
    }

    public SwitchCompatPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public SwitchCompatPreference(final Context context, final AttributeSet attrs,
                                  final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public SwitchCompatPreference(final Context context, final AttributeSet attrs,
                                  final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    /**
     * Must run in each constructor, before the row is first bound, for the switch layout to be
     * used.
     */
    private void initLayout() {
        setWidgetLayoutResource(R.layout.switch_preference);
    }
}
