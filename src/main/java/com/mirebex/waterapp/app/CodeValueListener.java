/*
 * Last step of the registration chain. It receives the value stored at config/code after the auth
 * account has been created. It then either writes the profile through the dialog's registerUser or
 * deletes the new account. The entered code, name, email and password come from the
 * RegisterAccountListener that was built when the form was submitted.
 */
package com.mirebex.waterapp.app;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class CodeValueListener implements ValueEventListener {
    final RegistrationCodeListener registrationListener;
    final FirebaseUser user;

    CodeValueListener(RegistrationCodeListener registrationListener, FirebaseUser user) {
        this.registrationListener = registrationListener;
        this.user = user;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // The auth account already exists at this point, so it is deleted because no profile will
        // be written for it.
        user.delete();
        registrationListener.listener.dialog.progressDialog.dismiss();

        registrationListener.listener.dialog.showAlert(
                "The process has been canceled",
                registrationListener.listener.dialog.activity.getString(R.string.achi_error_dialog_title));

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing stored value counts as a mismatch. Otherwise its string form is compared with
        // the entered code; for example, a stored number 1234 becomes "1234" and matches an
        // entered "1234".
        if (dataSnapshot.getValue() != null && registrationListener.listener.code.equals(dataSnapshot.getValue().toString())) {

            registrationListener.listener.dialog.registerUser(
                    user.getUid(),
                    registrationListener.listener.name,
                    "",
                    registrationListener.listener.code,
                    registrationListener.listener.dialog.selectedTeamId,
                    registrationListener.listener.dialog.selectedTeamName,
                    registrationListener.listener.email,
                    registrationListener.listener.password);
        } else {
            // A wrong code undoes the account creation and flags the code field, leaving the
            // dialog open for another try.
            user.delete();
            registrationListener.listener.dialog.progressDialog.dismiss();
            registrationListener.listener.dialog.codeField
                    .setError(registrationListener.listener.dialog.activity.getString(R.string.invalid_code));
        }
    }
}
