/*
 * Queues download requests until the download service is bound, then forwards them. The first
 * download with no service starts a bind; requests that arrive in the meantime go into waiting,
 * and onServiceConnected sends them in the order they came. Once bound, download sends straight to
 * the service. A disconnect clears both service and binding, so the next download binds again.
 */
package com.meituan.android.downloadmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.android.downloadmanager.model.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands requests to the download service: it binds the service once and passes on each request,
 * those asked for before the service is bound as soon as it is.
 */
public class DownloadScheduler {
    private static DownloadScheduler instance;

    private final Context context;
    private final List<Request> waiting = new ArrayList<>();
    private IMultiDownloadService service;
    /**
     * True while a bind is under way, so a second request before the connection arrives does not
     * bind a second time.
     */
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            List<Request> pending;
            synchronized (DownloadScheduler.this) {
                service = IMultiDownloadService.Stub.asInterface(binder);
                // The list is copied and cleared inside the lock but sent outside it, so slow
                // service calls do not block download on other threads.
                pending = new ArrayList<>(waiting);
                waiting.clear();
            }
            for (Request r : pending) {
                send(r);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DownloadScheduler.this) {
                service = null;
                binding = false;
            }
        }
    };

    private DownloadScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadScheduler(context);
        }
        return instance;
    }

    public void download(Request request) {
        synchronized (this) {
            if (service == null) {
                waiting.add(request);
                if (!binding) {
                    // The result of bindService is kept: when the bind fails, binding stays false
                    // and the next download tries again, while this request stays in waiting.
                    binding = context.bindService(new Intent(context, MultiDownloadService.class), connection,
                            Context.BIND_AUTO_CREATE);
                }
                return;
            }
        }
        send(request);
    }

    private void send(Request request) {
        try {
            service.download(request);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
