/*
 * Base for client-side binder proxies. Subclasses build a request parcel with newInterfaceParcel,
 * send it through transactAndReadException and read the returned reply, which they must then
 * recycle.
 */
package advertising;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class AbstractBinderProxy implements IInterface {

  private final IBinder binder;
  private final String descriptor;

  protected AbstractBinderProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }

  protected final Parcel newInterfaceParcel() {
    Parcel parcel = Parcel.obtain();
    // The receiving side checks this interface token before it reads any arguments.
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  /**
   * The data parcel is always recycled here, so callers must not reuse it. On success the caller
   * owns the reply and must recycle it.
   */
  protected final Parcel transactAndReadException(int code, Parcel data)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, data, reply, 0);
      // Rethrows any exception that the remote side wrote into the reply, before the caller reads
      // the results.
      reply.readException();
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }
}
