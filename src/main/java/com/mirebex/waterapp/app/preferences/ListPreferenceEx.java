/*
 * A list preference that resizes its title to a fixed dimension on each bind. It colors title and
 * summary by enabled state: the app's text color when enabled, light gray when disabled.
 */
package com.mirebex.waterapp.app.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;

//View that changes the color of a ListPreference
public class ListPreferenceEx extends ListPreference {

    /**
     * Public and reassigned on every bind, so they point to the most recently bound row; both are
     * null before the first bind.
     */
    public TextView summaryView;
    public TextView titleView;

    public ListPreferenceEx(final Context context) {
        super(context);
    }

    public ListPreferenceEx(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final View view = holder.itemView;
        final Resources r = view.getResources();
        // getDimension returns pixels, and AbsoluteSizeSpan's int constructor takes pixels, so the
        // size is applied as read.
        final Integer titleSize =
                (int) r.getDimension(R.dimen.list_preference_title);

        summaryView = view.findViewById(android.R.id.summary);
        titleView = view.findViewById(android.R.id.title);

        // The title is rebuilt as a spannable so size and color spans cover its whole length
        // before it replaces the text set by the superclass bind.
        final Spannable title = new SpannableString(titleView.getText());
        title.setSpan(new AbsoluteSizeSpan(titleSize), 0, title.length(), 0);

        if (isEnabled()) {
            title.setSpan(new ForegroundColorSpan(AppUtils.getTextColor(view.getContext())), 0,
                    title.length(), 0);
            summaryView.setTextColor(AppUtils.getTextColor(getContext()));
        } else {
            summaryView.setTextColor(getContext().getResources().getColor(
                    R.color.light_gray));
            title.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
                    R.color.light_gray)), 0, title.length(), 0);
        }

        titleView.setText(title);
    }
}
