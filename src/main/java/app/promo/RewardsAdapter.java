/*
 * Fills a reward list with one inflated row per RewardItem, showing title, description, icon and a
 * coloured description banner. Three reward keys unlock through AppUtils.isRewardUnlocked and the
 * challenge key through AppUtils.isChallengeFinished. Any other item counts as locked whenever its
 * lockText is non-empty. Locked rows get the lock drawable and the locked banner colour. Unlocked
 * rows get their own icon and the serving-size banner colour, and highlighted unlocked rows also
 * tint the description text to match.
 */
package app.promo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;

public class RewardsAdapter extends BaseAdapter {
	
	private Context context;
	private RewardItem[] items;
	
	public RewardsAdapter(Context context, RewardItem[] items) {
	    this.context = context;
	    this.items = items;
	}
	
	@Override
	public int getCount() { return items.length; }
	
	@Override
	public Object getItem(int position) { return items[position]; }
	
	@Override
	public long getItemId(int position) { return 0; }
	
	// renders the list item for the given position
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.fragment_rewards, parent, false);
	  	}
	    
		// All four views are looked up on every call, so the row layout must contain each id.
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
		LinearLayout description = (LinearLayout) convertView.findViewById(R.id.description);

		Drawable icon = null;

		RewardItem item = (RewardItem) getItem(position);

		// Text colours are reset at the start of each call, so a recycled row never keeps the
		// highlight colour of its previous item. A white theme text colour is replaced by dark
		// grey for the title and grey for the description.
		tvTitle.setTextColor(AppUtils.getTextColor(context));
		tvDescription.setTextColor(AppUtils.getTextColor(context));

		if(AppUtils.getTextColor(context) != Color.WHITE) {
			tvTitle.setTextColor(AppUtils.getTextColor(context));

			tvDescription.setTextColor(AppUtils.getTextColor(context));
		}
		else {
		    tvTitle.setTextColor(Color.DKGRAY);
		    tvDescription.setTextColor(Color.GRAY);
        }

		tvTitle.setText(item.title);
        convertView.setBackgroundColor(AppUtils.getBackgroundColor(context));

        // compareTo returning 0 is an exact, case-sensitive key match. These three keys and the
        // challenge key below set only banner and icon, then fall through to the shared tail.
        if(item.key.compareTo("build_muscle") == 0 ||
				item.key.compareTo("eat_healthy") == 0 ||
				item.key.compareTo("improve_cardio") == 0){
            Log.d("premiogando", item.key + " - " + AppUtils.isRewardUnlocked(context, item.key));
		    if(AppUtils.isRewardUnlocked(context, item.key)){
                description.setBackgroundColor(context.getResources().getColor(R.color.serving_size_banner));
                if(item.highlighted)
                    tvDescription.setTextColor(context.getResources().getColor(R.color.serving_size_banner));
                icon = item.icon;
            } else {
                description.setBackgroundColor(context.getResources().getColor(R.color.loked_banner));
                icon = context.getResources().getDrawable(R.drawable.reward_lock);
            }
        } else if (item.key.compareTo("haa_challenge")==0){
            if(AppUtils.isChallengeFinished(context)){
                description.setBackgroundColor(context.getResources().getColor(R.color.serving_size_banner));
                if(item.highlighted)
                    tvDescription.setTextColor(context.getResources().getColor(R.color.serving_size_banner));
                icon = item.icon;
            } else {
                description.setBackgroundColor(context.getResources().getColor(R.color.loked_banner));
                icon = context.getResources().getDrawable(R.drawable.reward_lock);
            }
        } else if (!item.lockText.isEmpty()){
            description.setBackgroundColor(context.getResources().getColor(R.color.loked_banner));
            tvDescription.setText(item.lockText + " " + item.description);

            icon = context.getResources().getDrawable(R.drawable.reward_lock);
            ivIcon.setImageDrawable(icon);
            return convertView;
        } else {
            // Items without a lock text are always shown unlocked and also return early, so the
            // shared tail runs only for the four key-gated rewards.
            description.setBackgroundColor(context.getResources().getColor(R.color.serving_size_banner));
            if(item.highlighted)
                tvDescription.setTextColor(context.getResources().getColor(R.color.serving_size_banner));
            tvDescription.setText(item.description);
            icon = item.icon;
            ivIcon.setImageDrawable(icon);
            return convertView;
        }

		// Unlocked key-gated rewards show their own icon and locked ones the lock drawable; their
		// description never carries the lock text.
		ivIcon.setImageDrawable(icon);
		tvDescription.setText(item.description);

		return convertView;
	}
}
