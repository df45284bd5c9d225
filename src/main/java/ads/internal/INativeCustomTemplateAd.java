package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

import dynamic.WrappedObject;

/**
 * ContextualAdWrapper unwraps getVideoController's result as a Context and passes a wrapped view
 * to recordClick.
 */
public interface INativeCustomTemplateAd extends IInterface {
    String getCustomTemplateId() throws RemoteException;

    WrappedObject getVideoController() throws RemoteException;

    boolean recordClick(WrappedObject wrapped) throws RemoteException;
}
