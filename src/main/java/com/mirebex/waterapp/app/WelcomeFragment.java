/*
 * Inflates and styles one of five welcome pages, choosing the page by comparing the position given
 * through setPosition with values derived from AppUtils.getPageOffset. setPosition, and for the
 * fifth page setDisplay, must be called before the view is created, since onCreateView reads both
 * fields. onCreateView reads the language and sound preferences and enlarges text only for
 * languages outside a fixed list. It then colours the page's background and text from AppUtils
 * theme values. onAttach requires the hosting activity to implement OnWelcomeInteractionListener.
 */
package com.mirebex.waterapp.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class WelcomeFragment extends Fragment {

    /**
     * Set only in onAttach from the host activity; the interface declares no methods, so nothing
     * here calls through it.
     */
    private OnWelcomeInteractionListener listener;

    /**
     * Marker interface with no methods; its one role is the type check made in onAttach.
     */
    public interface OnWelcomeInteractionListener {
    }

    /**
     * Index of this page in the pager; it stays 0 unless setPosition is called before
     * onCreateView.
     */
    private int position = 0;
    /**
     * Recomputed on every onCreateView from AppUtils.getPageOffset, so a value left from a
     * previous call is never used.
     */
    private int pageOffset = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Read only when building the fifth page, where getSize is called on it directly, so it has to
     * be set through setDisplay before that page is created.
     */
    private Display display;

    public void setDisplay(Display display) {
        this.display = display;
    }


    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cast to the marker interface so an activity that does not implement it fails at attach
        // time rather than later.
        try {
            listener = (OnWelcomeInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // Sound defaults to true when "app_sound" was never saved; the context is taken from
        // viewGroup, so this needs a non-null container.
        Boolean soundEnabled = PreferenceManager.getDefaultSharedPreferences(viewGroup.getContext()).getBoolean("app_sound", true);
        SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to "en_EN" when no language is stored; the checks below compare with exact
        // codes, so "LV" matches but "lv" or "LV_lv" does not.
        String language = sharedPref.getString("language", "en_EN");
        // getDimension returns pixels; AppUtils.adjustFontSize then reworks the value, and
        // setTextSize(float) later reads it as scaled pixels.
        int font_size = (int)getResources().getDimension(R.dimen.w_2_font_size);
        font_size = AppUtils.adjustFontSize(font_size, getActivity());
        boolean increase_font_size = true;
        // Listed languages keep the text sizes from the layouts; every other language, including
        // the default "en_EN", gets font_size applied to the page's text views.
        if(language.compareTo("LV") ==0
                || language.compareTo("NL") ==0
                || language.compareTo("HI") ==0
                || language.compareTo("FR") ==0
                || language.compareTo("PT") ==0
                || language.compareTo("RU") ==0
                || language.compareTo("CA") ==0
                || language.compareTo("IT") ==0
                || language.compareTo("PL") ==0
                || language.compareTo("TR") ==0
                || language.compareTo("DE") ==0
                || language.compareTo("RO") ==0) {
                increase_font_size = false;
        }
        // Page order may be mirrored depending on this offset
        pageOffset = AppUtils.getPageOffset(getActivity());
        // Page one: with pageOffset 0 it shows at position 0, and with pageOffset 4 at position 4,
        // since |4-0| = 4; the abs lets a nonzero offset reverse the order.
        if (position == Math.abs(pageOffset - 0)) {
            int w_1_to_display = R.layout.fragment_welcome_1;

            View wView = layoutInflater.inflate(w_1_to_display, viewGroup, false);
            wView.setSoundEffectsEnabled(soundEnabled);

            if (increase_font_size) {
                ((TextView) wView.findViewById(R.id.slogan)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.scroll_left)).setTextSize(font_size);
            }

            // Theme colours are applied after inflation, so the layout's own colours are
            // overridden on each build.
            wView.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
            ((TextView) wView.findViewById(R.id.app_name)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.slogan)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.scroll_left)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.lets_begin)).setTextColor(AppUtils.getTextColor(getActivity()));
            return wView;
        }

        // Page two matches position |pageOffset - 1|: position 1 when the offset is 0, position 3
        // when it is 4.
        if (position == Math.abs(pageOffset - 1)) {
            int w_2_to_display = R.layout.fragment_welcome_2;

            View wView = layoutInflater.inflate(w_2_to_display, viewGroup, false);
            ((TextView) wView.findViewById(R.id.seventy)).setText(String.format(AppUtils.getLocale(wView.getContext()), "%d", 70) + "%");
            wView.setSoundEffectsEnabled(soundEnabled);

            if (increase_font_size) {
                TextView view = ((TextView) wView.findViewById(R.id.w_2_slogan_a));

                view.setTextSize(font_size);

                ((TextView) wView.findViewById(R.id.w_2_slogan_a_1)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.w_2_slogan_b)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.w_2_slogan_c)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.seventy)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView2)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView3)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView4)).setTextSize(font_size);
            }

            wView.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
            
            ((TextView) wView.findViewById(R.id.w_2_slogan_a)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.w_2_slogan_b)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.w_2_slogan_c)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.w_2_slogan_a_1)).setTextColor(AppUtils.getTextColor(getActivity()));

            ((TextView) wView.findViewById(R.id.textView2)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView3)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView4)).setTextColor(AppUtils.getTextColor(getActivity()));

            ((TextView) wView.findViewById(R.id.seventy)).setTextColor(AppUtils.getTextColor(getActivity()));
            return wView;
        }

        // Page three: |pageOffset - 2| is 2 for both offset 0 and offset 4, so it stays at
        // position 2 in either order.
        if (position == Math.abs(pageOffset - 2)) {
            int w_3_to_display = R.layout.fragment_welcome_3;

            View wView = layoutInflater.inflate(w_3_to_display, viewGroup, false);
            if (increase_font_size) {
                ((TextView) wView.findViewById(R.id.seventy)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView2)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView3)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView4)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView5)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView6)).setTextSize(font_size);

                ((TextView) wView.findViewById(R.id.textView7)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.textView8)).setTextSize(font_size);
            }
            wView.setSoundEffectsEnabled(soundEnabled);

            wView.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
            
            ((TextView) wView.findViewById(R.id.seventy)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView2)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView3)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView4)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView5)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView6)).setTextColor(AppUtils.getTextColor(getActivity()));

            ((TextView) wView.findViewById(R.id.textView7)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.textView8)).setTextColor(AppUtils.getTextColor(getActivity()));

            // Substring test on the lowercased code: "en_EN" becomes "en_en" and matches, as does
            // any other code that contains "en" or "eo" anywhere.
            if (language.toLowerCase().contains("en") || language.toLowerCase().contains("eo")) {
                ((ImageView) wView.findViewById(R.id.imageView2)).setImageResource(R.drawable.welcome_3_a_lb);
            }

            return wView;
        }

        if (position == Math.abs(pageOffset - 3)) {
            int w_4_to_display = R.layout.fragment_welcome_4;

            View wView = layoutInflater.inflate(w_4_to_display, viewGroup, false);

            // Reads the preference again instead of the local language, with the same default;
            // only the exact code "IW" moves both header rows to the end side.
            if (sharedPref.getString("language", "en_EN").compareTo("IW") == 0) {
                ((LinearLayout) wView.findViewById(R.id.header_text)).setGravity(Gravity.END);
                ((LinearLayout) wView.findViewById(R.id.header_text_1)).setGravity(Gravity.END);

            }

            if (increase_font_size) {
                ((TextView) wView.findViewById(R.id.welcome_4_a)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.welcome_4_b)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.welcome_4_c)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.welcome_water)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.welcome_4_d)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.welcome_water_3)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.welcome_4_e)).setTextSize(font_size);
                ((TextView) wView.findViewById(R.id.welcome_day)).setTextSize(font_size);
            }



            // welcome_4_c_a holds an optional prefix for welcome_4_c.
            TextView prefixView = wView.findViewById(R.id.welcome_4_c_a);
            // A space is added only when the prefix has text, so an empty prefix leaves no leading
            // blank before welcome_4_c.
            if (prefixView.getText().length() > 0) {
                prefixView.setText(prefixView.getText() + " ");
            }
            wView.setSoundEffectsEnabled(soundEnabled);


            wView.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
            
            ((TextView) wView.findViewById(R.id.welcome_4_a)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_4_b)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_4_c_a)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_4_c)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_water)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_4_d)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_water_3)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_4_e)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_day)).setTextColor(AppUtils.getTextColor(getActivity()));
            return wView;
        }

        if (position == Math.abs(pageOffset - 4)) {
            int w_5_to_display = R.layout.fragment_welcome_5;

            View wView = layoutInflater.inflate(w_5_to_display, viewGroup, false);

            // Display.getSize reports the size in pixels, so the threshold below is in pixels, not
            // dp.
            Point size = new Point();
            display.getSize(size);
            int screenHeight = size.y;

            // On displays 500 pixels tall or less the start button is removed from the layout
            // entirely; GONE frees its space, unlike INVISIBLE.
            if (screenHeight <= 500) {
                wView.findViewById(R.id.start_button).setVisibility(View.GONE);
            }
            wView.setSoundEffectsEnabled(soundEnabled);

            wView.setBackgroundColor(AppUtils.getBackgroundColor(getActivity()));
            
            // In the dark theme "seventy" keeps the colour set in the layout; only the light theme
            // recolours it.
            if (!AppUtils.isDarkTheme(getActivity()))
                ((TextView) wView.findViewById(R.id.seventy)).setTextColor(AppUtils.getTextColor(getActivity()));

            ((TextView) wView.findViewById(R.id.welcome_5_a)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_5_b)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_5_c)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_5_e)).setTextColor(AppUtils.getTextColor(getActivity()));

            ((TextView) wView.findViewById(R.id.welcome_lets_begin)).setTextColor(AppUtils.getTextColor(getActivity()));
            ((TextView) wView.findViewById(R.id.welcome_press_to_start)).setTextColor(AppUtils.getTextColor(getActivity()));

            return wView;
        }


        // Reached when no branch matched. With pageOffset 2, the values |2-k| for k = 0..4 are 2,
        // 1, 0, 1, 2, so position 3 falls through to here. This view gets no font size, colours or
        // sound setting.
        return layoutInflater.inflate(R.layout.fragment_welcome_1, viewGroup, false);
    }

    @Override
    public void onDetach() {
        // Runtime.gc only asks the JVM for a collection; it runs before super.onDetach.
        Runtime.getRuntime().gc();

        super.onDetach();
    }

}
