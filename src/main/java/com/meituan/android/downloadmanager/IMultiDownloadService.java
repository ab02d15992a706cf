package com.meituan.android.downloadmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meituan.android.downloadmanager.model.Request;

/**
 * The download service's interface for the screens bound to it. The service runs in the app's own
 * process, so a bound client gets the service's binder itself (asInterface).
 */
public interface IMultiDownloadService extends IInterface {

    int getPid() throws RemoteException;

    void setCallFactoryType(int type) throws RemoteException;

    /** 0 for a url with no request; else the request's state. */
    int getDownloadState(String url) throws RemoteException;

    void cancel(String url) throws RemoteException;

    void download(Request request) throws RemoteException;

    void registerCallback(String url, ICallbackService callback) throws RemoteException;

    void unregisterCallback(String url, ICallbackService callback) throws RemoteException;

    abstract class Stub extends Binder implements IMultiDownloadService {
        private static final String DESCRIPTOR = "com.meituan.android.downloadmanager.IMultiDownloadService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMultiDownloadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMultiDownloadService ? (IMultiDownloadService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
