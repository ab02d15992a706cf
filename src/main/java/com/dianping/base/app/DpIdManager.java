/*
 * Lazily created singleton for the "dpid" string. It is seeded from the app's SharedPreferences,
 * fetched from a remote endpoint through the mapi service, saved when it changes and announced to
 * registered listeners. dpidRequest tracks the single pending fetch and is cleared on both success
 * and failure. Reads return the current value at once, and a fetched value reaches callers only
 * through listeners or later reads.
 */
package com.dianping.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.util.Log;
import com.dianping.utils.Environment;

import java.util.ArrayList;
import java.util.List;

public class DpIdManager {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully seeded object.
     */
    private static volatile DpIdManager instance = null;

    private String dpid;
    private MApiRequest dpidRequest;
    private final List<DpIdChangeListener> listeners = new ArrayList<>();

    private DpIdManager() {
    }

    public static DpIdManager getInstance() {
        if (instance == null) {
            synchronized (DpIdManager.class) {
                if (instance == null) {
                    // The stored dpid is read before instance is assigned, so no caller sees the
                    // singleton without it.
                    DpIdManager self = new DpIdManager();
                    Context context = DPApplication.instance();
                    String dpid = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                            .getString("dpid", null);
                    self.dpid = dpid;
                    instance = self;
                }
            }
        }
        return instance;
    }

    /**
     * May return null: a missing value starts a background fetch, but this call still returns the
     * old value.
     */
    public String getDpid() {
        if (dpid == null) {
            startDpid(false);
        }
        return dpid;
    }

    /**
     * With force false this never starts a request; only force true with no stored value fetches.
     */
    public String getDpid(boolean force) {
        if (dpid == null && force) {
            startDpid(false);
        }
        return dpid;
    }

    private void setDpid(String dpid) {
        // An empty or unchanged value writes nothing and notifies no one.
        if (TextUtils.isEmpty(dpid) || dpid.equals(this.dpid)) {
            return;
        }
        String oldDpid = this.dpid;
        this.dpid = dpid;
        Context context = DPApplication.instance();
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.edit().putString("dpid", dpid).apply();

        // Copying under the lock lets listeners register or unregister from inside onChange
        // without a ConcurrentModificationException, and the lock is not held during callbacks.
        List<DpIdChangeListener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        for (DpIdChangeListener listener : snapshot) {
            listener.onChange(dpid, oldDpid);
        }
    }

    public void startDpid(boolean force) {
        // Example: force true with a stored dpid and nothing pending starts a fetch; force false
        // with a stored dpid does nothing; any call while dpidRequest is non-null does nothing.
        if ((force || dpid == null) && dpidRequest == null) {
            // The query carries device identifiers from Environment, the secure Android ID and
            // Build.SERIAL.
            String url = "https://m.api.merchant.example/getdpid.bin?imei=" + Environment.imei() + "&" + "uuid=" + Environment.uuid() + "&" + "androidid=" + Settings.Secure.getString(MerApplication.instance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) + "&" + "serialnumber=" + Build.SERIAL + "&" + "wifimac=";
            dpidRequest = BasicMApiRequest.mapiGet(url, CacheType.DAILY);
            DPApplication.instance().mapiService().exec(dpidRequest, new RequestHandler<MApiRequest, MApiResponse>() {

                @Override
                public void onRequestFinish(MApiRequest request, MApiResponse response) {
                    // Cleared first so a later startDpid can issue a new request.
                    dpidRequest = null;
                    DPObject result = (DPObject) response.result();
                    String dpid = result.getString("DPID");
                    setDpid(dpid);
                    Log.i("mapi", "getdpid.bin, DPID=" + dpid);
                }

                @Override
                public void onRequestFailed(MApiRequest request, MApiResponse response) {
                    // A failure leaves the current dpid and listeners untouched.
                    dpidRequest = null;
                    Log.i("mapi", "getdpid.bin fail!");
                }
            });
        }
    }

    /**
     * Null is ignored and duplicates are kept, so a listener added twice is notified twice, and
     * each unregister removes one occurrence.
     */
    public void registerChangeListener(DpIdChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterChangeListener(DpIdChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public interface DpIdChangeListener {

        void onChange(String newDpiD, String oldDpid);
    }

}
