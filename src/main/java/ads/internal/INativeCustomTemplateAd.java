package ads.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * ContextualAdWrapper unwraps getWrappedContext's result as a Context and passes a wrapped view
 * to attachMediaView.
 */
public interface INativeCustomTemplateAd extends IInterface {
    String getCustomTemplateId() throws RemoteException;

    IObjectWrapper getWrappedContext() throws RemoteException;

    boolean attachMediaView(IObjectWrapper wrapped) throws RemoteException;
}
