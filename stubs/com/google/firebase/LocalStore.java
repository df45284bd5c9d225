package com.google.firebase;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Part of the Firebase stand-ins (Auth and the Realtime Database), not of Firebase: where they
 * keep their data, a file in the running app's files folder. Their getInstance() takes no
 * context, so the application is found the way the platform itself knows it.
 */
public final class LocalStore {

    private LocalStore() {
    }

    public static File file(String name) throws IOException {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot find the application", e);
        }
        if (app == null) {
            throw new IOException("no application is running");
        }
        return new File(app.getFilesDir(), name);
    }
}
