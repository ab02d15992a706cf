/*
 * Defines the binder contract of the diagnosis service, with Stub on the service side and Proxy on
 * the caller side. A caller obtains an IHolmesBinder from asInterface. Within the same process
 * this returns the Stub itself. Across processes it returns a Proxy that writes the JSON into a
 * Parcel and transacts. On the service side, onTransact checks the interface token, reads the
 * string and calls the parse of the Stub subclass.
 */
package com.meituan.android.common.holmes;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The diagnosis service's binder interface (as AIDL would write it): parse hands the service a
 * task's JSON.
 */
public interface IHolmesBinder extends IInterface {

    void parse(String json) throws RemoteException;

    abstract class Stub extends Binder implements IHolmesBinder {
        /**
         * Both sides must use this same descriptor: Proxy writes it as the interface token, and
         * enforceInterface rejects a parcel that carries a different one.
         */
        private static final String DESCRIPTOR = "com.meituan.android.common.holmes.IHolmesBinder";
        static final int TRANSACTION_parse = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHolmesBinder asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IHolmesBinder) {
                return (IHolmesBinder) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_parse) {
                // Reads must mirror Proxy's writes in order: first the token, then the JSON
                // string.
                data.enforceInterface(DESCRIPTOR);
                parse(data.readString());
                // This marks success, so the caller's readException returns normally.
                reply.writeNoException();
                return true;
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHolmesBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void parse(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    // Flags 0 make the call synchronous, so it returns only after the service's
                    // onTransact has finished.
                    remote.transact(TRANSACTION_parse, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and are recycled in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
