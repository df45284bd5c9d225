package com.mirebex.waterapp.app.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.h_2;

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
    public void i0(final h_2 holder) {
        super.i0(holder);
        final TextView titleView = (TextView) holder.M(android.R.id.title);
        if (titleView != null) {
            titleView.setSingleLine(false);
            titleView.setTextColor(AppUtils.getTextColor(w()));
        }
        final TextView summaryView = (TextView) holder.M(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setSingleLine(false);
            summaryView.setTextColor(AppUtils.getTextColor(w()));
        }
    }
}
