/*
 * Turns a binder into an AdvertisingIdService. A null binder gives null. A same-process
 * implementation registered under the descriptor is returned directly. Any other binder is wrapped
 * in a proxy.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;

public abstract class AdvertisingIdServiceStub extends AbstractBinderStub implements AdvertisingIdService {
  public static AdvertisingIdService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    if (iInterface instanceof AdvertisingIdService) {
      return (AdvertisingIdService) iInterface;
    }
    return new AdvertisingIdServiceProxy(binder);
  }
}
