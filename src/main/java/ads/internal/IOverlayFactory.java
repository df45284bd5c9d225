/*
 * Factory that builds a raw IBinder from a wrapped object, an IAdRegistry and an int.
 */
package ads.internal;

import android.os.IBinder;
import android.os.IInterface;

import dynamic.WrappedObject;

public interface IOverlayFactory extends IInterface {
    IBinder createOverlay(
            WrappedObject wrapped, IAdRegistry registry, int i);
}
