/*
 * Handles the sign-in methods lookup for the entered email. If any method is listed, the email is
 * taken and the email field is flagged. Otherwise it creates the auth account and hands off to
 * RegistrationCodeListener. It carries the form values so later steps can read them through this
 * object.
 */
package com.mirebex.waterapp.app;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.SignInMethodQueryResult;

class RegisterAccountListener implements OnCompleteListener<SignInMethodQueryResult> {
    final RegisterChallengeDialog dialog;
    final String email;
    final String password;
    final String code;
    final String name;

    RegisterAccountListener(RegisterChallengeDialog dialog, String email, String password, String code, String name) {
        this.dialog = dialog;
        this.email = email;
        this.password = password;
        this.code = code;
        this.name = name;
    }

    @Override
    public void onComplete(Task<SignInMethodQueryResult> task) {
        SignInMethodQueryResult result = task.getResult();

        // A null or empty list of methods means no account uses this email yet.
        if (result.getSignInMethods() != null && !result.getSignInMethods().isEmpty()) {
            // Email already registered
            dialog.progressDialog.dismiss();
            dialog.emailField.setError("Email already registered");
        } else {
            // Register email address
            dialog.auth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(dialog.activity, new RegistrationCodeListener(this));
        }
    }
}
