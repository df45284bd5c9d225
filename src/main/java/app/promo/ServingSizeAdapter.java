/*
 * Grid adapter that shows each ServingSize as an icon and a label in millilitres or ounces,
 * following the water_unit preference read on each getView call. Outside compact mode each cell
 * has a delete button that opens a popup. Confirming there deletes the entry, reloads the whole
 * array from AppUtils and refreshes the grid. In the free version, a deletion may also count
 * towards showing an interstitial ad.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;
import app.db.ServingSize;

public class ServingSizeAdapter extends BaseAdapter {

	private Activity activity;
	private ServingSize[] servings;
	/**
	 * Lets the anonymous click listeners reach the adapter, since this inside them means the
	 * listener.
	 */
	ServingSizeAdapter self = this;

	public ServingSizeAdapter(Activity activity, ServingSize[] servings) {
		// instantiate the objects
		this.activity = activity;
		this.servings = servings;
	}

	@Override
	public int getCount() {
		// return the number of items (length of servings array)
		return servings.length;
	}

	@Override
	public Object getItem(int arg0) {
		// items are not exposed by this adapter
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// item ids are not used by this adapter
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses convertView when given, so every property below is set again on each call to
		// replace state left by an earlier position.
		View v = convertView;

		// if there is no view for this item, inflate it and create a new one
		if (v == null) {
			// inflate the xml layout file of each serving size item
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.serving_size_grid, parent, false);
		}

		// set the background color of the view
		v.setBackgroundColor(AppUtils.getBackgroundColor(activity));

		ImageView image = (ImageView) v.findViewById(R.id.serving_size_image);
		TextView value = (TextView) v.findViewById(R.id.serving_size_value);

		// display the serving size value and unit
		SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(activity);
		String unit = prefs.getString("water_unit", "ml");

		String text;

		// Any stored unit other than ml is shown in ounces with one decimal; the ml branch keeps
		// only the integer part through intValue.
		if(!unit.equals("ml")) {

			text = String.format(AppUtils.getLocale(activity),
					"%.1f",AppUtils.mlToOz(servings[position].getServingSizeValue()));
			text = text + activity.getResources().getString(R.string.oz);

		} else {

			text = String.format(AppUtils.getLocale(activity), "%d",
					Integer.valueOf(servings[position].getServingSizeValue().intValue()))
					+ activity.getResources().getString(R.string.ml);
		}

		// The drink name is added to every entry in compact mode, and otherwise only when the
		// drink type is not 0.
		if (AppUtils.isCompactMode(activity)
				|| servings[position].getDrinkType().intValue() != 0) {

			text = text + " (" + AppUtils.
					getDrinkName(activity,servings[position]
							.getDrinkType().intValue()) + ")";
		}

		// The stored image value indexes the icon array, so it must lie within that array's
		// bounds.
		image.setImageResource(AppUtils.
				getServingSizeIcons()[servings[position].getImage().intValue()]);

		value.setText(text);

		ImageView buttonDelete = (ImageView) v.findViewById(R.id.button_delete);

		// Because views are recycled, the else branch has to make the button visible again after
		// compact mode hid it.
		if (AppUtils.isCompactMode(activity)) {

			buttonDelete.setVisibility(View.GONE);

		} else {

			buttonDelete.setVisibility(View.VISIBLE);
			buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View deleteView = inflater.inflate(
							R.layout.popup_delete_serving_size, null);

					final PopupWindow popup = new PopupWindow(deleteView,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);

					Button delete = (Button) deleteView
							.findViewById(R.id.button_delete);

					delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// servings and position are read when the click fires; the array is
							// then replaced wholesale, so getCount and later clicks see the
							// reloaded list.
							AppUtils.deleteServingSize(activity,
									servings[position].getId());
							servings = AppUtils.getServingSizes(activity);
							self.notifyDataSetChanged();
							popup.dismiss();

							// The counter advances only when the user is neither ad-free nor both
							// unlocked and ad-free-unlocked; shouldShowAd then decides from that
							// counter and its first-time key.
							if(AppUtils.isFreeVersion()) {

                                // count deletions of custom serving sizes and show an ad when due
                                if(AppUtils.isAdFree(activity)) {

                                } else {
                                    if(AppUtils.isUnlocked(activity) &&
                                            AppUtils.isAdFreeUnlock(activity)) {

                                    } else {
                                        AppUtils.incrementCounter(activity,"ad_counter_del_custom_ss");
                                        if (AppUtils.shouldShowAd(activity, "ad_counter_del_custom_ss", "ad_first_time_del_ss")) {
                                            AdManager.showInterstitial();
                                        }
                                    }
                                }
                            }
						}
					});

					popup.setOutsideTouchable(true);
					popup.setFocusable(true);
					popup.setBackgroundDrawable(new BitmapDrawable());
					// Anchors the popup below the delete button, shifted 70 pixels to the left.
					popup.showAsDropDown(buttonDelete, -70, 0);

				}
			});
		}
		return v;
	}
}
