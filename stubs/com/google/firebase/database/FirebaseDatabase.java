/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase of firebase-database (not served by
 * Maven Central). The whole database is one JSON tree kept on this device, in
 * firebase-database.json under the app's files dir; nothing goes over the network.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.LocalStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The database. Every read and write goes to the store file, so what one instance writes, any
 * other instance and any later run of the app reads back. Listeners run on the main thread.
 */
public class FirebaseDatabase {

    private static final String STORE_FILE = "firebase-database.json";
    private static final Object LOCK = new Object();

    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The root of the database. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** "/a//b/" becomes "a/b". */
    static String normalize(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return String.join("/", segments);
    }

    void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** The stored node at the path, or null when there is none. */
    Object read(String path) throws IOException {
        synchronized (LOCK) {
            Object node = load();
            if (!path.isEmpty()) {
                for (String segment : path.split("/")) {
                    node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
                }
            }
            return node;
        }
    }

    /**
     * Puts each node (already converted by ValueMapper) at its path below the base path, or
     * removes the data there for null, then stores the tree.
     */
    void update(String basePath, Map<String, Object> nodes) throws IOException {
        synchronized (LOCK) {
            Map<String, Object> root = load();
            for (Map.Entry<String, Object> entry : nodes.entrySet()) {
                String path = normalize(basePath + "/" + entry.getKey());
                if (path.isEmpty()) {
                    throw new IllegalArgumentException("Cannot update the root itself");
                }
                write(root, path.split("/"), entry.getValue());
            }
            save(root);
        }
    }

    /** A leaf on the way down is replaced by a map; maps left empty are removed. */
    @SuppressWarnings("unchecked")
    private static void write(Map<String, Object> root, String[] segments, Object node) {
        Map<String, Object> parent = root;
        for (int i = 0; i < segments.length - 1; i++) {
            Object next = parent.get(segments[i]);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                parent.put(segments[i], next);
            }
            parent = (Map<String, Object>) next;
        }
        if (node == null) {
            parent.remove(segments[segments.length - 1]);
        } else {
            parent.put(segments[segments.length - 1], node);
        }
        prune(root, segments, 0);
    }

    @SuppressWarnings("unchecked")
    private static boolean prune(Map<String, Object> node, String[] segments, int depth) {
        if (depth < segments.length) {
            Object child = node.get(segments[depth]);
            if (child instanceof Map && prune((Map<String, Object>) child, segments, depth + 1)) {
                node.remove(segments[depth]);
            }
        }
        return node.isEmpty();
    }

    private static Map<String, Object> load() throws IOException {
        File file = LocalStore.file(STORE_FILE);
        if (!file.exists()) {
            return new HashMap<>();
        }
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    throw new IOException("cannot read " + file);
                }
                read += n;
            }
        }
        try {
            return fromJson(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("cannot read " + file, e);
        }
    }

    /** Written to a new file that then replaces the old one, so a failed write loses nothing. */
    private static void save(Map<String, Object> root) throws IOException {
        File file = LocalStore.file(STORE_FILE);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(toJson(root).toString(2).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("cannot write " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    private static Map<String, Object> fromJson(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                value = fromJson((JSONObject) value);
            } else if (value instanceof Number) {
                value = ValueMapper.toTree(value);
            }
            if (value != null && value != JSONObject.NULL) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static JSONObject toJson(Map<?, ?> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            json.put((String) entry.getKey(), value instanceof Map ? toJson((Map<?, ?>) value) : value);
        }
        return json;
    }
}
