/*
 * Stand-in for com.google.firebase.database.DatabaseError of firebase-database (not served by
 * Maven Central).
 */
package com.google.firebase.database;

/**
 * Why a read or a write failed: here, the local store could not be read or written.
 */
public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
