/*
 * Binder interface through which one process reports the success or failure of an IPC request to
 * another. Stub is the receiving side: it decodes incoming transactions into calls to success or
 * fail. Proxy is the sending side: it flattens an IPCResult into a Parcel and transacts one-way,
 * so the sender neither waits nor gets a reply. asInterface chooses between the local object and a
 * Proxy.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIPCCallback extends IInterface {

    abstract class Stub extends Binder implements IIPCCallback {
        private static final String DESCRIPTOR = "com.meituan.doraemon.sdk.process.ipc.IIPCCallback";
        /**
         * Stub and Proxy share these codes, so the numbering on both ends stays in step.
         */
        static final int TRANSACTION_success = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_fail = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object when it is used
            // inside its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIPCCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the stub itself is returned and calls are direct; across
            // processes a Proxy wraps the remote binder.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IIPCCallback))) {
                return ((IIPCCallback) iIn);
            }
            return new IIPCCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_success: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCResult _arg0;
                    // A leading int says whether an IPCResult follows: nonzero means one was
                    // parceled, zero means the sender passed null.
                    if ((0 != data.readInt())) {
                        _arg0 = IPCResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.success(_arg0);
                    return true;
                }
                case TRANSACTION_fail: {
                    data.enforceInterface(DESCRIPTOR);
                    IPCResult _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = IPCResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.fail(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IIPCCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void success(IPCResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The interface token must come first, because the stub's enforceInterface
                    // checks it before reading anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes this call return without waiting for the remote method, so
                    // no reply Parcel is passed and remote exceptions do not come back.
                    mRemote.transact(TRANSACTION_success, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void fail(IPCResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_fail, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    void success(IPCResult result) throws RemoteException;

    void fail(IPCResult result) throws RemoteException;
}
