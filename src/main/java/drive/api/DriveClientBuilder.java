/*
 * Builds the client object when no options are given. A null options object yields a client
 * created with an empty bundle, while a non-null options value ends in NoSuchMethodError and no
 * client is built.
 */
package drive.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.drive.n_2;

final class DriveClientBuilder extends Api.AbstractClientBuilder {

    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object object, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        if (((Drive.DriveOptions) object) == null)
        {
            return new n_2(context, looper, clientSettings, connectionCallbacks, onConnectionFailedListener, new Bundle());
        }
        throw new NoSuchMethodError();
    }
}
