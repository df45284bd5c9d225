package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * ContextualAdWrapper unwraps getVideoController's result as a Context and passes a wrapped view
 * to recordClick.
 */
public interface INativeCustomTemplateAd extends IInterface {
    String getCustomTemplateId() throws RemoteException;

    IObjectWrapper getVideoController() throws RemoteException;

    boolean recordClick(IObjectWrapper wrapped) throws RemoteException;
}
