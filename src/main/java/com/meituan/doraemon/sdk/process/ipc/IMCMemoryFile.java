/*
 * Binder interface that lets one process expose an android.os.SharedMemory region to another. The
 * owning side subclasses Stub to answer three calls: getShareFile returns the region, fileLength
 * returns its length as an int, and release is sent one-way with no reply. A peer reaches it
 * through asInterface, which returns the local object inside one process or a Proxy that marshals
 * each call through transact.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SharedMemory;

public interface IMCMemoryFile extends IInterface {

    abstract class Stub extends Binder implements IMCMemoryFile {
        private static final String DESCRIPTOR = "com.meituan.doraemon.sdk.process.ipc.IMCMemoryFile";
        static final int TRANSACTION_getShareFile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_fileLength = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * release is the only one-way code, and the stub's handler writes nothing into the reply
         * for it.
         */
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Attaching the descriptor is what lets asInterface hand this object straight to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local stub when queryLocalInterface finds this
         * descriptor, and otherwise a new Proxy.
         */
        public static IMCMemoryFile asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IMCMemoryFile))) {
                return ((IMCMemoryFile) iIn);
            }
            return new IMCMemoryFile.Stub.Proxy(obj);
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
                case TRANSACTION_getShareFile: {
                    data.enforceInterface(DESCRIPTOR);
                    SharedMemory _result = this.getShareFile();
                    // The no-exception marker goes first so the proxy's readException can confirm
                    // success before it reads the flag.
                    reply.writeNoException();
                    // A leading int tells the proxy whether a SharedMemory follows; zero stands
                    // for a null result.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking this write as a return
                        // value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_fileLength: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.fileLength();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written back, matching the proxy's one-way call with no reply
                    // Parcel.
                    this.release();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMCMemoryFile {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public SharedMemory getShareFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SharedMemory _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call: the reply is filled before transact
                    // returns.
                    mRemote.transact(TRANSACTION_getShareFile, _data, _reply, 0);
                    // Rethrows any exception the stub reported; otherwise it consumes the
                    // no-exception marker.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SharedMemory.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both pooled Parcels are recycled even when reading the reply throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int fileLength() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_fileLength, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void release() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One-way: this returns without waiting for the stub to run release, and no
                    // failure on the remote side comes back.
                    mRemote.transact(TRANSACTION_release, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    SharedMemory getShareFile() throws RemoteException;

    int fileLength() throws RemoteException;

    void release() throws RemoteException;
}
