/*
 * Shows the stored serving sizes in a grid and lets the user pick one or add a custom one. Tapping
 * a cell copies that entry's value, image, water percentage and drink type into the settings
 * through AppUtils, tells the host activity through ServingSizeListener with "REFRESH_HOME", and
 * scrolls the Home activity to today's page. Outside basic mode a floating button opens a dialog,
 * sometimes after an interstitial ad for free users. The dialog saves the typed size as the
 * current setting, inserts it into WaterDatabase and rebuilds the grid. onAttach requires the host
 * to implement the listener, and gridView exists only after onCreateView.
 */
package com.mirebex.waterapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.db.ServingSize;
import app.db.WaterDatabase;
import app.promo.ActionCounter;
import app.promo.AdManager;
import app.promo.ServingSizeAdapter;
import app.promo.SpinnerIconAdapter;

public class ServingSizeFragment extends Fragment {

  /**
   * Cached list whose indexes match the grid adapter's positions; it is reloaded before each use.
   */
  private ServingSize[] servingSizes;
  private GridView gridView;
  private FirebaseAnalytics analytics;
  /**
   * The attached activity, seen through the callback interface; it is null after onDetach, so
   * every use checks for null.
   */
  private ServingSizeListener listener;
  private View rootView = null;


  private void onServingSizeSelected(AdapterView<?> parent, View view, int position, long id) {
    // Read again: the grid's delete popup may have removed a size since the grid was loaded.
    servingSizes = AppUtils.getServingSizes(view.getContext());
    // The stored value is converted to a float before it is saved and passed to the listener.
    final Float value = servingSizes[position].getServingSizeValue().floatValue();
    AppUtils.setServingSize(view.getContext(), value);
    AppUtils.setServingSizeImage(view.getContext(), servingSizes[position].getImage());
    AppUtils.setServingSizePercentage(view.getContext(), servingSizes[position].getPercentage().floatValue());
    AppUtils.setDrinkType(view.getContext(), servingSizes[position].getDrinkType());

    if (listener != null) {
      listener.onSettingChanged("REFRESH_HOME", value);
    }

    // The cast needs the host to be Home; any other activity type throws ClassCastException here.
    Home home = (Home) this.getActivity();
    home.scrollToPage(Home.TODAY_PAGE);
  }

  private void onAddButtonClicked(View v) {
    // The ad counter runs only in the free version without an ad-free purchase, unless the user
    // has both an unlock and an ad-free unlock. For example, unlocked but without the ad-free
    // unlock still counts.
    if (AppUtils.isFreeVersion() && !AppUtils.isAdFree(this.getActivity()) && (!AppUtils.isUnlocked(this.getActivity())
      || AppUtils.isUnlocked(this.getActivity()) && !AppUtils.isAdFreeUnlock(this.getActivity()))) {
      // The counter is bumped before shouldShowAd reads it. The dialog below opens whether or not
      // an ad is shown.
      AppUtils.incrementCounter(this.getActivity(), "ad_counter_custom_ss");
      if (AppUtils.shouldShowAd(this.getActivity(), "ad_counter_custom_ss", "ad_first_time_ss")) {
        AdManager.showInterstitial();
      }
    }

    showCustomServingDialog();
  }


  public static ServingSizeFragment newInstance() {
    ServingSizeFragment fragment = new ServingSizeFragment();
    // No arguments are stored, so the bundle is empty.
    Bundle args = new Bundle();

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-enabled each time the fragment becomes visible again.
    ActionCounter.setEnabled(true);
  }


