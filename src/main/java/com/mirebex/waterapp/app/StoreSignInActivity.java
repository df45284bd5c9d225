/*
 * Backs up the app's data to a Drive file after the user signs in with Google. A tap on the
 * sign-in button runs startSignIn, which shows a progress dialog and launches the Google sign-in
 * screen. onActivityResult then either exchanges the account for a Firebase credential first or
 * goes straight to Drive, as AppUtils.skipFirebaseSignIn decides. On success, backupResultCallback
 * serializes the backup object on a worker thread and creates the file in the root folder, and
 * createFileResultCallback reports the outcome. The shared googleApiClient is connected in onStart
 * and disconnected in onStop. Errors and completion are shown through showMessageDialog, which
 * finishes the activity once the dialog closes.
 */
package com.mirebex.waterapp.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import drive.api.ChangesApi;
import drive.api.ContentsHandle;
import drive.api.Drive;
import drive.api.DriveContentsClient;
import drive.api.DriveMetadata;

public class StoreSignInActivity extends FragmentActivity implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {

    /**
     * One request code serves both the sign-in intent and the connection-failure resolution in
     * onConnectionFailed, so both results reach the same branch of onActivityResult and are parsed
     * as a sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Built in onCreate and carries the sign-in, Drive and app-indexing APIs. Every Drive call
     * below checks or needs it to be connected, so those calls only work between onStart and
     * onStop.
     */
    private GoogleApiClient googleApiClient;

    private FirebaseAuth firebaseAuth;

    /**
     * Null until startSignIn runs. onConnectionFailed and a failed result check for null because a
     * connection can fail before the user taps sign in. The other dismiss calls have no check and
     * rely on startSignIn having run.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Lets the anonymous callbacks and the worker thread pass the activity itself, where a bare
     * this would mean the inner object.
     */
    final StoreSignInActivity self = this;


