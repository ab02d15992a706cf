/*
 * Declares, as a Binder interface, the progress callbacks the download service makes for one url.
 * The Stub attaches itself under its descriptor, so a caller in the same process that queries that
 * descriptor gets the object itself back.
 */
package com.meituan.android.downloadmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.meituan.android.downloadmanager.model.DownloadException;

/** Told how one url's download goes: its size, progress, and how it ended. */
public interface ICallbackService extends IInterface {

    void onLoadStart(long totalSize) throws RemoteException;

    void onLoadProgress(long loadedSize, long totalSize) throws RemoteException;

    void onLoadComplete(String path) throws RemoteException;

    void onLoadTimeOut(DownloadException error) throws RemoteException;

    void onLoadFailure(DownloadException error) throws RemoteException;

    /**
     * Extend this to receive callbacks; asBinder returns the stub itself.
     */
    abstract class Stub extends Binder implements ICallbackService {
        private static final String DESCRIPTOR = "com.meituan.android.downloadmanager.ICallbackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
