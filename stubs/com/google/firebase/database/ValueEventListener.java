/*
 * Stand-in for com.google.firebase.database.ValueEventListener of firebase-database (not served
 * by Maven Central).
 */
package com.google.firebase.database;

/**
 * Receives the data at a location, or the reason it could not be read.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
