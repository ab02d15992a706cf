/*
 * A Binder interface for delivering an IPCResult to another process as either success or fail.
 * Stub is the receiving side: a Binder that unmarshals each transaction and calls the matching
 * abstract method. Proxy is the sending side: asInterface wraps a remote IBinder in it. Each Proxy
 * call writes the descriptor token, a presence flag and the result, then transacts one-way, so the
 * sender never waits for the receiver.
 */
package com.meituan.doraemon.process.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIPCCallback extends IInterface {
    void success(IPCResult iPCResult) throws RemoteException;

    void fail(IPCResult iPCResult) throws RemoteException;

    abstract class Stub extends Binder implements IIPCCallback {
        private static final String DESCRIPTOR = "com.meituan.doraemon.process.ipc.IIPCCallback";
        /**
         * Stub.onTransact and Proxy both use these constants, so a code always selects the same
         * method on both sides.
         */
        static final int TRANSACTION_fail = 2;
        static final int TRANSACTION_success = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub object itself when the binder belongs to this process, so calls skip
         * parceling. A remote binder is wrapped in a Proxy, and a null binder gives null.
         */
        public static IIPCCallback asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof IIPCCallback)) {
                return (IIPCCallback) iinterface;
            } else {
                return new Proxy(ibinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case calls enforceInterface first, so a parcel written under another
         * descriptor throws SecurityException instead of being misread.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION: //Reply with the interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_success:
                    data.enforceInterface(DESCRIPTOR);
                    IPCResult _arg0 = null;
                    // The leading int mirrors Proxy: 0 means a null result was sent, and anything
                    // else means an IPCResult follows in the parcel.
                    if (0 != data.readInt()) {
                        _arg0 = IPCResult.CREATOR.createFromParcel(data);
                    }
                    // Nothing is written to reply, matching the one-way transact in Proxy, which
                    // passes no reply parcel.
                    this.success(_arg0);
                    return true;
                case TRANSACTION_fail:
                    data.enforceInterface(DESCRIPTOR);
                    IPCResult ipcResult = null;
                    if (0 != data.readInt()) {
                        ipcResult = IPCResult.CREATOR.createFromParcel(data);
                    }
                    this.fail(ipcResult);
                    return true;
            }
        }

        /**
         * Client-side wrapper that turns each call into a parcel sent to a binder in another
         * process.
         */
        private static class Proxy implements IIPCCallback {

            private IBinder mRemote;

            Proxy(IBinder ibinder) {
                this.mRemote = ibinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void success(IPCResult iPCResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (iPCResult != null) {
                        parcel.writeInt(1);
                        iPCResult.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // FLAG_ONEWAY lets transact return without waiting for the receiver to run
                    // success. No reply parcel is needed, and errors thrown by the receiver do not
                    // come back here.
                    this.mRemote.transact(TRANSACTION_success, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    parcel.recycle();
                }
            }

            public void fail(IPCResult iPCResult) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (iPCResult != null) {
                        parcel.writeInt(1);
                        iPCResult.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_fail, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }

}
