/*
 * Shows one reward chosen by the current_reward extra and lets the user claim it, open suggested
 * apps or go back. onCreate maps the reward's position to its key in rewards_values, dropping
 * haa_challenge when the user is not in a challenge. The key's position in rewardKeys then picks
 * the description, action titles and app slots. Claiming plays a sound, logs an ad event for free
 * users and records the reward through AppUtils, and every exit restarts Home and finishes this
 * activity.
 */
package com.mirebex.waterapp.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.promo.AdManager;

public class Reward extends BaseActivity {

    /**
     * The three view-id arrays are parallel: slot i of each names the icon, title and button of
     * the i-th suggested app, four slots in all.
     */
    final int[] appIconViewIds =  { R.id.reward_app_icon_1, R.id.reward_app_icon_2, R.id.reward_app_icon_3, R.id.reward_app_icon_4};
    final int[] appTitleViewIds = {R.id.reward_app_title_1, R.id.reward_app_title_2, R.id.reward_app_title_3, R.id.reward_app_title_4 };
    final int[] appButtonViewIds = { R.id.reward_app_1, R.id.reward_app_2, R.id.reward_app_3, R.id.reward_app_4};
    /**
     * Rows are picked by the reward's key in rewardKeys order; onCreate may replace the first two
     * rows with paid variants.
     */
    final int[] actionTitleIds = { R.array.reward_action_build_muscle, R.array.reward_action_eat_healthy ,
            R.array.reward_action_improve_cardio };
    final int[] descriptionIds = {
            R.array.reward_text_build_muscle, R.array.reward_text_eat_healthy, R.array.reward_text_improve_cardio};
    /**
     * Rows follow rewardKeys and columns follow the four app slots; entries stay null or 0 unless
     * onCreate fills them, and an empty slot hides its button.
     */
    final String[][] appPackages = new String[3][4] ;
    final int[][] rewardIconIds = new int[3][4] ;
    final int[][] rewardStringIds = new int[3][4];
    final String[] rewardKeys = {"build_muscle", "eat_healthy", "improve_cardio"};

    /**
     * It is never changed here, so claimReward always reports index 0 to AdManager.
     */
    private int currentIndex = 0;

    private void returnHome(View view){

            Intent intent =  new Intent(Reward.this, Home.class);
            intent.putExtra("isFirstTime", false);
            intent.putExtra("showMessage", false);
            intent.putExtra("current", AppUtils.getCurrent());
            // This activity finishes right after starting Home, so it is gone before any result
            // could come back.
            startActivityForResult(intent, 0);


        this.finish();
    }

