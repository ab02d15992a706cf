/*
 * Binder interface with the same three calls as IMCMemoryFile, except that the shared region is
 * handed over as a ParcelFileDescriptor rather than a SharedMemory. The owner subclasses Stub,
 * which decodes transactions and writes replies. Peers call through asInterface, which yields the
 * local object in the same process or a Proxy that parcels each call. getShareFile and fileLength
 * block for a reply; release is fire-and-forget.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IMCMemoryFileDescriptor extends IInterface {

    abstract class Stub extends Binder implements IMCMemoryFileDescriptor {
        private static final String DESCRIPTOR = "com.meituan.doraemon.sdk.process.ipc.IMCMemoryFileDescriptor";
        static final int TRANSACTION_getShareFile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_fileLength = IBinder.FIRST_CALL_TRANSACTION + 1;
        /**
         * release is the only one-way code; its handler puts nothing in the reply.
         */
        static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // The attached descriptor lets asInterface return this object directly within its own
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null binder gives null, a matching local interface is returned as is, and anything else
         * is wrapped in a Proxy.
         */
        public static IMCMemoryFileDescriptor asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof IMCMemoryFileDescriptor))) {
                return ((IMCMemoryFileDescriptor) iIn);
            }
            return new IMCMemoryFileDescriptor.Stub.Proxy(obj);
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
                    ParcelFileDescriptor _result = this.getShareFile();
                    // Written before the payload so the proxy's readException can pass before it
                    // reads the presence flag.
                    reply.writeNoException();
                    // A leading 1 means a descriptor follows and 0 means getShareFile returned
                    // null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // With PARCELABLE_WRITE_RETURN_VALUE, ParcelFileDescriptor closes its
                        // descriptor in this process once it has been written into the reply.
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
                    // Nothing goes into the reply, since the proxy sends release one-way without a
                    // reply Parcel.
                    this.release();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IMCMemoryFileDescriptor {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ParcelFileDescriptor getShareFile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelFileDescriptor _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this call block until the stub has filled the reply.
                    mRemote.transact(TRANSACTION_getShareFile, _data, _reply, 0);
                    // Rethrows any exception the stub recorded; otherwise it consumes the
                    // no-exception marker.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        // Binder gives the reader its own descriptor, which the reader then owns
                        // and has to close.
                        _result = ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both pooled Parcels are recycled even when decoding the reply throws.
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
                    // FLAG_ONEWAY: returns at once, and no reply or remote exception comes back.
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

    ParcelFileDescriptor getShareFile() throws RemoteException;

    int fileLength() throws RemoteException;

    void release() throws RemoteException;
}