  @Override
  public void onStart() {
    super.onStart();
    // Analytics is only set in onCreateView when getActivity() was non-null, so the event may be skipped.
    if (analytics != null) {
      Bundle bundle = new Bundle();
      bundle.putString("ScreenName", "ServingSize");
      analytics.logEvent("OnPageSelected", bundle);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Uses getActivity() throughout, so this must only be called while the fragment is attached.
   */
  public void showCustomServingDialog() {
    LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService
      (Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflater.inflate(R.layout.custom_serving_size, null);

    final Resources res = this.getResources();
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
    // The locale is applied before the dialog's resource strings are read.
    AppUtils.setLocale(this.getActivity(), sp.getString("language", "en_EN"));
    final String waterUnit = sp.getString("water_unit", "ml");


    final EditText editText = view.findViewById(R.id.custom_serving_size);
    // Ounces accept decimals, while millilitres accept whole numbers only; this matches the
    // parsing in the save handler.
    editText.setInputType(waterUnit.equals("oz")
      ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
      : InputType.TYPE_CLASS_NUMBER);

    final TextView waterUnitText = view.findViewById(R.id.custom_serving_size_water_unit_text);
    waterUnitText.setText(waterUnit);

    final Spinner spinnerIcons = view.findViewById(R.id.spinner_icons);
    spinnerIcons.setAdapter(new SpinnerIconAdapter(this.getActivity(), AppUtils.getServingSizeIcons()));
    final TextView waterPercentageText = view.findViewById(R.id.water_percentage_text);
    final Spinner drinkTypes = view.findViewById(R.id.drink_types);
    final TextView waterPercentage = view.findViewById(R.id.water_percentage);
    // Each position in the drink list either hides the percentage field or shows it with a preset
    // value (88, 70 or 90) that the user can edit.
    drinkTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only some drink types show an editable water percentage
        switch (drinkTypes.getSelectedItemPosition()) {
          case 0:
          case 1:
          case 2:
          case 6:
            waterPercentageText.setVisibility(View.GONE);
            waterPercentage.setVisibility(View.GONE);
            break;
          case 3:
            waterPercentageText.setVisibility(View.VISIBLE);
            waterPercentage.setVisibility(View.VISIBLE);
            waterPercentage.setText("88");
            break;
          case 4:

            // In basic mode this type keeps the field hidden, so the saved percentage falls back
            // to 1.0.
            if (AppUtils.isBasicMode(getActivity())) {
              waterPercentageText.setVisibility(View.GONE);
              waterPercentage.setVisibility(View.GONE);
            } else {
              waterPercentageText.setVisibility(View.VISIBLE);
              waterPercentage.setVisibility(View.VISIBLE);
              waterPercentage.setText("70");
            }
            break;
          case 5:
            waterPercentageText.setVisibility(View.VISIBLE);
            waterPercentage.setVisibility(View.VISIBLE);
            waterPercentage.setText("90");
            break;
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });


    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
    builder.setTitle(res.getString(R.string.input_serving_size));
    builder.setView(view);
    builder.setCancelable(false);

    // The positive slot carries the cancel label and only dismisses; saving sits on the negative
    // slot below.
    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        //Dismiss
      }
    });

