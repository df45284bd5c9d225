/*
 * Builds the client object for an API with no options, always creating it with an empty bundle. It
 * ignores the options argument, so unlike DriveClientBuilder it never checks that argument.
 */
package drive.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.drive.n_2;

final class DriveServiceFactory extends Api.AbstractClientBuilder {
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object object, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        return new n_2(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener, new Bundle());
    }
}
