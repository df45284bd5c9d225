/*
 * A preference whose title and summary can wrap over several lines. Each time its row is bound,
 * both take the app's text color from AppUtils.
 */
package com.mirebex.waterapp.app.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.mirebex.waterapp.app.AppUtils;

public class CustomPreference extends Preference {
    public CustomPreference(final Context context) {
        super(context);
    }

    public CustomPreference(final Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Either view can be missing from the bound layout, so each is checked for null.
        if (titleView != null) {
            titleView.setSingleLine(false);
            titleView.setTextColor(AppUtils.getTextColor(getContext()));
        }
        final TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setSingleLine(false);
            summaryView.setTextColor(AppUtils.getTextColor(getContext()));
        }
    }
}
