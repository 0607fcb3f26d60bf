/*
 * Implements the service over a raw binder. Each call writes the interface token and any argument,
 * sends the transaction, reads one result from the reply and recycles the reply.
 */
package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdServiceProxy extends AbstractBinderProxy implements AdvertisingIdService {
  AdvertisingIdServiceProxy(IBinder binder) {
    // This descriptor must match the one that AdvertisingIdServiceStub.asInterface queries, or
    // local lookups will fail.
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean updateOptOutStatus(boolean optOut) throws RemoteException {
    Parcel data = newInterfaceParcel();
    ParcelHelper.writeBoolean(data, optOut);
    // Data is recycled inside transactAndReadException, so only the reply is recycled here.
    Parcel reply = transactAndReadException(2, data);
    boolean result = ParcelHelper.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final boolean isAdTrackingLimited() throws RemoteException {
    Parcel reply = transactAndReadException(6, newInterfaceParcel());
    boolean result = ParcelHelper.readBoolean(reply);
    reply.recycle();
    return result;
  }

  @Override
  public final String getAdvertisingId() throws RemoteException {
    Parcel reply = transactAndReadException(1, newInterfaceParcel());
    // Parcel.readString can return null, so callers should handle a null ID.
    String advertisingId = reply.readString();
    reply.recycle();
    return advertisingId;
  }
}
