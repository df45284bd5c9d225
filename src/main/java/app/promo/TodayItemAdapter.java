/*
 * List adapter over TodayItem entries that builds each row's text from amount, unit, drink name
 * and an optional water equivalent, and shows the time only outside compact mode. Each row's
 * delete icon passes the item's id to the owning fragment, which must be a WaterHomeFragment.
 */
package app.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;
import com.mirebex.waterapp.app.WaterHomeFragment;

import java.util.ArrayList;

public class TodayItemAdapter extends BaseAdapter {

	protected Fragment fragment;
	protected ArrayList<TodayItem> items;

	public TodayItemAdapter(Fragment fragment, ArrayList<TodayItem> items) {
		this.fragment = fragment;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the item's own id as the row id, not its position.
		return this.items.get(position).id.intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		if (convertView != null) {
			v = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) this.fragment.getActivity().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so layout parameters on the root of fragment_today_item
			// are not applied.
			v = inflater.inflate(R.layout.fragment_today_item, null);
		}

		v.setBackgroundColor(AppUtils.getBackgroundColor(this.fragment.getActivity()));

		final TodayItem item = this.items.get(position);

		String drinkType = "";

		// show the water equivalent of the drink when it applies
		if(item.showWaterAmount.booleanValue()) {
			// For waterAmount 200 and unit ml, the suffix becomes " = 200ml (" plus the first
			// drinkTypes entry plus ")"; compact mode leaves it out.
			drinkType = " = " + item.waterAmount + item.unit + " (" +
					this.fragment.getResources().
							getStringArray(
									R.array.drinkTypes)[0] + ")";
		}

		String text = "";

		if(AppUtils.isCompactMode
				(this.fragment.getActivity())) {

			text = item.amount + item.unit;

		} else {

			text = item.amount + item.unit + " " + item.drinkName
					+ drinkType;

		}
		((TextView) v.findViewById(R.id.serving_size)).setText(text);
		((TextView) v.findViewById(R.id.serving_size)).setTextColor(AppUtils.getTextColor(this.fragment.getActivity()));

		// Compact mode removes the date view from the layout with GONE instead of clearing its
		// text.
		if(AppUtils.isCompactMode
				(this.fragment.getActivity())) {

			v.findViewById(R.id.date).setVisibility(View.GONE);

		} else {

			((TextView) v.findViewById(R.id.date))
					.setText(item.time);
			((TextView) v.findViewById(R.id.date)).setTextColor(AppUtils.getTextColor(this.fragment.getActivity()));

		}
		// The listener captures this call's item, so it is set again on every bind for recycled
		// views. The cast throws ClassCastException if the adapter was built with another Fragment
		// type.
		v.findViewById(R.id.icon_delete).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((WaterHomeFragment) fragment).
								removeWater(item.id);

					}
				});

		return v;

	}

}
