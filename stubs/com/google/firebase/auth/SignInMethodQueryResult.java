/*
 * Stand-in for com.google.firebase.auth.SignInMethodQueryResult of firebase-auth (not served by
 * Maven Central).
 */
package com.google.firebase.auth;

import java.util.List;

/**
 * The result of FirebaseAuth.fetchSignInMethodsForEmail.
 */
public interface SignInMethodQueryResult {

    /**
     * The ways the account of the email can sign in ("password", "google.com"); empty when no
     * account has the email.
     */
    List<String> getSignInMethods();
}
