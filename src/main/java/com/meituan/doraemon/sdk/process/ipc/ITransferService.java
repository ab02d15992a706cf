/*
 * Defines the binder contract by which one process sends an action string plus an IPCMsg to
 * another. Callers get an ITransferService from asInterface: the local Stub when both sides share
 * a process, otherwise a Proxy that writes the arguments into a Parcel and calls transact. The
 * Stub's onTransact reads the same layout back and calls the send methods a subclass implements.
 * send and sendAsync are one-way calls that return without waiting, while sendSync blocks for a
 * reply carrying an IPCResult or null.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ITransferService extends IInterface {
    IPCResult sendSync(String action, IPCMsg msg) throws RemoteException;

    void sendAsync(String action, IPCMsg msg, IIPCCallback callback) throws RemoteException;

    void send(String action, IPCMsg msg) throws RemoteException;

    abstract class Stub extends Binder implements ITransferService {
        /**
         * Each Proxy call writes this as the interface token and enforceInterface checks it, so
         * both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.meituan.doraemon.sdk.process.ipc.ITransferService";
        /**
         * These codes pick the method inside transact; Proxy and onTransact must agree, so
         * changing them on one side only misroutes calls.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_sendSync = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendAsync = IBinder.FIRST_CALL_TRANSACTION + 2;


        public Stub(){
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Returns null for a null binder. queryLocalInterface finds the Stub attached in the
         * constructor when the binder lives in this process, so calls skip marshalling; otherwise
         * a Proxy wraps the remote binder.
         */
        public static ITransferService asInterface(IBinder obj){
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ITransferService) {
                return (ITransferService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder(){
            return this;
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                // Answers the framework's query for this binder's descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    String action;
                    IPCMsg msg;
                    action = data.readString();
                    // Each nullable IPCMsg is prefixed by an int flag: non-zero means a message
                    // follows, 0 means null.
                    if ((0 != data.readInt())) {
                        msg = IPCMsg.CREATOR.createFromParcel(data);
                    } else {
                        msg = null;
                    }
                    // No reply is written, because the Proxy sends this code one-way.
                    this.send(action, msg);
                    return true;
                }
                case TRANSACTION_sendSync: {
                    data.enforceInterface(DESCRIPTOR);
                    String action;
                    IPCMsg msg;
                    action = data.readString();
                    if ((0 != data.readInt())) {
                        msg = IPCMsg.CREATOR.createFromParcel(data);
                    }else {
                        msg = null;
                    }
                    IPCResult _result = this.sendSync(action, msg);
                    // writeNoException must come before the result so that the Proxy's
                    // readException finds a clean header ahead of the flag and the IPCResult.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_sendAsync: {
                    data.enforceInterface(DESCRIPTOR);
                    String action;
                    IPCMsg msg;
                    action = data.readString();
                    if ((0 != data.readInt())) {
                        msg = IPCMsg.CREATOR.createFromParcel(data);
                    } else {
                        msg = null;
                    }
                    // The callback arrives as a binder; asInterface turns it into the caller's
                    // IIPCCallback, or null when none was sent.
                    IIPCCallback callback = IIPCCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendAsync(action, msg, callback);
                    return true;
                }
                default:{
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ITransferService {

            private IBinder mRemote;

            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IPCResult sendSync(String action, IPCMsg msg) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, also when transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                IPCResult _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    if ((msg != null)) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_sendSync, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, before the
                    // result flag is read.
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        _result = IPCResult.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void sendAsync(String action, IPCMsg msg, IIPCCallback iCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    if ((msg != null)) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null.
                    data.writeStrongBinder((iCallback != null) ? iCallback.asBinder() : null);
                    // FLAG_ONEWAY with no reply parcel: transact returns without waiting for the
                    // remote method, and its exceptions do not come back here.
                    mRemote.transact(Stub.TRANSACTION_sendAsync, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void send(String action, IPCMsg msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    if ((msg != null)) {
                        _data.writeInt(1);
                        msg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // One-way like sendAsync, but with no callback to report through.
                    mRemote.transact(Stub.TRANSACTION_send, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
