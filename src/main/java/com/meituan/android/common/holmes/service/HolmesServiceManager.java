/*
 * Delivers a JSON command string to a service in the same package. It binds to the service, calls
 * parse on the binder once connected, and unbinds straight away. The singleton keeps the pending
 * string in jsonStr and the binder in holmesBinder, both shared with the connection callbacks.
 * Only start with a non-empty string triggers a bind, and each call overwrites jsonStr, so the
 * value present when the connection arrives is the one sent.
 */
package com.meituan.android.common.holmes.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.IHolmesBinder;
import com.meituan.android.paladin.PaladinResources;

public class HolmesServiceManager {
    static {
        PaladinResources.register("873aa8fa1394dd9de02a498061311721");
    }


    private HolmesServiceManager() {
    }

    public static HolmesServiceManager getInstance() {
        return SubHolder.INSTANCE;
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class SubHolder {
        private static final HolmesServiceManager INSTANCE = new HolmesServiceManager();
    }


    private IHolmesBinder holmesBinder = null;
    private String jsonStr;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface wraps the binder in a local object or a proxy, depending on where the
            // service runs.
            holmesBinder = IHolmesBinder.Stub.asInterface(iBinder);
            if (holmesBinder != null && !TextUtils.isEmpty(jsonStr)) {
                try {
                    // A RemoteException is dropped, but the connection is still released below.
                    holmesBinder.parse(jsonStr);
                } catch (RemoteException e) {
                }
            }
            // The service is held only for this one parse call, then released.
            unbindService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            holmesBinder = null;
        }
    };

    public void start(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            this.jsonStr = jsonStr;
            bindService();
        }
    }

    private void bindService() {
        Context context = Holmes.getContext();
        if (context == null) {
            return;
        }
        Intent serviceIntent = new Intent();
        serviceIntent.putExtra("from_push", true);
        // Explicit class name plus package keep the bind inside this app.
        serviceIntent.setClassName(context, "com.meituan.android.common.holmes.service.HolmesService");
        serviceIntent.setPackage(context.getPackageName());
        serviceIntent.setAction("com.meituan.android.holmes.intent.action.HOLMESERVICE");

        // BIND_AUTO_CREATE starts the service if it is not already running; the boolean result is
        // not checked.
        context.bindService(serviceIntent, conn, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        Context context = Holmes.getContext();
        if (context == null) {
            return;
        }
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound,
            // which is caught here.
            context.unbindService(conn);
        } catch (Exception e) {
        }
    }
}
