/*
 * Stand-in for com.google.firebase.auth.AuthCredential of firebase-auth (not served by Maven
 * Central). Made by GoogleAuthProvider.getCredential and read by FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

/**
 * A provider's proof of identity, handed to FirebaseAuth.signInWithCredential.
 */
public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
