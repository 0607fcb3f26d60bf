/*
 * Other transaction codes fall through to Binder's default handling; the id is random per instance
 * and fixed for its lifetime.
 */
package advertising;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising-id service, which can't be had here. A plain
 * Binder in another "process" as far as AdvertisingIdServiceStub.asInterface can tell: it reads the
 * proxy's parcels (interface token; code 1 the id, 2 set the opt-out, 6 the opt-out) and answers
 * from its own state.
 */
public final class AdvertisingIdServiceStandIn extends Binder {
  private static final String DESCRIPTOR =
      "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

  private final String advertisingId = UUID.randomUUID().toString();
  private boolean optOut;

  public String getAdvertisingId() {
    return advertisingId;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    if (code != 1 && code != 2 && code != 6) {
      return super.onTransact(code, data, reply, flags);
    }
    data.enforceInterface(DESCRIPTOR);
    if (code == 2) {
      optOut = ParcelHelper.readBoolean(data);
    }
    reply.writeNoException();
    if (code == 1) {
      reply.writeString(advertisingId);
    } else {
      ParcelHelper.writeBoolean(reply, optOut);
    }
    return true;
  }
}