    builder.setNegativeButton(R.string.use, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The unit is read back from the label, which holds the "water_unit" preference set above.
        final String unit = (String) ((TextView) view.findViewById(R.id.custom_serving_size_water_unit_text))
          .getText();
        Float servingSize;
        try {
          // Ounces are converted to millilitres, so the stored size is always in ml. For example,
          // "250" in ml mode gives 250f, while "250.5" throws and nothing is saved.
          if (unit.equals("oz")) {
            servingSize = AppUtils.ozToMl(Double.valueOf(Double.parseDouble(editText
              .getText().toString()))).floatValue();
          } else {
            servingSize = Integer.valueOf(Integer.parseInt(editText
              .getText().toString())).floatValue();

          }
          // Zero goes down the same failure path as unparsable input, so the dialog closes without
          // saving anything.
          if (servingSize == 0f) {
            throw new NumberFormatException();
          }

          // Defaults to 1.0, meaning fully water, when the field is hidden, empty or not a number.
          Double perc = 1.0D;
          try {
            if (waterPercentage.getVisibility() == View.VISIBLE)
              perc = Double.parseDouble(waterPercentage.getText().toString());

          } catch (NumberFormatException ex) {
            // Keep the default percentage
          }
          // Values above 1 are read as whole percents, so "88" becomes 0.88. Values of 1 or less
          // are kept as fractions.
          if (perc > 1D) {
            perc = perc / 100D;
          }
          // The drink type is stored as the spinner position, which is the same numbering the
          // visibility switch uses.
          Integer drinkType = drinkTypes.getSelectedItemPosition();

          AppUtils.setServingSize(getActivity(), servingSize);
          AppUtils.setServingSizeImage(getActivity(), spinnerIcons.getSelectedItemPosition());
          AppUtils.setServingSizePercentage(getActivity(), perc.floatValue());
          AppUtils.setDrinkType(getActivity(), drinkType);

          // The settings are written first, then the size is added to the database so that it
          // appears in the reloaded grid.
          WaterDatabase db = new WaterDatabase(getActivity());
          db.insertServingSize(servingSize, spinnerIcons.getSelectedItemPosition(), drinkType,
            perc);

          //Refresh Grid View
          servingSizes = AppUtils.getServingSizes(getActivity());
          BaseAdapter servingSizeAdapter = new ServingSizeAdapter(getActivity(), servingSizes);
          // A new adapter is built from the fresh array and set on the grid, so the grid shows the
          // inserted size.
          servingSizeAdapter.notifyDataSetChanged();
          gridView.setAdapter(servingSizeAdapter);
          if (listener != null) {
            listener.onSettingChanged("REFRESH_HOME", servingSize);
          }

        } catch (NumberFormatException e) {
          // Parse failures are only logged. They are thrown before any setting or database write,
          // so a failed entry writes nothing and does not notify the listener.
          Log.d("VALUED", String.valueOf(e.getMessage()));

        }
      }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public void loadServingSizes(Activity activity) {
    // This skips the reload when the fragment has no activity or the activity is closing.
    if (activity == null || activity.isFinishing()) {
      return;
    }

    servingSizes = AppUtils.getServingSizes(activity);
    // gridView is only assigned in onCreateView, so this must not run before the view is created.
    gridView.setAdapter(new ServingSizeAdapter(activity, servingSizes));

  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement ServingSizeListener fails at attach time instead of at the
      // first callback.
      listener = (ServingSizeListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
        + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {
    // If no activity is available, analytics stays null, and the onStart logging is skipped.
    if (this.getActivity() != null) {
      analytics = FirebaseAnalytics.getInstance(this.getActivity());
    }

    rootView = inflater.inflate(R.layout.fragment_serving, container, false);
    gridView = (GridView) rootView.findViewById(R.id.gridview);
    // Loaded here so that grid positions in the click handler line up with this array.
    servingSizes = AppUtils.getServingSizes(this.getActivity());
    gridView.setBackgroundColor(this.getResources().getColor(R.color.white));
    gridView.setAdapter(new ServingSizeAdapter(this.getActivity(), servingSizes));
    gridView.setOnItemClickListener((parent, view, position, id) -> this.onServingSizeSelected(parent, view, position, id));
    FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.addCustomServingSize);

    // In basic mode the custom-size dialog cannot be reached from this screen.
    if (AppUtils.isBasicMode(this.getActivity())) {
      fab.setVisibility(View.GONE);
    } else {
      fab.setVisibility(View.VISIBLE);
      fab.setOnClickListener(v -> this.onAddButtonClicked(v));
    }

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
    AppUtils.setLocale(this.getActivity(), sp.getString("language", "en_EN"));
    rootView.setBackgroundColor(this.getResources().getColor(R.color.white));

    return rootView;
  }

  /**
   * This fragment only sends the key "REFRESH_HOME" with the chosen serving size as a Float, in
   * millilitres.
   */
  public interface ServingSizeListener {
    void onSettingChanged(String key, Object object);
  }

}
