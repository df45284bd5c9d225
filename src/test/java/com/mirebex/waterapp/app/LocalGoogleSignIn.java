// Stands in, for the tests, for the Google account on the device: the Google Play services app that
// Google sign-in (play-services-auth, the real library) binds to and whose account picker answers
// the sign-in intent. Robolectric has no Play services app, so a GoogleApiClient that holds
// Auth.GOOGLE_SIGN_IN_API never connects. This shadow of BaseGmsClient makes the sign-in client
// connect at once without Play services (other clients are left as they are), and signedIn builds
// what the account picker hands back for an account.
package com.mirebex.waterapp.app;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Set;

@Implements(value = BaseGmsClient.class, isInAndroidSdk = false)
public class LocalGoogleSignIn {

    @RealObject
    private BaseGmsClient<?> client;

    private boolean connected;

    /**
     * The sign-in intent's result for the account of this email, as the account picker gives it:
     * the account, with an ID token (unsigned) that names the email and is valid for an hour.
     */
    static Intent signedIn(String email) throws Exception {
        String payload = new JSONObject().put("email", email)
                .put("exp", System.currentTimeMillis() / 1000 + 3600).toString();
        String idToken = base64("{\"alg\":\"none\"}") + "." + base64(payload) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "1").put("tokenId", idToken).put("email", email)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "1")
                .put("grantedScopes", new JSONArray().put("https://www.googleapis.com/auth/drive.file"))
                .toString());
        return new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private boolean isSignIn() {
        return client.getClass().getName().startsWith("com.google.android.gms.auth.api.signin.");
    }

    @Implementation
    protected boolean requiresGooglePlayServices() {
        return !isSignIn() && reflector(ClientReflector.class, client).requiresGooglePlayServices();
    }

    /** Nothing to bind to: the binding is reported done, on the client's looper. */
    @Implementation
    protected void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
        if (!isSignIn()) {
            reflector(ClientReflector.class, client).connect(progress);
            return;
        }
        connected = true;
        new Handler(client.getLooper()).post(() -> progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS));
    }

    /** No service to fetch: the client reports itself connected. */
    @Implementation
    protected void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        if (!isSignIn()) {
            reflector(ClientReflector.class, client).getRemoteService(accessor, scopes);
            return;
        }
        final BaseGmsClient.BaseConnectionCallbacks callbacks = connectionCallbacks();
        new Handler(client.getLooper()).post(() -> {
            if (connected) callbacks.onConnected(null);
        });
    }

    private BaseGmsClient.BaseConnectionCallbacks connectionCallbacks() {
        for (Field field : BaseGmsClient.class.getDeclaredFields()) {
            if (field.getType() == BaseGmsClient.BaseConnectionCallbacks.class) {
                return ReflectionHelpers.getField(client, field.getName());
            }
        }
        throw new IllegalStateException("BaseGmsClient keeps no connection callbacks");
    }

    @Implementation
    protected boolean isConnected() {
        return isSignIn() ? connected : reflector(ClientReflector.class, client).isConnected();
    }

    @Implementation
    protected boolean isConnecting() {
        return !isSignIn() && reflector(ClientReflector.class, client).isConnecting();
    }

    @Implementation
    protected void disconnect() {
        if (isSignIn()) connected = false;
        else reflector(ClientReflector.class, client).disconnect();
    }

    @Implementation
    protected void disconnect(String message) {
        if (isSignIn()) connected = false;
        else reflector(ClientReflector.class, client).disconnect(message);
    }

    @ForType(BaseGmsClient.class)
    interface ClientReflector {
        @Direct
        boolean requiresGooglePlayServices();

        @Direct
        void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress);

        @Direct
        void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes);

        @Direct
        boolean isConnected();

        @Direct
        boolean isConnecting();

        @Direct
        void disconnect();

        @Direct
        void disconnect(String message);
    }
}
