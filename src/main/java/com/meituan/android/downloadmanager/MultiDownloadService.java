/*
 * Runs downloads for clients in other components through a bound binder interface, keyed by URL.
 * download records the Request, posts a notification and queues one DownloadTask2 per URL. The
 * tasks report back through the package-private notify methods, which fan out to every callback
 * registered for that URL. Requests, tasks and callback lists live in concurrent maps shared by
 * binder threads, tasks and the network receiver. The receiver is registered on bind and removed
 * on unbind, and on connectivity changes it restarts or pauses requests according to their state
 * and network type.
 */
package com.meituan.android.downloadmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.RestrictTo;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.downloadmanager.model.DownloadException;
import com.meituan.android.downloadmanager.model.Request;
import com.meituan.android.downloadmanager.util.AppNameHelper;
import com.sankuai.common.utils.NetworkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiDownloadService extends Service {

    /**
     * When NetworkUtils reports type 0, requests in state 2 or 6 are handed to DownloadScheduler.
     * On any other type, requests whose own network type is 0 and that are in state 3 are moved to
     * state 2, notified, and have their task cancelled, while the Request stays recorded.
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.getNetworkType(getApplicationContext()) == 0) {
                for (Request r : requests.values()) {
                    if (r.getState() == 2 || r.getState() == 6) {
                        DownloadScheduler.getInstance(getApplicationContext()).download(r);
                    }
                }
            } else {
                for (Request r : requests.values()) {
                    if (r.getNetworkType() == 0 && r.getState() == 3) {
                        r.setState(2);
                        showNotification(r, null);
                        cancelTask(r.getUrl());
                    }
                }
            }
        }
    }

    private NetBroadcastReceiver netReceiver;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private Map<String, Request> requests = new ConcurrentHashMap<>();
    private Map<String, DownloadTask2> tasks = new ConcurrentHashMap<>();
    private Map<String, RemoteCallbackList<ICallbackService>> callbacks = new ConcurrentHashMap<>();
    /**
     * URL from the most recent download call, set even when that call is then ignored.
     */
    private String currentUrl;

    IMultiDownloadService.Stub binder = new IMultiDownloadService.Stub() {

        @Override
        public int getPid() {
            return Process.myPid();
        }

        @Override
        public void setCallFactoryType(int type) {
        }

        // Unknown URLs report 0; removeTask makes a URL unknown again.
        @Override
        public int getDownloadState(String url) {
            Request r = requests.get(url);
            if (r == null) {
                return 0;
            }
            return r.getState();
        }

        @Override
        public void cancel(String url) {
            if (!TextUtils.isEmpty(url)) {
                cancelTask(url);
            }
        }

        @Override
        public void download(Request r) {
            currentUrl = r.getCurrentUrl();
            String url = r.getUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }

            // If this URL already has a request in state 3, it keeps running and the new Request
            // is dropped.
            Request request = requests.get(url);
            if (request != null && request.getState() == 3) {
                return;
            }

            // The incoming Request replaces any stored one and is shown in state 1 before it is
            // queued.
            r.setState(1);
            showNotification(r, null);
            requests.put(url, r);

            int state = r.getState();
            if (state != 1 && state != 2
                    && state != 6 && state != 4
                    && state != 5) {
                return;
            }
            // Locking tasks makes the lookup, creation and queueing one step, so two calls for the
            // same URL share one task and queue it once.
            synchronized (tasks) {
                DownloadTask2 task = tasks.get(url);
                if (task == null) {
                    task = new DownloadTask2(r, MultiDownloadService.this);
                    tasks.put(url, task);
                }
                if (!DownloadQueue.getInstance().contains(task)) {
                    DownloadQueue.getInstance().add(task);
                }
            }
        }

        @Override
        public void registerCallback(String url, ICallbackService callback) {
            if (TextUtils.isEmpty(url) || callback == null) {
                return;
            }

            RemoteCallbackList<ICallbackService> list;
            // The lock keeps two registrations for a new URL from each creating a list, with one
            // overwriting the other.
            synchronized (callbacks) {
                list = callbacks.get(url);
                if (list == null) {
                    list = new RemoteCallbackList<>();
                    callbacks.put(url, list);
                }
            }
            list.register(callback);
        }

        @Override
        public void unregisterCallback(String url, ICallbackService callback) {
            if (callback == null) {
                return;
            }
            RemoteCallbackList<ICallbackService> list = callbacks.get(url);
            if (list != null) {
                list.unregister(callback);
            }
        }
    };

    static {
        com.meituan.android.paladin.b.a("c384fbf25db4d0406e0aa144e60ec71f");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new receiver is created and registered on each bind and unregistered on unbind.
        netReceiver = new NetBroadcastReceiver();
        registerNetReceiver();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterNetReceiver();
        return super.onUnbind(intent);
    }

    /**
     * The task leaves the map and the queue before cancel runs, so it cannot be picked again;
     * errors from cancel are printed and ignored.
     */
    void cancelTask(String url) {
        DownloadTask2 task = tasks.remove(url);
        if (task != null) {
            DownloadQueue.getInstance().remove(task);
            try {
                task.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike cancelTask, this also forgets the Request.
     */
    void removeTask(String url) {
        cancelTask(url);
        requests.remove(url);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public String getCurrentUrl() {
        return currentUrl;
    }

    private interface CallbackAction {
        void invoke(ICallbackService callback) throws RemoteException;
    }

    /**
     * Each notify method captures its values in a CallbackAction and runs it for the URL's clients
     * through broadcast.
     */
    void notifyLoadStart(String url, final long totalSize) {
        broadcast(url, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadStart(totalSize);
            }
        });
    }

    void notifyLoadProgress(String url, final long loadedSize, final long totalSize) {
        broadcast(url, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadProgress(loadedSize, totalSize);
            }
        });
    }

    void notifyLoadComplete(String url, final String path) {
        broadcast(url, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadComplete(path);
            }
        });
    }

    void notifyLoadTimeOut(String url, final Exception error) {
        broadcast(url, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                // The error is wrapped in DownloadException before it is passed to the callback.
                callback.onLoadTimeOut(new DownloadException(error));
            }
        });
    }

    void notifyLoadFailure(String url, final Exception error) {
        broadcast(url, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadFailure(new DownloadException(error));
            }
        });
    }

    /**
     * Synchronized because a RemoteCallbackList allows only one broadcast at a time, and tasks may
     * report concurrently. Each callback's exception is caught so one failing client does not stop
     * the rest, and finishBroadcast runs in finally so the list is released even then.
     */
    synchronized void broadcast(String url, CallbackAction action) {
        RemoteCallbackList<ICallbackService> list = callbacks.get(url);
        if (list == null) {
            return;
        }
        try {
            int n = list.beginBroadcast();
            for (int i = 0; i < n; ++i) {
                try {
                    action.invoke(list.getBroadcastItem(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            try {
                list.finishBroadcast();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for requests that turn notifications off. The manager, the low-importance
     * "download" channel on Android O and later, and one builder are created once and reused by
     * all requests, so a state without a case keeps the text from the previous call.
     */
    public void showNotification(Request r, String info) {
        if (!r.isShowNotification()) {
            return;
        }

        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel =
                        new NotificationChannel("download", "downloadmanager",
                                NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "download");
        }

        String title = r.getTitle();
        // A missing title falls back to the app name, and a zero icon falls back to the system
        // info icon.
        int smallIcon = r.getSmallIcon();
        String appName = AppNameHelper.getAppName(this);
        notificationBuilder
                .setContentTitle(TextUtils.isEmpty(title) ? appName : title)
                .setAutoCancel(true)
                .setSmallIcon(smallIcon == 0 ? android.R.drawable.ic_dialog_info : smallIcon);
        switch (r.getState()) {
            case 1:
                notificationBuilder
                        .setContentText(TextUtils.isEmpty(r.getDescription()) ? getString(R.string.download_waiting) : r.getDescription());
                break;
            case 2:
                notificationBuilder
                        .setContentText(getString(R.string.download_waiting_wifi));
                break;
            case 3:
                notificationBuilder.setContentText(info);
                break;
            case 4:
                notificationBuilder.setContentText(getString(R.string.download_pause));
                break;
            case 5:
                notificationBuilder.setContentText(getString(R.string.download_success));
                break;
            case 6:
                notificationBuilder.setContentText(getString(R.string.download_failed));
                break;
            default:
                break;
        }
        notificationBuilder.setContentIntent(r.getContentIntent());
        // The URL's hash is the notification ID, so each later call for the same URL updates one
        // notification rather than adding another.
        int id = r.getUrl().hashCode();
        notificationManager.notify(id, notificationBuilder.build());
    }

    private void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, filter);
    }

    private void unregisterNetReceiver() {
        unregisterReceiver(netReceiver);
    }
}