    private void installApp(Context context, int index, int index2){
        // Kind 0 opens the store page for that slot's package, kind 1 opens the Fit install flow
        // whatever the slot is, and kind 2 does nothing.
        if(index == 0) {
            AppUtils.openAppStore(context, appPackages[index][index2]);
        } else if(index == 1){
            AppUtils.openFitInstall(context);
        }

    }
    private void claimReward(Context context, String rewardKey, int index){

        // The ad event fires only for free users who are outside a challenge and have no premium.
        if(AppUtils.isFreeVersion() && !AppUtils.isInChallenge(this) && !AppUtils.isPremium(this)) {
            AdManager.onStringEvent(rewardKey, 0, context, 0, currentIndex);
        }
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Sound is on unless the app_sound preference is false, and nothing plays in silent ringer
        // mode.
        Boolean playAudio = Boolean.valueOf(sharedPreferences.getBoolean("app_sound", true));
        if (playAudio && audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {


            MediaPlayer mpintro = MediaPlayer.create(context, R.raw.congratulation);
            // create returns null when the player cannot be prepared, and then nothing plays.
            if (mpintro != null) {

                mpintro.start();
                // The player releases itself on completion, which frees its resources.
                mpintro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.release();
                        }


                    }
                });
            }
        }
        Log.d("premiogando", "aca esta la cosa:  - " + rewardKey);
        // The reward is saved by its key and marked achieved by its position, the same rewardIndex
        // the screen was opened with.
        AppUtils.saveRewardCode(context, rewardKey, true);
        AppUtils.setAchievedReward(context, index);

    }




    @Override
    public void onBackPressed(){
        returnHome(null);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to en_EN and is passed to the reward icon lookup.
        String language = sharedPreferences.getString("language", "en_EN");

        // Free users get one suggested app in the eat_healthy row, slot 0; other users have the
        // app card hidden and paid wording in the first two action rows.
        if(AppUtils.isFreeVersion() && !AppUtils.isPremium(this)){
            appPackages[1][0] = "ieatwell";
            rewardIconIds[1][0] = R.drawable.ieatwell;
            rewardStringIds[1][0] = R.string.ieatwell;
        } else {
            findViewById(R.id.card_container_apps).setVisibility(View.GONE);
            actionTitleIds[0] = R.array.reward_action_build_muscle_paid;
            actionTitleIds[1] = R.array.reward_action_eat_healthy_paid;
        }

        Intent intent = getIntent();
        // Without the extra, the fourth reward in the list is shown.
        final int rewardIndex =   (Integer) intent.getIntExtra("current_reward", 3);

        final String[] rewardValues = (String[])getResources().getStringArray(R.array.rewards_values);
        String[] rewardValues2 = rewardValues;
        // Outside a challenge, a leading haa_challenge entry is dropped and positions shift: with
        // rewardIndex 0, the reward is the second entry of rewards_values.
        if(!AppUtils.isInChallenge(this) && rewardValues[0].compareTo("haa_challenge") == 0){
            rewardValues2 = AppUtils.removeStringAt(rewardValues, 0);
        }
        final String[] rewardValuesFinal = rewardValues2;

        View bgView = findViewById(R.id.reward_id);
        bgView.setBackgroundColor(getResources().getColor(R.color.white));

        View titleView = findViewById(R.id.title_linear);
        titleView.setBackgroundColor(( AppUtils.getBackgroundColor( this)));
        View descriptionView = findViewById(R.id.reward_description_container);
        descriptionView.setBackgroundColor(( AppUtils.getBackgroundColor( this)));
        final Context activity = this;


        TextView titleTextView =(TextView) findViewById(R.id.reward_title);
        String [] titles = getResources().getStringArray(R.array.rewards_name);

        // The title is found by the key's position in the unfiltered list, so it stays aligned
        // with rewards_name after the removal above.
        titleTextView.setText(titles[java.util.Arrays.asList(rewardValues).indexOf(rewardValuesFinal[rewardIndex])]);
        titleTextView.setTextColor(AppUtils.getTextColor(this));

        final View closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnHome(v);
            }
        });
        findViewById(R.id.reward_icon).setBackground(getResources().getDrawable(AppUtils.getRewardIconResource(this, rewardIndex, language, 4)));

        // The reward's own key picks its kind: positions in the rewards page's list do not repeat
        // the three kinds.
        final int index =  java.util.Arrays.asList(rewardKeys).indexOf(rewardValuesFinal[rewardIndex]);

        // If the key is not one of rewardKeys, index is -1 and this lookup throws.
        if(!AppUtils.isRewardShown(this, rewardKeys[index])) {
            AppUtils.setRewardShown(this, rewardKeys[index], true);
        }
        String[] descriptions = getResources().getStringArray(descriptionIds[index]);

        TextView descrptionView =(TextView) findViewById(R.id.reward_description);
        // Only the first description string is shown.
        descrptionView.setText(descriptions[0]);
        descrptionView.setTextColor(AppUtils.getTextColor(this));

        for(int i = 0; i < appIconViewIds.length; i++){
            final int index2 = i;
            // Outside the free case every slot is null, so all four buttons are hidden.
            if(appPackages[index][i] != null) {
                findViewById(appIconViewIds[i]).setBackground(getResources().getDrawable(rewardIconIds[index][i]));


                ((TextView) findViewById(appTitleViewIds[i])).setText(getString(R.string.install) + " " + getString(rewardStringIds[index][i]));
                findViewById(appButtonViewIds[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installApp(activity, index, index2);


                    }
                });
            } else {
                findViewById(appButtonViewIds[i]).setVisibility(View.GONE);
            }
        }

        // Entries 0 and 1 label the two claim buttons and entry 2 labels the not-now button, so
        // each array needs at least three items.
        String[] actionTitles = getResources().getStringArray(actionTitleIds[index]);

        TextView giveText1 =(TextView) findViewById(R.id.reward_give_im_doing);
        giveText1.setText(actionTitles[0]);
        giveText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimReward(activity, rewardValuesFinal[rewardIndex], rewardIndex);
                returnHome(v);


            }
        });
        TextView giveText2 =(TextView) findViewById(R.id.reward_give_im_using);
        // The second claim button appears only for free users without premium.
        if(AppUtils.isFreeVersion() && !AppUtils.isPremium(this)) {
            giveText2.setText(actionTitles[1]);
            giveText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    claimReward(activity, rewardValuesFinal[rewardIndex], rewardIndex);
                    returnHome(v);

                }
            });
        } else {
            giveText2.setVisibility(View.GONE);
        }
        TextView btnCancel =(TextView) findViewById(R.id.reward_not_now);
        btnCancel.setText(actionTitles[2]);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnHome(v);
            }
        });



    }
}
