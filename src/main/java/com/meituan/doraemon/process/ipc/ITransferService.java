/*
 * A Binder interface that lets one process hand an action string and an optional IPCMsg to a
 * service in another process, in three modes. send is fire-and-forget, sendSync blocks until an
 * IPCResult reply arrives, and sendAsync is one-way but carries an IIPCCallback binder for a later
 * answer. Stub unmarshals transactions on the service side and calls the abstract methods; Proxy,
 * obtained through asInterface, marshals calls on the client side. Both sides keep one field
 * order: interface token, action, a presence int, the message, then the callback binder for
 * sendAsync only.
 */
package com.meituan.doraemon.process.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransferService extends IInterface {
    void send(String action, IPCMsg ipcMsg) throws RemoteException;

    IPCResult sendSync(String action, IPCMsg ipcMsg) throws RemoteException;

    void sendAsync(String action, IPCMsg ipcMsg, IIPCCallback iIPCCallback) throws RemoteException;

    abstract class Stub extends Binder implements ITransferService {
        private static final String DESCRIPTOR = "com.meituan.doraemon.process.ipc.ITransferService";
        /**
         * Stub and Proxy share these codes. Changing one side alone makes calls land in the wrong
         * case or fall through to Binder.onTransact.
         */
        static final int TRANSACTION_send = 1;
        static final int TRANSACTION_sendSync = 2;
        static final int TRANSACTION_sendAsync = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ITransferService asInterface(IBinder ibinder) {
            if (ibinder == null) {
                return null;
            }
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if (iinterface != null && (iinterface instanceof ITransferService)) {
                return (ITransferService) iinterface;
            } else {
                return new Proxy(ibinder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case INTERFACE_TRANSACTION: //Reply with the interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_send:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow Proxy's write order exactly: the action string, then a 0 or 1
                    // flag, then the IPCMsg only when the flag is not 0.
                    String _arg0 = data.readString();
                    IPCMsg _arg1 = null;
                    if (0 != data.readInt()) {
                        _arg1 = IPCMsg.CREATOR.createFromParcel(data);
                    }
                    this.send(_arg0, _arg1);
                    return true;
                case TRANSACTION_sendSync:
                    data.enforceInterface(DESCRIPTOR);
                    // _arg0 and _arg1 are declared in the send case and reused here, because all
                    // switch cases share one scope.
                    _arg0 = data.readString();
                    _arg1 = null;
                    if (0 != data.readInt()) {
                        _arg1 = IPCMsg.CREATOR.createFromParcel(data);
                    }
                    IPCResult _result = this.sendSync(_arg0, _arg1);
                    // writeNoException must come before the payload, because Proxy calls
                    // readException before reading the flag.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // Flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                        // IPCResult as written as a return value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_sendAsync:
                    data.enforceInterface(DESCRIPTOR);
                    _arg0 = data.readString();
                    _arg1 = null;
                    if (0 != data.readInt()) {
                        _arg1 = IPCMsg.CREATOR.createFromParcel(data);
                    }
                    // The callback arrives as a raw binder and is wrapped by
                    // IIPCCallback.Stub.asInterface. A null binder becomes a null callback.
                    this.sendAsync(_arg0, _arg1, IIPCCallback.Stub.asInterface(data.readStrongBinder()));
                    // No reply is written, so any answer to sendAsync has to go back through the
                    // callback.
                    return true;
            }
        }

        private static class Proxy implements ITransferService {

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

            public void send(String action, IPCMsg ipcMsg) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(action);
                    if (ipcMsg != null) {
                        parcel.writeInt(1);
                        ipcMsg.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // One-way: transact returns without waiting for the service's send, so
                    // exceptions thrown there never reach this caller.
                    this.mRemote.transact(TRANSACTION_send, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }

            /**
             * Blocks the calling thread until the service's sendSync returns. A 0 flag in the
             * reply gives a null result.
             */
            public IPCResult sendSync(String action, IPCMsg ipcMsg) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(action);
                    if (ipcMsg != null) {
                        parcel.writeInt(1);
                        ipcMsg.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so the service's reply is written into
                    // parcel2.
                    this.mRemote.transact(TRANSACTION_sendSync, parcel, parcel2, 0);
                    // Rethrows any exception the service reported in the reply before the result
                    // flag is read.
                    parcel2.readException();
                    return (0 != parcel2.readInt() ? IPCResult.CREATOR.createFromParcel(parcel2) : null);
                } finally {
                    // Both parcels are recycled here, after the returned IPCResult has already
                    // been read from parcel2.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void sendAsync(String action, IPCMsg ipcMsg, IIPCCallback iIPCCallback) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(action);
                    if (ipcMsg != null) {
                        parcel.writeInt(1);
                        ipcMsg.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // A null callback is written as a null binder, and Stub turns that back into a
                    // null IIPCCallback.
                    parcel.writeStrongBinder(iIPCCallback != null ? iIPCCallback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_sendAsync, parcel, null, IBinder.FLAG_ONEWAY);
                } finally {
                    parcel.recycle();
                }
            }
        }
    }
}
