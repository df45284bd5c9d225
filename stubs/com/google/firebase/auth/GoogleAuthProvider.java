/*
 * Stand-in for com.google.firebase.auth.GoogleAuthProvider of firebase-auth (not served by Maven
 * Central).
 */
package com.google.firebase.auth;

/**
 * Turns a Google sign-in ID token into a credential for FirebaseAuth.signInWithCredential.
 */
public class GoogleAuthProvider {

    static final String SIGN_IN_METHOD = "google.com";

    private GoogleAuthProvider() {
    }

    /**
     * The access token is not used: the account is identified by the ID token alone.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(SIGN_IN_METHOD, idToken);
    }
}