    /**
     * Turns a Google account into a Firebase sign-in and, on success, moves on to the Drive step
     * that onActivityResult otherwise starts directly. The listener is registered with the
     * activity, so the Tasks API drops it when the activity stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The token is present only because onCreate's sign-in options call requestIdToken. The
        // access token is passed as null, so the credential rests on the ID token alone.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                Log.d("SignInActivity", "signInWithCredential:onComplete:" + task.isSuccessful());

                // If sign in fails or the client is not connected, show an error message.
                if (!task.isSuccessful()) {
                    Log.w("SignInActivity", "signInWithCredential", task.getException());

                } else {
                    // Returning here skips the error path below and leaves the progress dialog up
                    // until the Drive callbacks dismiss it.
                    if (googleApiClient.isConnected()) {
                        Drive.DriveApi.newDriveContents(googleApiClient)
                                .setResultCallback(backupResultCallback);

                        return;
                    }
                }
                // Reached both when the Firebase sign-in fails and when it succeeds but the client
                // has meanwhile disconnected.
                progressDialog.dismiss();
                showMessageDialog(getResources().getString(R.string.backup_data_error), getResources().getString(R.string.save_data));
            }
        });
    }


    /**
     * Must run before any other path that dismisses progressDialog without a null check. Each call
     * makes a new dialog and replaces the field.
     */
    private void startSignIn() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait_restoring));
        progressDialog.show();

        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
        // Hides this activity's window while the sign-in screen is up. onResume shows it again
        // when the user returns.
        setVisible(false);
    }

    /**
     * Does nothing once the activity is no longer alive. Otherwise both the OK button and any
     * other dismissal call finish, so every message shown here closes this screen.
     */
    public void showMessageDialog(String message, String title) {

        if (AppUtils.isActivityAlive(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Log.d("SignInActivity", "dismiss dialog");

                    finish();
                }
            });

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    Log.d("SignInActivity", "dismiss dialog");

                    finish();
                }
            });


            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }

    /**
     * Only RC_SIGN_IN is handled. It can end in a Firebase sign-in, a direct Drive write, or an
     * error dialog.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        System.out.println("[StoreSignin] reseult activity " + data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            String message = null;
            if (result.isSuccess()) {

                // When Firebase is skipped, the Drive write starts at once if the client is
                // connected. If it is not connected, the code falls through to an error message.
                if (!AppUtils.skipFirebaseSignIn(this)) {
                    GoogleSignInAccount acct = result.getSignInAccount();

                    firebaseAuthWithGoogle(acct);
                    return;
                } else {

                    if (googleApiClient.isConnected()) {
                        Drive.DriveApi.newDriveContents(googleApiClient)
                                .setResultCallback(backupResultCallback);

                        return;
                    }

                    progressDialog.dismiss();
                    message = getResources().getString(R.string.backup_data_error);
                }

            } else {
                // Null when a connection failure's resolution comes back before sign in was tapped.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The failure text has the result's status and string form appended, so the dialog
                // shows why sign-in failed.
                message = getResources().getString(R.string.backup_data_error) + result.getStatus() + result.toString();
            }

            showMessageDialog(message, getResources().getString(R.string.save_data));
        }
    }


    /**
     * Receives the empty Drive contents from newDriveContents. A failed status ends with an error
     * dialog, shown only if the activity is still alive. Success hands the contents to a worker
     * thread, which writes to them and then starts the file creation.
     */
    private final ResultCallback<DriveContentsClient.DriveContentsResult> backupResultCallback = new ResultCallback<DriveContentsClient.DriveContentsResult>() {
        @Override
        public void onResult(final DriveContentsClient.DriveContentsResult result) {
            if (!result.getStatus().isSuccess()) {

                if (AppUtils.isActivityAlive(self)) {
                    progressDialog.dismiss();
                    showMessageDialog(getResources().getString(R.string.backup_data_error), getResources().getString(R.string.save_data));
                }
                return;
            }
            // DriveContents object contains pointers
            // to the actual byte stream
            final ContentsHandle contents = result.getContents();


            // Serializing and writing the stream happen off the main thread. The thread itself
            // then calls createFile, so the file is created only after the write finished without
            // an IOException.
            Thread t = new Thread() {

                @Override
                public void run() {

                    try {
                        OutputStream output = contents.getOutputStream();

                        // Uses Java object serialization, so whatever reads the backup must use an
                        // ObjectInputStream. A non-serializable object makes writeObject throw
                        // NotSerializableException, an IOException that the catch below handles.
                        ObjectOutputStream oout = new ObjectOutputStream(output);

                        oout.writeObject(AppUtils.getBackupData(self));

                        // Closing the ObjectOutputStream also flushes and closes the Drive output
                        // stream beneath it. This has to happen before the contents are passed to
                        // createFile.
                        oout.close();

                    } catch (IOException e) {
                        // Contents that were not fully written are discarded, and no backup file
                        // is made of them. The dialogs change on the main thread.
                        contents.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AppUtils.isActivityAlive(self)) {
                                    progressDialog.dismiss();
                                    showMessageDialog(getResources().getString(R.string.backup_data_error), getResources().getString(R.string.save_data));
                                }
                            }
                        });
                        return;
                    }

                    // The title, MIME type and starred flag are the only metadata set on the new
                    // file.
                    DriveMetadata changeSet = new DriveMetadata.DriveMetadataBuilder()
                            .setTitle("Backup-Aqualert")
                            .setMimeType("text/plain")
                            .setStarred(true)
                            .build();

                    // create the backup file
                    Drive.DriveApi.getRootFolder(googleApiClient).createFile(googleApiClient, changeSet, contents)
                            .setResultCallback(createFileResultCallback);
                }
            };

            t.start();


        }
    };


    /**
     * The last step of the backup: reports failure or completion, in each case only while the
     * activity is alive. The dialog's dismissal then finishes the activity.
     */
    private final ResultCallback<ChangesApi.ChangesResult> createFileResultCallback = new ResultCallback<ChangesApi.ChangesResult>() {
        @Override
        public void onResult(final ChangesApi.ChangesResult result) {
            if (!result.getStatus().isSuccess()) {

                if (AppUtils.isActivityAlive(self)) {
                    progressDialog.dismiss();
                    showMessageDialog(getResources().getString(R.string.backup_data_error), getResources().getString(R.string.save_data));
                }
                return;
            }


            if (AppUtils.isActivityAlive(self)) {

                progressDialog.dismiss();
                showMessageDialog(getResources().getString(R.string.backup_data_completed), getResources().getString(R.string.save_data));
            }


        }

    };

    /**
     * The sign-in button starts the backup flow, and cancel closes the screen without contacting
     * Drive.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                startSignIn();
                break;
            case R.id.cancel_button:
                finish();
                break;
        }

    }

    /**
     * Sets up the views, the sign-in options, the multi-API client and Firebase auth. Connecting
     * happens later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_sign_in);


        Button signInButton = findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);


        Button cancelButton = findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(this);


        // Configure Google sign-in.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                .requestEmail()
                .build();

// Build a GoogleApiClient with access to Google Sign-In and the options above.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Drive.API)
                .addApi(AppIndex.API)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();

    }


    @Override
    public void onResume() {
        super.onResume();
        setVisible(true);
    }


    /**
     * Connects the client, then starts the app-indexing view action. onStop ends the same action
     * and only then disconnects.
     */
    @Override
    public void onStart() {
        super.onStart();

        googleApiClient.connect();


        AppUtils.prepareAppIndexing();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "SignIn Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.mirebex.waterapp.app/http/host/path")
        );


        AppIndex.AppIndexApi.start(googleApiClient, viewAction);


    }

    @Override
    public void onStop() {
        super.onStop();

        AppUtils.prepareAppIndexing();
        Action viewAction = Action.newAction(
                "http://schema.org/ViewAction",
                "SignIn Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.mirebex.waterapp.app/http/host/path")
        );


        // The end call needs the client, so it comes before disconnect. Its action is built with
        // the same arguments as the one onStart begins.
        AppIndex.AppIndexApi.end(googleApiClient, viewAction);


        googleApiClient.disconnect();

    }

    /**
     * When a resolution exists, it is started under RC_SIGN_IN, so its result comes back through
     * onActivityResult. Otherwise Play services shows its own error dialog, launched with request
     * code 0.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // Handles errors that may occur while attempting to connect with Google.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                showMessageDialog(
                        "GoogleApiClient connection failed: " + connectionResult.toString(), "");

            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
        }
    }

}
