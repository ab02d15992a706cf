/*
 * Tracks whether the device is on Wi-Fi, tells registered listeners when that changes, and answers
 * one-off network type queries. One lazily created instance keeps a connectivity broadcast
 * receiver registered while it has listeners and unregisters it when a removal empties the set.
 * Each broadcast posts a message to a main-looper handler. The handler reads the Wi-Fi state and
 * notifies listeners only if it differs from the last stored value.
 */
package com.dianping.imagemanager.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dianping.imagemanager.base.IMBaseEnvironment;
import com.dianping.imagemanager.utils.ImageManagerUtils;
import com.dianping.util.NetworkUtils;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * wifi连接状态的监听器
 */

public class WifiStatusMonitor {
    private static final String TAG = "WifiStatusMonitor";
    private Context applicationContext;
    /**
     * The last known Wi-Fi state. It is refreshed on every addListener and compared in
     * notifyListener, so repeated broadcasts with no change notify nobody.
     */
    boolean isWifiConnection;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Weak keys: a listener that is no longer strongly referenced elsewhere can leave the set
     * without removeListener.
     */
    final Set<WifiStatusChangedListener> refListeners = Collections.newSetFromMap(new WeakHashMap<WifiStatusChangedListener, Boolean>());
    private boolean isNetworkStatusBroadcastRegistered = false;
    private AtomicBoolean isInited = new AtomicBoolean(false);
    private IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

    /**
     * init reads the application context from IMBaseEnvironment here, during the first getInstance
     * call.
     */
    private WifiStatusMonitor() {
        init();
    }

    public static WifiStatusMonitor getInstance() {
        return VideoWifiStatusObserverInnerClass.INSTANCE;
    }

    private static class VideoWifiStatusObserverInnerClass {
        static final WifiStatusMonitor INSTANCE = new WifiStatusMonitor();
    }

    public void init() {
        if (!isInited.get()) {
            applicationContext = IMBaseEnvironment.getInstance().applicationContext;
            broadcastReceiver = new NetworkStatusBroadcastReceiver();

            isInited.set(true);
        }
    }

    public enum NET_TYPE {
        NONE, WIFI, MOBILE
    }

    /** The network the device is on now: Wi-Fi, mobile data, or none. */
    public NET_TYPE getCurrentNetType() {
        NetworkInfo info = activeNetwork(applicationContext);
        // A null context, a missing ConnectivityManager, no active network, or one that is not
        // connected all give NONE. Any connected type other than Wi-Fi counts as MOBILE.
        if (info == null || !info.isConnected()) {
            return NET_TYPE.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NET_TYPE.WIFI : NET_TYPE.MOBILE;
    }

    /**
     * Static, so it reads the context from IMBaseEnvironment directly and needs no instance.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork(IMBaseEnvironment.getInstance().applicationContext);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public interface WifiStatusChangedListener {
        void onWifiStatusChanged(boolean isWifiConnected);
    }

    public synchronized void addListener(WifiStatusChangedListener listener) {
        if (listener != null) {
            refListeners.add(listener);

            // 注册广播
            registerNetworkStatusBroadcast();
        }
        Log.d(TAG, "addListener, current size=" + refListeners.size());
    }

    public synchronized void removeListener(WifiStatusChangedListener listener) {
        refListeners.remove(listener);

        if (refListeners.size() == 0) {
            unRegisterNetworkStatusBroadcast();
        }

        Log.d(TAG, "removeListener, current size=" + refListeners.size());
    }

    /**
     * Called on the main thread from notifyHandler. Listeners hear only when the value flips
     * between true and false.
     */
    synchronized void notifyListener(boolean isWifiConnection) {
        if (this.isWifiConnection != isWifiConnection) {
            this.isWifiConnection = isWifiConnection;
            for (WifiStatusChangedListener listener : ImageManagerUtils.getSnapshot(refListeners)) {
                listener.onWifiStatusChanged(isWifiConnection);
            }
        }
    }

    /**
     * Unregisters the receiver when the set is empty, for example after weak entries were cleared
     * without removeListener.
     */
    void checkListenerSize() {
        if (refListeners.size() == 0) {
            unRegisterNetworkStatusBroadcast();
        }
    }

    private void registerNetworkStatusBroadcast() {
        isWifiConnection = NetworkUtils.isWIFIConnection(applicationContext);
        // This flag keeps registerReceiver and unregisterReceiver paired, so repeated adds or
        // removes neither register twice nor unregister a receiver that is not registered.
        if (!isNetworkStatusBroadcastRegistered) {
            applicationContext.registerReceiver(broadcastReceiver, connectivityFilter);
            isNetworkStatusBroadcastRegistered = true;
        }
    }

    private void unRegisterNetworkStatusBroadcast() {
        if (isNetworkStatusBroadcastRegistered) {
            applicationContext.unregisterReceiver(broadcastReceiver);
            isNetworkStatusBroadcastRegistered = false;
        }
    }

    private class NetworkStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is ignored, and the handler reads the current state itself.
            notifyHandler.sendEmptyMessage(0);
        }
    }

    final Handler notifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean isWifiConnection = NetworkUtils.isWIFIConnection(applicationContext);
            notifyListener(isWifiConnection);
        }
    };
}
