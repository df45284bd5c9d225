/*
 * Stand-in for com.google.firebase.database.Query of firebase-database (not served by Maven
 * Central).
 */
package com.google.firebase.database;

import java.io.IOException;

/**
 * A location in the database, with the order its children are listed in.
 */
public class Query {

    final FirebaseDatabase database;
    /** Segments joined by "/", without leading or trailing "/"; "" is the root. */
    final String path;
    /** The child whose value orders the children; null orders them by key. */
    private final String orderByChild;

    Query(FirebaseDatabase database, String path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    /**
     * Lists the children by the value of their child at the given path: missing values first,
     * then false, true, numbers, strings and objects; equal values by key.
     */
    public Query orderByChild(String path) {
        return new Query(database, this.path, FirebaseDatabase.normalize(path));
    }

    /**
     * Reads the data here once. The listener is called on the main thread with the data as it is
     * now.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        try {
            final DataSnapshot snapshot = new DataSnapshot(key(), database.read(path), orderByChild);
            database.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        } catch (final IOException e) {
            database.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancelled(new DatabaseError(e.toString()));
                }
            });
        }
    }

    /** The last segment of the path, null at the root. */
    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
