/*
 * Feeds an AppItem array to a list, inflating one row layout per item and styling its title,
 * background and icon with AppUtils colours. The language preference is read once when the adapter
 * is built, so bold styling follows a language change only in adapters created afterwards.
 */
package app.promo;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;

public class AppListAdapter extends BaseAdapter{
	
	private Context context;
	private AppItem[] items;
	
	private String language;
	
	public AppListAdapter(Context context, AppItem[] items) {
	    this.context = context;
	    this.items = items;
	    
	    // Falls back to en_EN when no language preference is stored.
	    language = PreferenceManager.getDefaultSharedPreferences(context).getString("language", "en_EN");
	}
	
	@Override
	public int getCount() { return items.length; }
	
	@Override
	public Object getItem(int position) { return items[position]; }
	
	/**
	 * Every row reports id 0, so rows are told apart by position alone.
	 */
	@Override
	public long getItemId(int position) { return 0; }
	
	// renders the list item for the given position
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are restyled in full below because they keep the typeface and colours of
		// their previous item.
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.aqualert_app_item, parent, false);
	  	}
	    
		((TextView)convertView.findViewById(R.id.title_app)).setText(items[position].title);
		((TextView)convertView.findViewById(R.id.title_app)).setTextColor(AppUtils.getTextColor(context));

		convertView.findViewById(R.id.fragment1).setBackgroundColor(AppUtils.getBackgroundColor(context));
		// Row 0 is always bold; row 1 is bold only when AppUtils.showsWalkApp accepts the stored
		// language; rows from 2 on stay normal.
		if(position == 0 || (position == 1 && AppUtils.showsWalkApp(language)))
        {
		    ((TextView)convertView.findViewById(R.id.title_app)).setTypeface(null, Typeface.BOLD);
		}
		else
		{
		    ((TextView)convertView.findViewById(R.id.title_app)).setTypeface(null, Typeface.NORMAL);
		}
		
		convertView.findViewById(R.id.icon_app).setVisibility(View.VISIBLE);

		convertView.findViewById(R.id.icon_app).setBackground(items[position].icon);
	  	
	  	return convertView;
	}
	
	
}
