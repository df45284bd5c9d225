/*
 * Fragment showing a grid of rewards built from three parallel resource arrays of days, keys and
 * names, trimmed by language and challenge status. loadRewards builds one RewardItem per entry
 * from days-left counters. It then sets click handling that opens the Reward screen or shares the
 * reward image. Finally it scans the keys again for the first unlocked plain reward and records it
 * as achieved. shareReward writes the icon into the cache and shares it through a FileProvider
 * URI. Exceptions during loading are caught and printed.
 */
package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.promo.ActionCounter;
import app.promo.AdManager;
import app.promo.RewardItem;
import app.promo.RewardsAdapter;

import java.io.File;

public class RewardsFragment extends Fragment {
    private View rootView = null;
    private GridView rewardGrid;
    private RewardItem [] rewards;
    private String language;

    /**
     * Builds a send intent with the icon as a PNG stream plus text. If image preparation throws,
     * the text is still shared without the stream. position picks the icon, so it must be the
     * index in the trimmed list.
     */
    private void shareReward(RewardItem rewardItem, int position) {

        Intent share = new Intent(Intent.ACTION_SEND);
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String language = sharedPreferences.getString("language", "en_EN");
            share.setType("image/png");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),AppUtils.getRewardIconResource(getActivity(), position, language, 4));
            // For example, the title "Drink More" gives the file name Aqualert-Drink-More.png.
            String name = "Aqualert-"+rewardItem.title.replaceAll(" ", "-")+".png";
            Uri uri = null;
            AppUtils.saveImageToCache(bitmap, name, getActivity());
            // This path expects saveImageToCache to have written the file under the cache images
            // folder with this same name.
            File path = new File(getActivity().getCacheDir(), "images");
            File newFile = new File(path, name);


            uri = FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.authorities_fileprovider), newFile);
            if (uri != null) {
                share.setAction(Intent.ACTION_SEND);
                // The receiving app needs read permission on the content URI to open the image.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        catch (Exception e){

        }
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.aqualert_reward)+rewardItem.title);

        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
    }

    public static RewardsFragment newInstance() {
        RewardsFragment fragment = new RewardsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_rewards, container, false);
        rewardGrid = rootView.findViewById(R.id.container_list);
        rewardGrid.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

        rootView.findViewById(R.id.layout_reward).setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        Spannable title = new SpannableString(getString(R.string.title_stay_motivated));
        title.setSpan(new ForegroundColorSpan(AppUtils.getBackgroundColor(getActivity())), 0, title.length(), 0);
        title.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.title_size_small)), 0, title.length(), 0);

        loadRewards(getActivity());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();
        ActionCounter.setEnabled(true);
    }

    public void loadRewards(Context context){
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            language = sharedPreferences.getString("language", "en_EN");

            int [] rewardDays = getResources().getIntArray(R.array.rewards_days);
            String [] rewardValues = getResources().getStringArray(R.array.rewards_values);
            String [] rewardNames = getResources().getStringArray(R.array.rewards_name);

            // The same index is removed from all three arrays so they stay aligned. It is only
            // removed when slot 5 still holds eat_healthy.
            if(!AppUtils.isFullRewardsLanguage(language) && rewardValues[5].compareTo("eat_healthy") == 0){
                rewardDays = AppUtils.removeIntAt(rewardDays, 5);
                rewardValues = AppUtils.removeStringAt(rewardValues, 5);
                rewardNames = AppUtils.removeStringAt(rewardNames, 5);
            }
            // This runs after the index 5 removal, so slot 0 is still the first original entry.
            if(!AppUtils.isInChallenge(getActivity()) && rewardValues[0].compareTo("haa_challenge") == 0){
                rewardDays = AppUtils.removeIntAt(rewardDays, 0);
                rewardValues = AppUtils.removeStringAt(rewardValues, 0);
                rewardNames = AppUtils.removeStringAt(rewardNames, 0);
            }

            rewards = new RewardItem[rewardDays.length];

            // counter numbers only the entries with non-zero days. For example, days [0, 7, 30]
            // use count_reward_0 for the 7-day entry and count_reward_1 for the 30-day entry.
            int counter = 0;
            for(int i = 0; i < rewardDays.length; i++){


                // Zero-day entries ignore counters: the challenge entry depends on challenge
                // completion, and the others show view more.
                if(rewardDays[i] == 0) {
                    if(rewardValues[i].compareTo("haa_challenge") == 0){
                        if(AppUtils.isChallengeFinished(context)){
                            rewards[i] = new RewardItem(getResources().getDrawable(AppUtils.getRewardIconResource(getActivity(), i, language, 4)), rewardNames[i], "", getString(R.string.rewards_completed), false, rewardValues[i]);
                        }
                        else{
                            rewards[i] = new RewardItem(getResources().getDrawable(AppUtils.getRewardIconResource(getActivity(), i, language, 4)), rewardNames[i], "", getString(R.string.complete_the_challenge), true, rewardValues[i]);
                        }
                    }
                    else{
                        Log.d("premiogando", rewardNames[i]+" - "+rewardValues[i]);
                        rewards[i] = new RewardItem(getResources().getDrawable(AppUtils.getRewardIconResource(getActivity(), i, language, 4)), rewardNames[i], "", getString(R.string.view_more), true, rewardValues[i]);
                    }
                }
                else {

                    int count = AppUtils.getDaysLeft(getActivity(), "count_reward_" + (counter), rewardDays[i]);

                    // Still counting down, so the remaining days are shown as the value.
                    if (count > 0) {
                        rewards[i] = new RewardItem(getResources().getDrawable(AppUtils.getRewardIconResource(getActivity(), i, language, 4)), rewardNames[i], new Integer(count).toString(), getResources().getString(R.string.days_left), false, rewardValues[i]);
                    } else if (i < rewardDays.length - 1) {
                        int count2 = AppUtils.getDaysLeft(getActivity(), "count_reward_" + (counter + 1), rewardDays[i + 1]);

                        if (count2 > 0) {
                            rewards[i] = new RewardItem(getResources().getDrawable(AppUtils.getRewardIconResource(getActivity(), i, language, 4)), rewardNames[i], "", getString(R.string.rewards_completed), false, rewardValues[i]);
                        } else {
                            rewards[i] = new RewardItem(getResources().getDrawable(AppUtils.getRewardIconResource(getActivity(), i, language, 4)), rewardNames[i], "", getString(R.string.rewards_completed), true, rewardValues[i]);
                        }
                    } else {
                        rewards[i] = new RewardItem(getResources().getDrawable(AppUtils.getRewardIconResource(getActivity(), i, language, 4)), rewardNames[i], "", getString(R.string.rewards_completed), false, rewardValues[i]);
                    }

                    counter++;
                }


            }


            rewardGrid.setAdapter(new RewardsAdapter(getActivity(), rewards));

            rewardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The three special keys open the Reward screen while locked, passing the
                    // position, and finish the activity. The challenge key can be shared only once
                    // the challenge is finished. Any other key can be shared only when lockText is
                    // empty.
                    RewardItem item = rewards[position];

                    boolean incomplete = false;
                    if(item.key.compareTo("build_muscle") == 0 || item.key.compareTo("eat_healthy") == 0 || item.key.compareTo("improve_cardio") == 0) {
                        if(!AppUtils.isRewardUnlocked(v.getContext(), item.key)){
                            Intent intent = new Intent(v.getContext(), Reward.class);
                            intent.putExtra("current_reward", position);
                            RewardsFragment.this.startActivityForResult(intent, 0);
                            getActivity().finish();
                            return;
                        }
                    }
                    else if(item.key.compareTo("haa_challenge") == 0){
                        incomplete = !AppUtils.isChallengeFinished(getActivity());
                    }
                    else{
                        incomplete = !item.lockText.isEmpty();
                    }

                    if(!incomplete) {

                        shareReward(item, position);
                    }
                }
            });

            int index = 0;

            boolean potentialReward = false;
            // Reloaded and trimmed with the same rules as above, so indexes here match the grid
            // positions.
            rewardValues = getResources().getStringArray(R.array.rewards_values);
            if(!AppUtils.isFullRewardsLanguage(language) && rewardValues[5].compareTo("eat_healthy") == 0) {
                rewardValues = AppUtils.removeStringAt(rewardValues, 5);
            }
            if(!AppUtils.isInChallenge(getActivity()) && rewardValues[0].compareTo("haa_challenge") == 0){
                rewardValues = AppUtils.removeStringAt(rewardValues, 0);

            }

            AppUtils.saveLanguage(getActivity(), language);
            // Stops at the first unlocked key that is not one of the four special ones. index ends
            // one past that key. For example, a first unlocked key at 2 exits with index 3, so the
            // code below uses 2.
            while(index < rewardValues.length && !potentialReward){
                Log.d("GANAP", rewardValues[index]);
                if(rewardValues[index].compareTo("build_muscle") != 0 && rewardValues[index].compareTo("eat_healthy") != 0 && rewardValues[index].compareTo("improve_cardio") != 0&& rewardValues[index].compareTo("haa_challenge") != 0){
                    potentialReward = AppUtils.isRewardUnlocked(getActivity(), rewardValues[index]);
                }

                index++;
            }

            Log.d("GANOXX", ""+index);
            if(potentialReward){

                // The host activity must be a Home for the reward view refresh.
                AppUtils.setAchievedReward(getActivity(), index-1);
                ((Home)getActivity()).updateRewardView();
            }

            // The ad event is sent only outside a challenge. The reward code is saved whenever an
            // unlocked reward was found and events are allowed.
            if (potentialReward && AppUtils.isRewardEventEnabled() && !AppUtils.isEventDisabled(getActivity())) {
                if(!AppUtils.isInChallenge(getActivity())) {
                    AdManager.onStringEvent(rewardValues[index-1], 0, getActivity(), 0, 0);
                }
                AppUtils.saveRewardCode(getActivity(), rewardValues[index-1], false);
            }


        }
        catch(Exception e){
            e.printStackTrace();
        }
    }




}
