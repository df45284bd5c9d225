/*
 * Stand-in for com.google.firebase.auth.FirebaseUser of firebase-auth (not served by Maven
 * Central). The account it names is kept on this device by the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * A signed-in account, as returned by FirebaseAuth.getCurrentUser().
 */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Removes the account from this device and signs it out if it is the current user.
     */
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().deleteAccount(uid);
    }
}
