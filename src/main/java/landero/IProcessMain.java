/*
 * Declares two remote calls with no arguments and carries them over Binder. In the service, Stub
 * receives transactions and dispatches them to the implementation. For a binder from another
 * process, asInterface returns a Proxy that packs each call into a Parcel. Both sides must agree
 * on DESCRIPTOR and the two transaction codes.
 */
package landero;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The binder interface of ProcessMainService, written as aidl would generate it. */
public interface IProcessMain extends IInterface {
    void pollingAction() throws RemoteException;

    void pollingActionByDay() throws RemoteException;

    abstract class Stub extends Binder implements IProcessMain {
        private static final String DESCRIPTOR = "landero.IProcessMain";
        /**
         * The codes run in declaration order from FIRST_CALL_TRANSACTION; the proxy and the stub
         * must use the same numbering, or a call reaches the wrong method.
         */
        static final int TRANSACTION_pollingAction = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pollingActionByDay = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProcessMain asInterface(IBinder obj) {
            if (obj == null) return null;
            // A binder from this same process yields the Stub itself, so calls become direct
            // method calls with no parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IProcessMain) return (IProcessMain) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_pollingAction || code == TRANSACTION_pollingActionByDay) {
                // enforceInterface throws SecurityException when the parcel's token is not
                // DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                if (code == TRANSACTION_pollingAction) pollingAction();
                else pollingActionByDay();
                // Writes the marker that Proxy.call checks with readException.
                reply.writeNoException();
                return true;
            }
            // Any other code, such as the framework's ping, gets Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IProcessMain {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void pollingAction() throws RemoteException {
                call(TRANSACTION_pollingAction);
            }

            @Override
            public void pollingActionByDay() throws RemoteException {
                call(TRANSACTION_pollingActionByDay);
            }

            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so transact waits until the service
                    // method returns.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception that the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
