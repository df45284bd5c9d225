package com.mirebex.waterapp.app.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// Time of day stored as a zero-padded "HH:mm" string; edited in TimePreferenceDialog.
public class TimePreference extends DialogPreference {
    // Set from android:defaultValue by onGetDefaultValue, which the super constructor calls, so
    // the field must have no initializer.
    private String defaultValue;

    public TimePreference(final Context context) {
        super(context);
    }

    public TimePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(final TypedArray a, final int index) {
        defaultValue = a.getString(index);
        return defaultValue;
    }

    @Override
    protected void onSetInitialValue(final Object value) {
        persistString(getPersistedString((String) value));
    }

    // The stored time, else the default, on today's date.
    public Calendar getCalendar() {
        return toCalendar(getPersistedString(defaultValue));
    }

    public Date getDefaultDate() {
        if (defaultValue == null) {
            return null;
        }
        return toCalendar(defaultValue).getTime();
    }

    public boolean is24HourFormat() {
        return DateFormat.is24HourFormat(getContext());
    }

    public void setTime(final int hour, final int minute) {
        persistString(String.format(Locale.US, "%02d:%02d", hour, minute));
    }

    private static Calendar toCalendar(final String time) {
        final Calendar calendar = Calendar.getInstance();
        if (time != null) {
            final String[] parts = time.split(":");
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
            calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar;
    }

    // The value handed to the change listener before setTime persists it.
    public static class TimeValue {
        public final int hour;
        public final int minute;

        public TimeValue(final int hour, final int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }
}
