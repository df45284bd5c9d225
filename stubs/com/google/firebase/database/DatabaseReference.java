/*
 * Stand-in for com.google.firebase.database.DatabaseReference of firebase-database (not served by
 * Maven Central).
 */
package com.google.firebase.database;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A location in the database that can be written.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    /**
     * The location at a path below this one; the path may have several segments ("a/b").
     */
    public DatabaseReference child(String pathString) {
        String child = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /**
     * Writes each value at its path below this location, all at once, leaving the other data
     * alone. A null value removes the data at its path. Objects are written as their public
     * fields and getters, less those marked with Exclude. The listener, if any, is called on the
     * main thread once the data is stored.
     */
    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(entry.getKey(), ValueMapper.toTree(entry.getValue()));
        }
        DatabaseError error = null;
        try {
            database.update(path, values);
        } catch (IOException e) {
            error = new DatabaseError(e.toString());
        }
        if (listener != null) {
            final DatabaseError result = error;
            database.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(result, DatabaseReference.this);
                }
            });
        }
    }

    /**
     * Told when a write has been stored; error is null on success.
     */
    public interface CompletionListener {

        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
