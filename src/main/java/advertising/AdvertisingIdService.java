/*
 * Client view of a remote advertising-ID service: opt-out update, the tracking-limit flag and the
 * ID string.
 */
package advertising;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
  boolean updateOptOutStatus(boolean optOut) throws RemoteException;

  boolean isAdTrackingLimited() throws RemoteException;

  String getAdvertisingId() throws RemoteException;
}
