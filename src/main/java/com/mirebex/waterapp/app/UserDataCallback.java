/*
 * Receives the one-time read of users/<uid> after sign-in and decides how login finishes. A
 * missing record shows an unregistered-user message whose OK also closes the login form, and the
 * user is signed out. A dailyGoal of 1 or less hands off to LoginDialog.syncDailyGoal; otherwise
 * login state is saved locally and Home starts directly.
 */
package com.mirebex.waterapp.app;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import app.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;

class UserDataCallback implements ValueEventListener {
    final LoginCallback callback;
    UserDataCallback(LoginCallback callback){
        this.callback = callback;
    }
    @Override
    public void onCancelled(DatabaseError databaseError) {
        callback.dialog.progressDialog.dismiss();
        callback.dialog.showMessage("The process has been canceled", "Error", false);

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot.getValue()!=null){
            UserProfile user = dataSnapshot.getValue(UserProfile.class);
            // A goal of 1 or less is taken as unset and replaced from local preferences before
            // login completes.
            if(user.dailyGoal<=1){
                callback.dialog.syncDailyGoal(user,callback.uid);

            }else{

                // These steps mirror syncDailyGoal's completion listener, so a change to what
                // login saves must be made in both places.
                AppUtils.saveLoginStatus(callback.dialog.activity, 1);
                AppUtils.saveTeamId(callback.dialog.activity, user.teamId);

                if(user.dateSynced!=null&&!user.dateSynced.equals("")&&"".equals(AppUtils.getStoredUid(callback.dialog.activity))){
                    AppUtils.saveTotalConsumption(callback.dialog.activity,user.totalConsumption.floatValue());
                    AppUtils.saveTotalScore(callback.dialog.activity,user.totalScore);
                    AppUtils.saveTotalScore2(callback.dialog.activity,user.totalScore2);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppUtils.saveDateSynced(callback.dialog.activity,dateFormat.format(new Date()));
                }
                AppUtils.saveUid(callback.dialog.activity, callback.uid);

                Home homeActivity = (Home) callback.dialog.activity;
                homeActivity.onAppStart();
                callback.dialog.progressDialog.dismiss();
            }
        }else{
            // signOut runs after the message is queued, so a user without a record under
            // users/<uid> does not stay signed in.
            callback.dialog.progressDialog.dismiss();
            callback.dialog.showMessage(callback.dialog.activity.getString(R.string.unregistered_user), "Error", true);
            callback.dialog.auth.signOut();
        }
    }
}
