/*
 * Dialog that collects email, password, name, access code and team to register a user for a
 * challenge. Submitting validates the fields, shows a progress dialog and starts an asynchronous
 * chain: email lookup, account creation, code check, and finally registerUser, which writes the
 * profile and stores local state. The listeners in that chain read progressDialog, the fields, the
 * selected team, auth, database and activity directly. These are package-visible, and auth and
 * database are only set in onCreate. The team list is loaded once on create and backs the spinner.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import app.model.Preferences;
import app.model.UserProfile;
import app.promo.TeamSpinnerAdapter;

import java.util.HashMap;
import java.util.Map;

public class RegisterChallengeDialog extends Dialog implements View.OnClickListener {
    /**
     * Rows of [team key, team label] filled by loadTeams; spinner positions index straight into
     * it.
     */
    private String [][] teams;

    EditText emailField;
    private EditText passwordField;
    EditText codeField;
    private EditText nameField;
    private Spinner teamSpinner;

    private String savedEmail;
    private String savedPassword;

    /**
     * Filled from teams by the spinner selection listener and null until the spinner reports a
     * selection.
     */
    String selectedTeamId;
    String selectedTeamName;


    FirebaseAuth auth;
    DatabaseReference database;
    /**
     * Created in attemptRegister; each success and failure path of the registration chain
     * dismisses it.
     */
    ProgressDialog progressDialog = null;
    Activity activity;

    public RegisterChallengeDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    /**
     * Reads the daily goal from default preferences and turns it into ml. With unit "ml" the
     * stored int is used as is (default 1706); otherwise it is ounces (default 58), converted with
     * ozToMl and rounded. The profile under /users/uid and a 0 entry under
     * /teams/teamId/userid/uid go out in one updateChildren call.
     */
    final void registerUser(final String uid, String name, String imageUrl, String code, String teamId , String teamName, final String email, final String password){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String unit = sharedPreferences.getString("water_unit", "ml");
        Double waterGoal;
        if(unit.equals("ml")){
            waterGoal = new Integer(sharedPreferences.getInt("water_intake", 1706)).doubleValue();
        }
        else{
            int dailyGoal = sharedPreferences.getInt("water_intake", 58);
            waterGoal = (double)Math.round(AppUtils.ozToMl(dailyGoal));
        }
        final UserProfile user = new UserProfile(uid, name, email, imageUrl, code, teamId, teamName, waterGoal);
        Map<String, Object>  userMap = user.toMap();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/users/" + uid, userMap);
        childUpdates.put("/teams/" + teamId + "/userid/" + uid, 0);
        // Captured before the callback so the locally saved sync date equals the one written in
        // the profile.
        final String dateSynced = user.dateSynced;
        database.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // On a write error nothing is stored locally, and the alert closes this dialog
                // when it is dismissed.
                if (databaseError != null) {
                    progressDialog.dismiss();
                    showAlert("Registration failed", activity.getString(R.string.achi_error_dialog_title));
                    return;
                }
                // Local state is saved only after the server write succeeds: password, login
                // status 2, zeroed totals, sync date and team id.
                AppUtils.setPassword(activity, password);
                AppUtils.saveLoginStatus(activity, 2);
                AppUtils.saveTotalConsumption(activity, 0.0F);
                AppUtils.saveTotalScore(activity, 0.0);
                AppUtils.saveTotalScore2(activity, 0);
                AppUtils.saveDateSynced(activity, dateSynced);
                AppUtils.saveTeamId(activity, teamId);
                // After closing, control passes to the host's onAppStart; the cast requires the
                // host activity to be a Home.
                dismiss();
                ((Home)activity).onAppStart();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * If an account is still signed in, it signs back in with the stored password and leaves this
     * dialog showing; otherwise it swaps this dialog for the login dialog.
     */
    private void handleCancel() {
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            AppUtils.signIn(activity, user.getEmail(), AppUtils.getPassword(activity));
        } else {
            (new LoginDialog(activity)).show();
            dismiss();
        }
    }

    private void attemptRegister() {
        String userName = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String code = codeField.getText().toString().trim();
        String name = nameField.getText().toString().trim();

        // Each check runs separately so every invalid field gets its own error, not just the first
        // one found.
        if (!AppUtils.isValidEmail(userName) || !AppUtils.isValidPassword(password) || code.equals("") || name.equals("")) {
            if(!AppUtils.isValidEmail(userName)){
                emailField.setError(activity.getString(R.string.invalid_email));
            }
            if(!AppUtils.isValidPassword(password)){
                passwordField.setError(activity.getString(R.string.invalid_pass));
            }
            if(name.equals("")){
                nameField.setError(activity.getString(R.string.invalid_name));
            }
            if(code.equals("")){
                codeField.setError(activity.getString(R.string.invalid_code));
            }
            return;
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.please_wait_restoring));
        progressDialog.show();

        // Starts the asynchronous chain; the handler is given this dialog and the trimmed values
        // so later steps reach both.
        auth.fetchSignInMethodsForEmail(userName)
            .addOnCompleteListener(new RegisterAccountListener(this, userName, password, code, name));
    }


    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.cancel_button:
                handleCancel();
                break;
            case R.id.sign_in_button:
                attemptRegister();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_challenge_dialog);
        setTitle(activity.getString(R.string.register_title));

        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);

        emailField = findViewById(R.id.user);
        passwordField = findViewById(R.id.pass);
        codeField = findViewById(R.id.code);
        nameField = findViewById(R.id.name);

        teamSpinner = findViewById(R.id.teams);
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTeamId = teams[position][0];
                selectedTeamName = teams[position][1];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(savedEmail != null && !savedEmail.equals("")) {
            emailField.setText(savedEmail);
        }
        if(savedPassword != null && !savedPassword.equals("")) {
            passwordField.setText(savedPassword);
        }

        // auth and database are only ready from here on, so loadTeams and any submit depend on
        // onCreate having run.
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance().getReference();
        loadTeams();
    }

    public void loadTeams(){
        database.child("teams").orderByChild("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                showAlert("The process has been canceled", "Error");

            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The array is sized from the child count, and each child fills one row in the
                // query's name order. For example, 3 teams give 3 rows, and spinner position 1
                // maps to the second team by name.
                teams = new String[(int)snapshot.getChildrenCount()][2];

                int i = 0;
                for(DataSnapshot item: snapshot.getChildren()) {
                    Preferences preferences = item.getValue(Preferences.class);
                    teams[i][0] = item.getKey();
                    teams[i][1] = preferences.label;
                    i++;
                }
                TeamSpinnerAdapter adapter =
                        new TeamSpinnerAdapter(activity, teams);
                teamSpinner.setAdapter(adapter);
            }
        });
    }

    public void showAlert(String message, String title){
        // Nothing is shown once the activity is no longer alive. Pressing OK or dismissing the
        // alert in any other way also closes this dialog.
        if(AppUtils.isActivityAlive(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dismiss();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    dismiss(); // when the alert is dismissed, dismiss this dialog as well.
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


}
