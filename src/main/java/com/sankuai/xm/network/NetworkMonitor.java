/*
 * Watches connectivity broadcasts, passes each change to registered listeners, and checks whether
 * the current Wi-Fi network sits behind a captive portal. init registers a NetworkReceiver on the
 * given context. Each broadcast reads the active NetworkInfo and then hands listener notification
 * and the portal check to the thread pool. The portal check runs one WifiPortalTask per
 * access-point MAC and cancels any earlier task for that MAC; the surviving task writes its result
 * into the shared wifiPortal flag that isWifiPortal reads. MACs that probe as not-portal are
 * timestamped in Prefs and skipped for three days.
 */
package com.sankuai.xm.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sankuai.xm.base.Prefs;
import com.sankuai.xm.base.util.net.NetUtil;
import com.sankuai.xm.monitor.Monitor2;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitor {
    private Context context;
    private NetworkReceiver receiver;
    /**
     * Guarded by its own monitor; notifyListeners copies it under the lock so callbacks run
     * without holding it.
     */
    private final ArrayList<NetworkListener> listeners = new ArrayList<>();
    /**
     * Holds the latest task per MAC, so a newer check can cancel an older one that is still queued
     * or running.
     */
    private HashMap<String, WifiPortalTask> wifiPortalTasks = new HashMap<>();
    /**
     * Starts false and becomes true only when a completed, uncancelled probe reports a portal.
     */
    private AtomicBoolean wifiPortal = new AtomicBoolean(false);

    static {
        com.meituan.android.paladin.b.a("0d1191b8d74270af989f276e4797eb36");
    }

    private static final class SingletonHolder {
        static final NetworkMonitor INSTANCE = new NetworkMonitor();
    }

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public interface NetworkListener {
        void onNetworkChanged(NetworkInfo networkInfo);
    }

    /**
     * Nothing is received until this runs. Any receiver registered on the previous context is
     * unregistered first, so calling init again with another context leaves no stale registration.
     */
    public void init(Context context) {
        if (receiver != null && this.context != null) {
            try {
                this.context.unregisterReceiver(receiver);
            } catch (Exception e) {
                NetworkLog.error(e.getMessage());
            }
            receiver = null;
        }
        this.context = context;
        registerReceiver();
    }

    public void addListener(NetworkListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Reflects the last probe that finished without being cancelled; a non-Wi-Fi change or a
     * skipped check resets it to false.
     */
    public boolean isWifiPortal() {
        return wifiPortal.get();
    }

    private void registerReceiver() {
        if (context == null) {
            return;
        }
        try {
            // Avoids registering a second receiver on the same context.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            receiver = new NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            NetworkLog.error(e.getMessage());
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkLog.info("NetworkReceiver onReceive");
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Exception e) {
                NetworkLog.error(e.getMessage());
            }
            // Only the context is held weakly inside the posted task, so if it has been collected
            // before the task runs, checkWifiPortal receives null.
            WeakReference<Context> contextRef = new WeakReference<>(context);
            final NetworkInfo finalNetworkInfo = networkInfo;
            // Work leaves the broadcast callback here. A null NetworkInfo, from no active network
            // or a failed lookup, is passed on unchanged to both listeners and the portal check.
            ThreadPoolScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(finalNetworkInfo);
                    checkWifiPortal(contextRef.get(), finalNetworkInfo);
                }
            });
        }

        /**
         * NetUtil's current network type is updated before anything else, so other readers see the
         * new type even when no probe starts.
         */
        private void checkWifiPortal(@Nullable Context context, NetworkInfo info) {
            int networkType = NetUtil.toNetworkType(info);
            NetUtil.setCurrentNetworkType(networkType);
            if (NetUtil.getCurrentNetworkType() != 1) {
                wifiPortal.set(false);
                NetworkLog.info("CheckWifiPortalTask not wifi");
                return;
            }
            String mac = NetUtil.getWifiMac(context);
            // The preference key is the MAC itself, and -1 means it was never recorded. Example: a
            // record two days old is 172,800,000 ms, under the 259,200,000 ms limit, so no probe
            // runs unless the MAC is 02:00:00:00:00:00, which is rechecked every time.
            long lastCheckTime = Prefs.getPreferences().getLong(mac, -1);
            //mac 非空且: 1.未检查过 2.3天内没检查过 3.为02:00:00:00:00:00
            if (mac != null && (lastCheckTime == -1 || System.currentTimeMillis() - lastCheckTime > 3 * 24 * 3600 * 1000
                    || TextUtils.equals(mac, "02:00:00:00:00:00"))) {
                // Cancelling the MAC's earlier task and then replacing it in the map means only
                // the newest probe for that MAC can publish a result.
                WifiPortalTask oldTask = wifiPortalTasks.get(mac);
                if (oldTask != null) {
                    oldTask.setCancelled(true);
                }
                WifiPortalTask newTask = new WifiPortalTask(mac);
                wifiPortalTasks.put(mac, newTask);
                ThreadPoolScheduler.getInstance().execute(23, newTask);
            } else {
                NetworkLog.info("CheckWifiPortalTask return mac: %s", mac);
                // A recently checked MAC or a null MAC also clears the flag instead of keeping an
                // older result.
                wifiPortal.set(false);
            }
        }

        private void notifyListeners(NetworkInfo networkInfo) {
            ArrayList<NetworkListener> tempList;
            synchronized (listeners) {
                tempList = new ArrayList<>(listeners);
            }
            for (NetworkListener listener : tempList) {
                listener.onNetworkChanged(networkInfo);
            }
        }
    }

    /**
     * Checks one MAC. Cancellation is cooperative and is only looked at before and after the
     * blocking HTTP probe.
     */
    private class WifiPortalTask implements Runnable {

        private String mac = "";
        private boolean cancelled = false;

        public WifiPortalTask(String mac) {
            this.mac = mac;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            if (cancelled) {
                NetworkLog.debug("CheckWifiPortalTask cancel");
                return;
            }
            boolean result = this.checkPortal();
            NetworkLog.debug("CheckWifiPortalTask result::%s, mac: %s", result, mac);
            // Checked again after the probe, so a task superseded mid-request does not overwrite
            // the flag owned by the newer task.
            if (cancelled) {
                NetworkLog.debug("CheckWifiPortalTask cancel");
                return;
            }
            wifiPortal.set(result);
            // Only a negative result is timestamped. A portal network is probed again on every
            // change, while a normal one is skipped for three days; a failed request also counts
            // as negative because checkPortal returns false.
            if (!result) {
                Prefs.getPreferences().edit().putLong(mac, System.currentTimeMillis()).apply();
            }
        }

        private boolean checkPortal() {
            URL url = null;
            HttpURLConnection urlConnection = null;
            try {
                url = new URL("http://connect.rom.miui.com/generate_204");
                urlConnection = (HttpURLConnection) url.openConnection();
                // Redirects are not followed, so an intercepting portal shows up as its own status
                // code such as 302 rather than as the landing page's 200.
                urlConnection.setInstanceFollowRedirects(false);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.setUseCaches(false);
                // Forces the request to be sent; connect or read time-outs of 10 s throw
                // IOException.
                urlConnection.getInputStream();
                int code = urlConnection.getResponseCode();
                NetworkLog.info("CheckWifiPortalTask::checkWifiSetPortal code:%d", code);
                reportResponseCode(code);
                // Only 204 means the probe reached its target unaltered. For example, 204 returns
                // false, while 200 or 302 returns true.
                return code != HttpURLConnection.HTTP_NO_CONTENT;
            } catch (IOException e) {
                // HttpURLConnection throws here for statuses of 400 and above, as well as for
                // time-outs, and all of these count as not-portal and go unreported.
                NetworkLog.error("checkWifiSetPortal::message: %s", e.getMessage());
                return false;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        /**
         * Reports every status code that the probe actually received.
         */
        private void reportResponseCode(int responseCode) {
            HashMap<String, Object> additionalMap = new HashMap<>();
            additionalMap.put("code", responseCode);
            Monitor2.report("check_wifi_portal", additionalMap);
        }
    }
}
