/*
 * Spinner adapter whose items are drawable resource ids. One shared createView draws each item as
 * an image for both the closed spinner and its drop-down list.
 */
package app.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mirebex.waterapp.app.R;

public class SpinnerIconAdapter extends ArrayAdapter<Integer> {

	private Context context;
	private Integer[] items;
	
	public SpinnerIconAdapter(Context context, Integer[] items) {
		super(context, R.layout.spinner_serving_size_icon, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return this.createView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return this.createView(position, convertView, parent);
	}
	
	/**
	 * Reuses convertView when present and only swaps the image, so both spinner views share the
	 * spinner_serving_size_icon layout.
	 */
	public View createView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if (v == null) {
			
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			v = inflater.inflate(R.layout.spinner_serving_size_icon, parent, false);
		}
		ImageView image = (ImageView) v.findViewById(R.id.spinner_icon);

		// Each item must be a valid drawable resource id; the Integer is unboxed here, so a null
		// entry throws NullPointerException.
		image.setImageResource(this.items[position]);
		
		return v;
	}

}
