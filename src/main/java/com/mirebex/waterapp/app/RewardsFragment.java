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
import promo.RewardItem;
import app.promo.RewardsAdapter;

import java.io.File;

public class RewardsFragment extends Fragment {
    private View rootView = null;
    private GridView rewardGrid;
    private RewardItem [] rewards;
    private String language;

    private void shareReward(RewardItem rewardItem, int position) {

        Intent share = new Intent(Intent.ACTION_SEND);
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(p());
            String language = sharedPreferences.getString("language", "en_EN");
            share.setType("image/png");
            Bitmap bitmap = BitmapFactory.decodeResource(R(),AppUtils.getShareImageResource(p(), position, language, 4));
            String name = "Aqualert-"+rewardItem.name.replaceAll(" ", "-")+".png";
            Uri uri = null;
            AppUtils.saveImageToCache(bitmap, name, p());
            File path = new File(p().getCacheDir(), "images");
            File newFile = new File(path, name);


            uri = FileProvider.getUriForFile(p(), R().getString(R.string.authorities_fileprovider), newFile);
            if (uri != null) {
                share.setAction(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        catch (Exception e){

        }
        share.putExtra(Intent.EXTRA_TEXT, X(R.string.aqualert_reward)+rewardItem.name);

        startActivity(Intent.createChooser(share, X(R.string.share_via)));
    }

    public static RewardsFragment newInstance() {
        RewardsFragment fragment = new RewardsFragment();
        Bundle args = new Bundle();
        fragment.C1(args);
        return fragment;
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_rewards, container, false);
        rewardGrid = (GridView) rootView.findViewById(R.id.container_list);
        rewardGrid.setBackgroundColor(p().getResources().getColor(R.color.white));

        rootView.findViewById(R.id.layout_reward).setBackgroundColor(p().getResources().getColor(R.color.white));
        Spannable title = new SpannableString(X(R.string.title_stay_motivated));
        title.setSpan(new ForegroundColorSpan(AppUtils.getPrimaryColor(p())), 0, title.length(), 0);
        title.setSpan(new AbsoluteSizeSpan((int) R().getDimension(R.dimen.title_size_small)), 0, title.length(), 0);

        loadRewards(p());

        return rootView;
    }

    @Override
    public void B0() {
        super.B0();

    }

    @Override
    public void C0() {
        super.C0();
    }

    @Override
    public boolean I0(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.I0(item);

    }

    @Override
    public void P0() {
        super.P0();
        ActionCounter.setEnabled(true);
    }

    public void loadRewards(Context context){
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            language = sharedPreferences.getString("language", "en_EN");

            int [] rewardDays = R().getIntArray(R.array.rewards_days);
            String [] rewardValues = R().getStringArray(R.array.rewards_values);
            String [] rewardNames = R().getStringArray(R.array.rewards_name);

            if(!AppUtils.isLanguageSupported(language) && rewardValues[5].compareTo("eat_healthy") == 0){
                rewardDays = AppUtils.removeIntAt(rewardDays, 5);
                rewardValues = AppUtils.removeStringAt(rewardValues, 5);
                rewardNames = AppUtils.removeStringAt(rewardNames, 5);
            }
            if(!AppUtils.isChallengeAvailable(p()) && rewardValues[0].compareTo("haa_challenge") == 0){
                rewardDays = AppUtils.removeIntAt(rewardDays, 0);
                rewardValues = AppUtils.removeStringAt(rewardValues, 0);
                rewardNames = AppUtils.removeStringAt(rewardNames, 0);
            }

            rewards = new RewardItem[rewardDays.length];

            int counter = 0;
            for(int i = 0; i < rewardDays.length; i++){


                if(rewardDays[i] == 0) {
                    if(rewardValues[i].compareTo("haa_challenge") == 0){
                        if(AppUtils.isChallengeCompleted(context)){
                            rewards[i] = new RewardItem(R().getDrawable(AppUtils.getRewardIconResource(p(), i, language, 4)), rewardNames[i], "", X(R.string.rewards_completed), false, rewardValues[i]);
                        }
                        else{
                            rewards[i] = new RewardItem(R().getDrawable(AppUtils.getRewardIconResource(p(), i, language, 4)), rewardNames[i], "", X(R.string.complete_the_challenge), true, rewardValues[i]);
                        }
                    }
                    else{
                        Log.d("premiogando", rewardNames[i]+" - "+rewardValues[i]);
                        rewards[i] = new RewardItem(R().getDrawable(AppUtils.getRewardIconResource(p(), i, language, 4)), rewardNames[i], "", X(R.string.view_more), true, rewardValues[i]);
                    }
                }
                else {

                    int count = AppUtils.getDaysLeft(p(), "count_reward_" + (counter), rewardDays[i]);

                    if (count > 0) {
                        rewards[i] = new RewardItem(R().getDrawable(AppUtils.getRewardIconResource(p(), i, language, 4)), rewardNames[i], new Integer(count).toString(), R().getString(R.string.days_left), false, rewardValues[i]);
                    } else if (i < rewardDays.length - 1) {
                        int count2 = AppUtils.getDaysLeft(p(), "count_reward_" + (counter + 1), rewardDays[i + 1]);

                        if (count2 > 0) {
                            rewards[i] = new RewardItem(R().getDrawable(AppUtils.getRewardIconResource(p(), i, language, 4)), rewardNames[i], "", X(R.string.rewards_completed), false, rewardValues[i]);
                        } else {
                            rewards[i] = new RewardItem(R().getDrawable(AppUtils.getRewardIconResource(p(), i, language, 4)), rewardNames[i], "", X(R.string.rewards_completed), true, rewardValues[i]);
                        }
                    } else {
                        rewards[i] = new RewardItem(R().getDrawable(AppUtils.getRewardIconResource(p(), i, language, 4)), rewardNames[i], "", X(R.string.rewards_completed), false, rewardValues[i]);
                    }

                    counter++;
                }


            }


            rewardGrid.setAdapter(new RewardsAdapter(p(), rewards));

            rewardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    RewardItem item = rewards[position];

                    boolean incomplete = false;
                    if(item.key.compareTo("build_muscle") == 0 || item.key.compareTo("eat_healthy") == 0 || item.key.compareTo("improve_cardio") == 0) {
                        if(!AppUtils.isRewardUnlocked(v.getContext(), item.key)){
                            Intent intent = new Intent(v.getContext(), Reward.class);
                            intent.putExtra("current_reward", position);
                            RewardsFragment.this.startActivityForResult(intent, 0);
                            p().finish();
                            return;
                        }
                    }
                    else if(item.key.compareTo("haa_challenge") == 0){
                        incomplete = !AppUtils.isChallengeCompleted(p());
                    }
                    else{
                        incomplete = !item.subtitle.isEmpty();
                    }

                    if(!incomplete) {

                        shareReward(item, position);
                    }
                }
            });

            int index = 0;

            boolean potentialReward = false;
            if(!AppUtils.isLanguageSupported(language) && rewardValues[5].compareTo("eat_healthy") == 0) {
                rewardValues = AppUtils.removeStringAt(rewardValues, 5);
            }
            if(!AppUtils.isChallengeAvailable(p()) && rewardValues[0].compareTo("haa_challenge") == 0){
                rewardValues = AppUtils.removeStringAt(rewardValues, 0);

            }

            AppUtils.saveLanguage(p(), language);
            while(index < rewardValues.length && !potentialReward){
                Log.d("GANAP", rewardValues[index]);
                if(rewardValues[index].compareTo("build_muscle") != 0 && rewardValues[index].compareTo("eat_healthy") != 0 && rewardValues[index].compareTo("improve_cardio") != 0&& rewardValues[index].compareTo("haa_challenge") != 0){
                    potentialReward = AppUtils.isRewardUnlocked(p(), rewardValues[index]);
                }

                index++;
            }

            Log.d("GANOXX", ""+index);
            if(potentialReward){

                AppUtils.setAchievedReward(p(), index-1);
                ((Home)p()).updateRewardView();
            }

            if (potentialReward && AppUtils.isRewardEventEnabled() && !AppUtils.isEventDisabled(p())) {
                if(!AppUtils.isChallengeAvailable(p())) {
                    AdManager.onStringEvent(rewardValues[index-1], 0, p(), 0, 0);
                }
                AppUtils.setRewardUnlocked(p(), rewardValues[index-1], false);
            }


        }
        catch(Exception e){
            e.printStackTrace();
        }
    }




}
