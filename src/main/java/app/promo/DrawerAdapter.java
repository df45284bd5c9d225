/*
 * Renders navigation drawer rows from a list of DrawerItem objects, showing each item's optional
 * icon and its name in the app's text colour.
 */
package app.promo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter {
	public DrawerAdapter(Context context, List items) {
		super(context, 0, items);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawer_list_item, null);
		}

        ImageView imageViewIcon = convertView.findViewById(R.id.icon);
        TextView textViewName = convertView.findViewById(R.id.name);
        Log.d("TEXTOSIZE", textViewName.getTextSize()+"");
        // Every list element must be a DrawerItem, since the raw item is cast here.
        DrawerItem menuItem = (DrawerItem) getItem(position);

        // An icon id above 0 marks an icon; 0 or a negative id hides the image and skips
        // setImageResource.
        imageViewIcon.setVisibility(menuItem.getIcon() > 0?View.VISIBLE:View.GONE);

        if (menuItem.getIcon() > 0) imageViewIcon.setImageResource(menuItem.getIcon());

        textViewName.setText(menuItem.getName());
        textViewName.setTextColor(AppUtils.getTextColor(convertView.getContext()));
        return convertView;
	}
}
