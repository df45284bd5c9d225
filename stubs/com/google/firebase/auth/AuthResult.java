/*
 * Stand-in for com.google.firebase.auth.AuthResult of firebase-auth (not served by Maven Central).
 * The app only passes it along as the result type of a sign-in task; it calls no member on it.
 */
package com.google.firebase.auth;

/**
 * The result of a successful sign-in or account creation. Read the signed-in user from
 * FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
