/*
 * Builds the client object for an API that takes options. The options object must be a
 * Drive.DriveOptionsBuilder; its build result becomes the bundle handed to the new client along
 * with the context, looper, settings and callbacks. An options object of any other type fails the
 * cast with ClassCastException.
 */
package drive.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.drive.n_2;

final class DriveAppClientBuilder extends Api.AbstractClientBuilder {

    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object object, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        Bundle args = ((Drive.DriveOptionsBuilder) object).build();
        return new n_2(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener, args);
    }
}
