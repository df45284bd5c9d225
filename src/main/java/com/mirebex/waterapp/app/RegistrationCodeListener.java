/*
 * Runs after the auth account has been created. On success it reads config/code once and passes
 * the current user to CodeValueListener for the code check. On failure it ends the progress dialog
 * and shows an alert.
 */
package com.mirebex.waterapp.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

class RegistrationCodeListener implements OnCompleteListener<AuthResult> {
    final RegisterAccountListener listener;

    RegistrationCodeListener(RegisterAccountListener listener) {
        this.listener = listener;
    }
    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The current user here is the account just created, which CodeValueListener deletes
            // if the code is wrong.
            final FirebaseUser user = listener.dialog.auth.getCurrentUser();

            listener.dialog.database.child("config").child("code").addListenerForSingleValueEvent(new CodeValueListener(this, user));
        } else {
            // Register failed
            listener.dialog.progressDialog.dismiss();
            listener.dialog.showAlert("Registration failed", listener.dialog.activity.getString(R.string.achi_error_dialog_title));
        }
    }
}
