/*
 * Spinner adapter over rows of team data that draws one text row through createView for both the
 * closed spinner and its drop-down list.
 */
package app.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mirebex.waterapp.app.R;

/**
 * Uses the raw ArrayAdapter type, so each String[] row is handed to the superclass as a plain
 * Object.
 */
public class TeamSpinnerAdapter extends ArrayAdapter  {

	private Context context;
	private String[][] teamData;
	
	public TeamSpinnerAdapter(Context context, String[][] teamData) {
		super(context, R.layout.spinner_item_team, teamData);
		this.context = context;
		this.teamData = teamData;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return this.createView(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}
	
	public View createView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if(v == null) {
			
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			v = inflater.inflate(R.layout.spinner_item_team, parent, false);
			
		}
		
		// Every row needs at least two entries, since index 1 is read below; a shorter row throws
		// ArrayIndexOutOfBoundsException.
		TextView text = v.findViewById(R.id.spinner_team_text);

		// the second column holds the team name shown to the user
		text.setText(this.teamData[position][1]);
		
		return v;
	}

}
