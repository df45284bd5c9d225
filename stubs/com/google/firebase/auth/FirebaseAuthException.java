/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthException of firebase-auth (not served by
 * Maven Central). FirebaseException itself is the real class from play-services-basement.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * The exception a failed FirebaseAuth task carries: a wrong password, an email already in use, an
 * unknown account, a badly formatted email, a weak password or a malformed credential.
 */
public class FirebaseAuthException extends FirebaseException {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
