/*
 * Abstract base that is both a Binder and an IInterface.
 */
package app.ipc;

import android.os.Binder;
import android.os.IInterface;

public abstract class BinderStub extends Binder implements IInterface {

}
