/*
 * Shows a TimePreference as a platform TimePickerDialog inside the preference dialog fragment. The
 * dialog's buttons are routed to this fragment, and onTimeSet keeps the picked hour and minute in
 * fields. onDialogClosed passes them to the preference's change listener before saving.
 */
package com.mirebex.waterapp.app.preferences;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import java.util.Calendar;
import java.util.Date;

public class TimePreferenceDialog extends PreferenceDialogFragmentCompat implements TimePickerDialog.OnTimeSetListener {
    private int pickedHour;
    private int pickedMinute;

    private TimePreference getTimePreference() {
        return (TimePreference) getPreference();
    }

    /**
     * The base fragment reads the "key" argument to find its preference, so instances must be
     * created through newInstance.
     */
    public static TimePreferenceDialog newInstance(final String key) {
        final TimePreferenceDialog fragment = new TimePreferenceDialog();
        final Bundle bundle = new Bundle(1);
        bundle.putString("key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final TimePreference pref = getTimePreference();

        final Calendar calendar = Calendar.getInstance();
        final Date storedTime = pref.getCalendar().getTime();
        final Date defaultTime = pref.getDefaultDate();
        // The initial time is the stored time, else the default time, else the current time.
        if (storedTime != null) {
            calendar.setTime(storedTime);
        } else if (defaultTime != null) {
            calendar.setTime(defaultTime);
        }

        final TimePickerDialog dialog =
                new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), pref.is24HourFormat());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, pref.getPositiveButtonText(), this);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, pref.getNegativeButtonText(), this);
        return dialog;
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        final TimePreference preference = getTimePreference();

        // A listener that returns false vetoes the change. For example, picking 07:30 is saved
        // only if the listener accepts TimeValue(7, 30).
        if (positiveResult &&
                preference.callChangeListener(new TimePreference.TimeValue(pickedHour, pickedMinute))) {
            preference.setTime(pickedHour, pickedMinute);
        }
    }

    /**
     * On a positive press, super records the button, then the picker dialog's own onClick reads
     * the picker and calls onTimeSet, which fills the fields before the dialog closes. A negative
     * press only records the button, so onDialogClosed sees a negative result.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        super.onClick(dialog, which);
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((TimePickerDialog) getDialog()).onClick(dialog, which);
        }
    }

    @Override
    public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
        pickedHour = hourOfDay;
        pickedMinute = minute;
        super.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
    }
}
