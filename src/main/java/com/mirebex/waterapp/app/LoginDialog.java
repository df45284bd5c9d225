/*
 * Shows the sign-in form, validates email and password, and starts a Firebase email sign-in whose
 * result flows through LoginCallback and then UserDataCallback back into this dialog. Those
 * callbacks share its activity, auth, database and progressDialog fields, so the object keeps
 * being used after its own dismissal, which happens right after sign-in starts. syncDailyGoal
 * writes a daily goal from local preferences to the user's record, then saves login state locally
 * and starts Home. A separate alert sends password-reset emails, and showMessage reports results
 * only while the activity is alive.
 */
package com.mirebex.waterapp.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.model.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Serves as the Context for every dialog and preference read; login completion casts it to
     * Home, so it must be a Home instance by then.
     */
    Activity activity;
    /**
     * Created in attemptLogin before sign-in starts and dismissed by whichever callback ends the
     * flow; syncDailyGoal and the callbacks assume it is non-null.
     */
    ProgressDialog progressDialog = null;

    /**
     * Root reference: syncDailyGoal writes absolute paths from it and LoginCallback reads
     * users/<uid> from it. This field and auth are assigned only in onCreate.
     */
    DatabaseReference database;
    FirebaseAuth auth;

    private EditText passwordInput;
    private EditText emailInput;

    public LoginDialog(Activity a) {
        super(a);
        activity = a;
    }

    /**
     * Asks for an email in an alert and requests a password-reset mail for it, then reports
     * success or failure in a second alert.
     */
    private void showForgotPasswordDialog() {
        if (AppUtils.isActivityAlive(activity)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(activity.getString(R.string.retrieve_password));
            final EditText input1 = new EditText(activity);
            input1.setHint(activity.getString(R.string.enter_email));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input1.setLayoutParams(lp);
            alertDialog.setView(input1);
            alertDialog.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The input is trimmed, so an entry of only spaces counts as empty and
                            // no reset request is sent.
                            String email = input1.getText().toString().trim();
                            if (!email.equals("")) {
                                dialog.dismiss();
                                final ProgressDialog wait = new ProgressDialog(activity);
                                wait.setMessage(activity.getString(R.string.please_wait_restoring));
                                wait.show();
                                auth.sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // The wait dialog closes before either outcome message is
                                        // shown.
                                        wait.dismiss();
                                        if (task.isSuccessful()) {
                                            showMessage(activity.getString(R.string.check_email), activity.getString(R.string.retrieve_password), false);
                                        } else {
                                            showMessage(activity.getString(R.string.unregistered_email), activity.getString(R.string.achi_error_dialog_title), false);
                                        }
                                    }
                                });
                            }
                        }
                    });

            alertDialog.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });
            alertDialog.create().show();
        }
    }

    /**
     * Both inputs are trimmed. Sign-in starts only when both pass validation; otherwise each
     * invalid field gets its own error and nothing is sent.
     */
    private void attemptLogin() {

        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (AppUtils.isValidEmail(email) && AppUtils.isValidPassword(password)) {

            // Stored in the field rather than a local so the callbacks can close it when the flow
            // ends.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.please_wait_restoring));
            progressDialog.show();
            // Registering with the activity ties the listener to the activity's lifecycle, so Play
            // services removes it when the activity stops.
            auth.signInWithEmailAndPassword(email, password)
                    .addOnCompleteListener(activity, new LoginCallback(this, null));

            // Only the form closes here; the callbacks keep using this object's fields afterward.
            dismiss();
        } else {
            if (!AppUtils.isValidEmail(email)) {
                emailInput.setError(activity.getString(R.string.invalid_email));
            }
            if (!AppUtils.isValidPassword(password)) {
                passwordInput.setError(activity.getString(R.string.invalid_pass));
            }

        }
    }
    /**
     * finish decides whether OK also dismisses this login dialog, not just the alert; the
     * unregistered-user path passes true. Nothing is shown once the activity is no longer alive.
     */
    public void showMessage(String message, String title, final boolean finish) {

        if (AppUtils.isActivityAlive(activity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (finish) {
                                dismiss();
                            }
                        }
                    });
            alertDialog.create().show();
        }
    }

    /**
     * Called when the stored profile's dailyGoal is 1 or less. It takes the goal from local
     * preferences, stores it in millilitres in the user's record, then finishes login locally with
     * the same steps UserDataCallback uses for a profile that already has a goal.
     */
    public void syncDailyGoal(final UserProfile profile, final String uid) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String unit = sharedPref.getString("water_unit", "ml");

        Double dailyGoal;
        // Any unit other than "ml" is treated as ounces, converted with AppUtils.ozToMl and
        // rounded to a whole number, so the written goal is in millilitres.
        if (unit.equals("ml")) {
            dailyGoal = new Integer(sharedPref.getInt("water_intake", 1706)).doubleValue();

        } else {
            int wintake = sharedPref.getInt("water_intake", 58);
            dailyGoal = (double) Math.round(AppUtils.ozToMl(wintake));
        }
        Map<String, Object> dailyGoalMap = new HashMap<>();
        // The key is an absolute path built from profile.uid, while the uid saved locally comes
        // from the uid parameter.
        dailyGoalMap.put("/users/" + profile.uid + "/dailygoal", dailyGoal);
        database.updateChildren(dailyGoalMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference firebase) {
                // databaseError is not read, so these local steps run whatever the write's
                // outcome.
                AppUtils.saveLoginStatus(activity, 1);
                AppUtils.saveTeamId(activity, profile.teamId);

                // Server totals are copied into local storage only when the profile has a
                // non-empty dateSynced and the stored uid is the empty string; the sync time saved
                // is the device's current time.
                if (profile.dateSynced != null && !profile.dateSynced.equals("") && "".equals(AppUtils.getStoredUid(activity))) {
                    AppUtils.saveTotalConsumption(activity, profile.totalConsumption.floatValue());
                    AppUtils.saveTotalScore(activity, profile.totalScore);
                    AppUtils.saveTotalScore2(activity, profile.totalScore2);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppUtils.saveDateSynced(activity, dateFormat.format(new Date()));
                }
                // The uid is saved after the check above because that check reads the previously
                // stored uid.
                AppUtils.saveUid(activity, uid);

                // Throws ClassCastException if the dialog was opened from an activity other than
                // Home.
                Home homeActivity = (Home) activity;
                homeActivity.onAppStart();
                progressDialog.dismiss();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are handled here; the forgot-password link has its own listener set
        // in onCreate.
        switch (v.getId()) {
            case R.id.sign_in_button: {
                attemptLogin();
                break;
            }
            case R.id.cancel_button: {
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.challenge_dialog);
        setTitle(activity.getString(R.string.login_title));
        Button mSignInButton = findViewById(R.id.sign_in_button);
        mSignInButton.setOnClickListener(this);
        Button mCancelButton = findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(this);
        emailInput = findViewById(R.id.user);
        passwordInput = findViewById(R.id.pass);
        View forgetPassword = findViewById(R.id.forget_pass);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });
        // auth and database are first set here, so the login and reset paths need onCreate to have
        // run; the views that reach those paths are also wired only here.
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance().getReference();

    }

}
