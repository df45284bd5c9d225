/*
 * A preference category that applies the PreferenceCategory style to its context's theme in every
 * constructor, after the superclass constructor has run.
 */
package com.mirebex.waterapp.app.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

import com.mirebex.waterapp.app.R;

public class CustomPreferenceCategory extends PreferenceCategory {
    public CustomPreferenceCategory(final Context context) {
        super(context);
        getContext().setTheme(R.style.PreferenceCategory);
    }

    public CustomPreferenceCategory(final Context context, final AttributeSet attrs,
                                    final int defStyle) {
        super(context, attrs, defStyle);
        getContext().setTheme(R.style.PreferenceCategory);
    }

    public CustomPreferenceCategory(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        getContext().setTheme(R.style.PreferenceCategory);
    }
}
