package advertising;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes are 1 for the id, 2 for opt-out and 6 for the tracking flag; the remote side
 * must use the same numbers.
 */
public final class AdvertisingIdServiceProxy extends AbstractBinderProxy implements AdvertisingIdService {
  AdvertisingIdServiceProxy(IBinder binder) {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }

  @Override
  public final boolean updateOptOutStatus(boolean optOut) throws RemoteException {
    Parcel newInterfaceParcel = newInterfaceParcel();
    ParcelHelper.writeBoolean(newInterfaceParcel, optOut);
    Parcel transactAndReadException = transactAndReadException(2, newInterfaceParcel);
    // The reply is recycled after reading, as transactAndReadException requires of its caller.
    boolean result = ParcelHelper.readBoolean(transactAndReadException);
    transactAndReadException.recycle();
    return result;
  }

  @Override
  public final boolean isAdTrackingLimited() throws RemoteException {
    Parcel transactAndReadException = transactAndReadException(6, newInterfaceParcel());
    boolean result = ParcelHelper.readBoolean(transactAndReadException);
    transactAndReadException.recycle();
    return result;
  }

  @Override
  public final String getAdvertisingId() throws RemoteException {
    Parcel transactAndReadException = transactAndReadException(1, newInterfaceParcel());
    // The reply holds one string after the exception header; readString can yield null.
    String readString = transactAndReadException.readString();
    transactAndReadException.recycle();
    return readString;
  }
}
