/*
 * Handles the result of the email/password sign-in. On success it reads the signed-in user's
 * record under users/<uid> once through UserDataCallback. On failure it closes the shared progress
 * dialog and shows a login-failed message.
 */
package com.mirebex.waterapp.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

class LoginCallback implements OnCompleteListener<AuthResult> {
    final LoginDialog dialog;
    final String uid;
    LoginCallback(LoginDialog dialog, String uid){
        this.dialog = dialog;
        this.uid = uid;
    }
    @Override
    public void onComplete(Task<AuthResult> task) {

        if (task.isSuccessful()) {
            if(dialog.auth.getCurrentUser()!=null){
                String currentUid = dialog.auth.getCurrentUser().getUid();
                // A second LoginCallback carries the real uid, because the first was built with
                // null; UserDataCallback only reads its dialog and uid fields.
                dialog.database.child("users").child(currentUid).addListenerForSingleValueEvent(new UserDataCallback(new LoginCallback(dialog, currentUid)));
            }

        }else{
            dialog.progressDialog.dismiss();
            dialog.showMessage(dialog.activity.getString(R.string.login_failed), "Error", false);
        }
    }
}
