/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth of firebase-auth (not served by Maven
 * Central). Accounts are kept on this device, in firebase-auth.properties under the app's files
 * dir; a password is kept only as a salted PBKDF2 hash. Nothing goes over the network: a password
 * reset email is answered as sent once the account is found, and a Google ID token is read for its
 * email without checking its signature.
 */
package com.google.firebase.auth;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Email and password accounts, and accounts from a Google sign-in, kept on this device. Every
 * call reads and writes the store file, so all instances and later runs of the app see the same
 * accounts and the same signed-in user. Results come as completed tasks; their listeners run on
 * the main thread.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final String STORE_FILE = "firebase-auth.properties";
    private static final String PASSWORD_METHOD = "password";

    // store keys: the signed-in uid, and per account its uid by email, email, sign-in methods,
    // password salt and password hash
    private static final String CURRENT = "current";
    private static final String UID = "uid.";
    private static final String EMAIL = "email.";
    private static final String METHODS = "methods.";
    private static final String SALT = "salt.";
    private static final String HASH = "hash.";

    private static final Pattern EMAIL_FORMAT = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AuthResult SIGNED_IN = new AuthResult() {
    };

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The signed-in account, or null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            try {
                Properties store = load();
                String uid = store.getProperty(CURRENT);
                if (uid == null || store.getProperty(EMAIL + uid) == null) {
                    return null;
                }
                return new FirebaseUser(uid, store.getProperty(EMAIL + uid));
            } catch (IOException e) {
                Log.w(TAG, "cannot read the accounts", e);
                return null;
            }
        }
    }

    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!EMAIL_FORMAT.matcher(email).matches()) {
            return failure("The email address is badly formatted.");
        }
        synchronized (LOCK) {
            try {
                Properties store = load();
                String uid = store.getProperty(UID + key(email));
                final List<String> methods = uid == null
                        ? new ArrayList<String>() : methods(store, uid);
                return Tasks.forResult(new SignInMethodQueryResult() {
                    @Override
                    public List<String> getSignInMethods() {
                        return methods;
                    }
                });
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * Creates an account and signs it in. Fails when the email is taken or badly formatted, or
     * the password is shorter than 6 characters.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!EMAIL_FORMAT.matcher(email).matches()) {
            return failure("The email address is badly formatted.");
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return failure("The given password is invalid. Password should be at least "
                    + MIN_PASSWORD_LENGTH + " characters.");
        }
        synchronized (LOCK) {
            try {
                Properties store = load();
                if (store.getProperty(UID + key(email)) != null) {
                    return failure("The email address is already in use by another account.");
                }
                String uid = newUid();
                addAccount(store, uid, email, PASSWORD_METHOD);
                setPassword(store, uid, password);
                store.setProperty(CURRENT, uid);
                save(store);
                return Tasks.forResult(SIGNED_IN);
            } catch (IOException | GeneralSecurityException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (LOCK) {
            try {
                Properties store = load();
                String uid = store.getProperty(UID + key(email));
                if (uid == null) {
                    return failure("There is no user record corresponding to this identifier.");
                }
                String salt = store.getProperty(SALT + uid);
                if (salt == null || !hash(password, salt).equals(store.getProperty(HASH + uid))) {
                    return failure("The password is invalid or the user does not have a password.");
                }
                store.setProperty(CURRENT, uid);
                save(store);
                return Tasks.forResult(SIGNED_IN);
            } catch (IOException | GeneralSecurityException e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * Signs in the account of the Google ID token's email, creating it on first use. Fails when
     * the token has no email or has expired.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = emailOfIdToken(credential.idToken);
        if (email == null) {
            return failure("The supplied auth credential is malformed or has expired.");
        }
        synchronized (LOCK) {
            try {
                Properties store = load();
                String uid = store.getProperty(UID + key(email));
                if (uid == null) {
                    uid = newUid();
                    addAccount(store, uid, email, credential.provider);
                } else if (!methods(store, uid).contains(credential.provider)) {
                    List<String> methods = methods(store, uid);
                    methods.add(credential.provider);
                    store.setProperty(METHODS + uid, String.join(",", methods));
                }
                store.setProperty(CURRENT, uid);
                save(store);
                return Tasks.forResult(SIGNED_IN);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * No email is sent from this device: the task succeeds when an account has the email and
     * fails otherwise.
     */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!EMAIL_FORMAT.matcher(email).matches()) {
            return failure("The email address is badly formatted.");
        }
        synchronized (LOCK) {
            try {
                if (load().getProperty(UID + key(email)) == null) {
                    return failure("There is no user record corresponding to this identifier.");
                }
                return Tasks.forResult(null);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    public void signOut() {
        synchronized (LOCK) {
            try {
                Properties store = load();
                store.remove(CURRENT);
                save(store);
            } catch (IOException e) {
                Log.w(TAG, "cannot sign out", e);
            }
        }
    }

    /**
     * FirebaseUser.delete(): removes the account and signs it out if it is the current user.
     */
    Task<Void> deleteAccount(String uid) {
        synchronized (LOCK) {
            try {
                Properties store = load();
                String email = store.getProperty(EMAIL + uid);
                if (email == null) {
                    return failure("There is no user record corresponding to this identifier.");
                }
                store.remove(UID + key(email));
                store.remove(EMAIL + uid);
                store.remove(METHODS + uid);
                store.remove(SALT + uid);
                store.remove(HASH + uid);
                if (uid.equals(store.getProperty(CURRENT))) {
                    store.remove(CURRENT);
                }
                save(store);
                return Tasks.forResult(null);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
    }

    private static <T> Task<T> failure(String message) {
        return Tasks.forException(new FirebaseAuthException(message));
    }

    /** Emails are matched without regard to case. */
    private static String key(String email) {
        return email.trim().toLowerCase(Locale.US);
    }

    private static void addAccount(Properties store, String uid, String email, String method) {
        store.setProperty(UID + key(email), uid);
        store.setProperty(EMAIL + uid, email);
        store.setProperty(METHODS + uid, method);
    }

    private static List<String> methods(Properties store, String uid) {
        return new ArrayList<>(Arrays.asList(store.getProperty(METHODS + uid, "").split(",")));
    }

    private static void setPassword(Properties store, String uid, String password)
            throws GeneralSecurityException {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        String saltHex = hex(salt);
        store.setProperty(SALT + uid, saltHex);
        store.setProperty(HASH + uid, hash(password, saltHex));
    }

    private static String hash(String password, String saltHex) throws GeneralSecurityException {
        byte[] salt = new byte[saltHex.length() / 2];
        for (int i = 0; i < salt.length; i++) {
            salt[i] = (byte) Integer.parseInt(saltHex.substring(2 * i, 2 * i + 2), 16);
        }
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return text.toString();
    }

    /** 28 letters and digits, the shape of a Firebase uid. */
    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            uid.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return uid.toString();
    }

    /**
     * The "email" claim of a JWT ID token's payload, or null when the token can't be read, has no
     * email or is past its "exp" time.
     */
    private static String emailOfIdToken(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            if (claims.has("exp") && claims.getLong("exp") * 1000 < System.currentTimeMillis()) {
                return null;
            }
            String email = claims.optString("email", "");
            return EMAIL_FORMAT.matcher(email).matches() ? email : null;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static Properties load() throws IOException {
        Properties store = new Properties();
        File file = LocalStore.file(STORE_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in);
            }
        }
        return store;
    }

    /** Written to a new file that then replaces the old one, so a failed write loses nothing. */
    private static void save(Properties store) throws IOException {
        File file = LocalStore.file(STORE_FILE);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            store.store(out, null);
        }
        if (!temp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }
}
