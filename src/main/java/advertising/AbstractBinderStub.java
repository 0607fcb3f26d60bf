/*
 * Gives service-side binders one base whose asBinder and queryLocalInterface both return the
 * object itself, whatever descriptor is asked for.
 */
package advertising;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base for service-side stubs: a Binder that is its own interface, so that a caller in the same
 * process gets the object itself back from queryLocalInterface.
 */
public abstract class AbstractBinderStub extends Binder implements IInterface {

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public IInterface queryLocalInterface(String descriptor) {
    return this;
  }
}
