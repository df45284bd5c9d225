/*
 * Shows a grid of promoted apps, or a challenge logo in its place when AppUtils reports challenge
 * mode. Android calls onAttach first, which keeps the host activity as the listener. onCreateView
 * then inflates the layout, stores the root, title and grid views in fields and calls loadApps,
 * which reads those fields. loadApps builds AppItem entries from parallel title and icon arrays,
 * gives them to AppListAdapter and installs a click listener that maps each grid position to an
 * AppUtils launcher. The language preference decides whether a walk entry is added, and the same
 * captured value picks the switch that the click listener uses.
 */
package com.mirebex.waterapp.app;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.promo.AppItem;
import app.promo.AppListAdapter;

public class AppsFragment extends Fragment {

    /**
     * Set only in onAttach, so it stays null until the fragment is attached.
     */
    private OnFragmentInteractionListener listener;
    /**
     * rootView, titleView and appsGrid are filled by onCreateView; apps holds the items last built
     * by loadApps.
     */
    private View rootView = null;
    private GridView appsGrid;
    private AppItem[] apps;
    private TextView titleView;

    /**
     * Builds the fragment with an empty argument bundle, so there are no arguments to read back
     * later.
     */
    public static AppsFragment newInstance() {
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Needs rootView, titleView and appsGrid, so it is only valid after onCreateView has inflated the
     * layout. Challenge mode returns early, before any adapter or click listener is set.
     */
    public void loadApps(final Context context){
        int[] icons;
        final String[] titles;
        try{
            if(AppUtils.isInChallenge(context)){
                appsGrid.setVisibility(View.GONE);
                titleView.setText(context.getString(R.string.achi_challenge));
                rootView.findViewById(R.id.challenge_logo).setVisibility(View.VISIBLE);
                return;
            }
            // Falls back to "en_EN" when no language is stored. The value is final so that the
            // click listener reads the same language that sized the item list.
            final String language = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("language","en_EN");
            // The array size chosen here must match the writes below, which fill titles[1] and
            // icons[1] only under the same showsWalkApp test: two slots when it is true, one when
            // it is false.
            if(AppUtils.showsWalkApp(language)){
                icons = new int[2];
                titles = new String[2];
            }
            else{
                icons = new int[1];
                titles = new String[1];
            }
            titles[0] = getString(R.string.ieatwell);
            icons[0] = R.drawable.ieatwell;
            if(AppUtils.showsWalkApp(language)){
                titles[1] = getString(R.string.walk_too);
                icons[1] = R.drawable.iwalktoo;
            }
            // One AppItem per title pairs titles[i] with icons[i]. The grid shows them in this
            // order, which is the position order the click listener relies on.
            apps = new AppItem[titles.length];
            for(int i = 0; i < apps.length; i++){
                apps[i] = new AppItem(getResources().getDrawable(icons[i]),titles[i]);
            }
            appsGrid.setAdapter(new AppListAdapter(getActivity(), apps));
            appsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Positions follow the build order. With the walk app, 0 opens the eat-well
                    // app and 1 opens the walk app. Without it, the walk entry is absent and every
                    // later case moves down by one, so burpees is 5 here and 4 in the other
                    // switch.
                    if(AppUtils.showsWalkApp(language)){
                        switch (position){
                            case 1:
                                AppUtils.openWalkApp(context);
                                break;
                            case 2:
                                // isPushupsFirst swaps which workout opens here and at position 4,
                                // so these two positions always open different workouts.
                                if(AppUtils.isPushupsFirst(context))
                                    AppUtils.openWorkoutApp(context,"pushups");
                                else AppUtils.openWorkoutApp(context,"squats");
                                break;
                            case 3:
                                AppUtils.openWorkoutApp(context,"abs");
                                break;
                            case 4:
                                if(AppUtils.isPushupsFirst(context))
                                    AppUtils.openWorkoutApp(context,"squats");
                                else AppUtils.openWorkoutApp(context,"pushups");
                                break;
                            case 5://Burpies
                                AppUtils.openWorkoutApp(context,"burpees");
                                break;
                            case 6:
                                AppUtils.openExtraApp(context);
                                break;
                            case 7:
                                AppUtils.openOtherApp(context);
                                break;
                            case 0://I eat well
                                AppUtils.openEatWellApp(context);
                                break;
                            default:
                                break;
                        }
                    }
                    else{
                        switch (position){
                            case 1:
                                if(AppUtils.isPushupsFirst(context))
                                    AppUtils.openWorkoutApp(context,"pushups");
                                else AppUtils.openWorkoutApp(context,"squats");
                                break;
                            case 2:
                                AppUtils.openWorkoutApp(context,"abs");
                                break;
                            case 3:
                                if(AppUtils.isPushupsFirst(context))
                                    AppUtils.openWorkoutApp(context,"squats");
                                else AppUtils.openWorkoutApp(context,"pushups");
                                break;
                            case 4:
                                AppUtils.openWorkoutApp(context,"burpees");
                                break;
                            case 5:
                                AppUtils.openExtraApp(context);
                                break;
                            case 6:
                                AppUtils.openOtherApp(context);
                                break;
                            case 0://I eat well
                                AppUtils.openEatWellApp(context);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }catch(Exception ex){ex.printStackTrace();}
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throwing here fails at once when the host activity does not implement the listener
        // interface.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView  = inflater.inflate(R.layout.fragment_aqualert_apps, container, false);
        // The views are looked up before loadApps runs, because loadApps dereferences them.
        // Calling it earlier would throw inside its try block, and the exception would only be
        // printed.
        titleView = rootView.findViewById(R.id.aqualert_app_title);
        titleView.setTextColor(AppUtils.getTextColor(getActivity()));
        appsGrid = rootView.findViewById(R.id.container_list);
        appsGrid.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        loadApps(getActivity());
        return rootView;

    }

    /**
     * Empty marker interface that onAttach requires the host activity to implement.
     */
    public interface OnFragmentInteractionListener {

    }

}
