/*
 * Holds the device's dpid and tells registered listeners when it changes. A remote switch named
 * "dpid" picks the source. When the switch is on, the value is loaded from preferences, fetched
 * from the server on a worker thread when missing and saved back, with the OneIdHandler value as
 * fallback. When it is off, each read asks OneIdHandler directly. OneIdHandler change callbacks
 * arrive either way, but listeners hear only about changes from the source that matches the switch
 * state.
 */
package com.dianping.app;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.logreportswitcher.LogReportSwitcher;
import com.dianping.monitor.MonitorService;
import com.dianping.util.Logger;
import com.dianping.util.ThreadUtils;
import com.meituan.android.common.unionid.oneid.OneIdHandler;
import com.meituan.android.common.unionid.oneid.cache.DpidCallback;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;

public class DpidManager {
    /**
     * Created lazily by getInstance with double-checked locking; volatile so other threads see a
     * fully constructed object.
     */
    private static volatile DpidManager instance = null;
    private String dpid = null;
    /**
     * Non-null while a server request is in flight; requestDpid returns early then, and both
     * request callbacks clear it.
     */
    private volatile MApiRequest pendingRequest;
    private Handler handler;
    private final List<DpidChangeListener> listeners = new ArrayList<>();
    private MonitorService monitor;
    private String mDpidFromOne = null;

    static {
        PaladinResources.trace("e99fde05885f9f7b66070e5ebaa9b958");
    }

    public interface DpidChangeListener {
        void onDpidChanged(String newDpid, String oldDpid);
    }

    private DpidManager() {
        handler = new Handler(ThreadUtils.workerLooper());
        // 惰性优化，如果开关没开，就不需要初始化
        if (LogReportSwitcher.getInstance().isEnabled("dpid", false)) {
            Context context = DPApplication.instance();
            this.dpid = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE).getString("dpid", null);
        }
        //oneId dpid初始化
        OneIdHandler.getInstance(DPApplication.instance()).init();
        // The callback always reports an empty old value, because mDpidFromOne is overwritten
        // before notifying.
        OneIdHandler.getInstance(DPApplication.instance()).registerChangeListener(new DpidCallback() {
            @Override
            public void call(String s) {
                //不管开关没开，都能收到oneId的通知
                mDpidFromOne = s;
                notifyDpidChanged(true, "", mDpidFromOne);
            }
        });
    }

    public static DpidManager getInstance() {
        if (instance == null) {
            synchronized (DpidManager.class) {
                if (instance == null) {
                    instance = new DpidManager();
                }
            }
        }
        return instance;
    }

    /**
     * 调用者自行判断是否为空
     * @return dpid
     */
    public String getDpid() {
        return getDpid(true);
    }

    /**
     * With the switch on, a missing dpid may start an asynchronous request that cannot fill in the
     * value for this call. Until the request completes, the OneIdHandler value is returned if
     * there is one, and null otherwise. With the switch off, OneIdHandler is asked on every call.
     */
    public String getDpid(boolean requestIfNull) {
        if (LogReportSwitcher.getInstance().isEnabled("dpid", false)) {
            if (dpid == null && requestIfNull) {
                // 开了开关才尝试请求
                requestDpid(false);
            }
            if (dpid == null) {
                log("getDpid hit dpid:" + dpid + " mDpidFromOne:" + mDpidFromOne);
                if (mDpidFromOne != null) {
                    return mDpidFromOne;
                }
            }
            return dpid;
        }
        return getOneIdDpid();
    }

    /**
     * Passes the UUID, Android id, serial, Wi-Fi MAC and channel from DeviceInfo to OneIdHandler
     * and records the result in mDpidFromOne.
     */
    private String getOneIdDpid() {
        mDpidFromOne = OneIdHandler.getInstance(DPApplication.instance()).getOneIdByDpid(DeviceInfo.getUuid(), DeviceInfo.getAndroidId(DPApplication.instance()),
                DeviceInfo.getSerial(), DeviceInfo.getWifiMac(), DeviceInfo.getChannel());
        log("getOneIdByDpid mDpidFromOne : " + mDpidFromOne);
        return mDpidFromOne;
    }

    /**
     * Null, empty and unchanged values do nothing. A new value replaces the field, is persisted,
     * and is announced as a server-sourced change with the previous value, which is null on the
     * first save.
     */
    private void saveDpid(String dpid) {
        if (TextUtils.isEmpty(dpid)) {
            return;
        }
        if (!dpid.equals(this.dpid)) {
            String oldDpid = this.dpid;
            this.dpid = dpid;
            Context context = DPApplication.instance();
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("dpid", dpid).apply();

            notifyDpidChanged(false, oldDpid, dpid);
        }
    }

    /**
     * Does nothing when the switch is off, when a dpid exists and overwrite is false, or when a
     * request is pending. The URL is assembled inside the posted runnable, so the DeviceInfo
     * getters run on the worker thread, and the request uses daily caching.
     */
    public synchronized void requestDpid(boolean overwrite) {
        if (LogReportSwitcher.getInstance().isEnabled("dpid", false)) {
            if (overwrite || dpid == null) {
                if (pendingRequest != null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder builder = new StringBuilder("http://m.api.shop.example/getdpid.bin?");
                        builder.append("imei=").append(DeviceInfo.getImei()).append("&uuid=").append(DeviceInfo.getUuid())
                                .append("&androidid=").append(DeviceInfo.getAndroidId(DPApplication.instance()))
                                .append("&serialnumber=").append(DeviceInfo.getSerial()).append("&wifimac=").append(DeviceInfo.getWifiMac());
                        pendingRequest = (MApiRequest) SecureMApiRequest.get2(builder.toString(), CacheType.DAILY);
                        DPApplication.instance().mapiService().exec(pendingRequest, new RequestHandler<MApiRequest, MApiResponse>() {

                            @Override
                            public void onRequestFailed(MApiRequest request, MApiResponse response) {
                                pendingRequest = null;
                                log("getdpid.bin fail!");
                            }

                            @Override
                            public void onRequestFinish(MApiRequest request, MApiResponse response) {
                                pendingRequest = null;
                                // The result is read as a DPObject with a DPID string; saveDpid
                                // drops a null or empty value.
                                String dpid = ((DPObject) response.getResult()).getString("DPID");
                                DpidManager.this.saveDpid(dpid);
                                log("getdpid.bin, DPID=" + dpid);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Always reports to the monitor, but calls listeners only when the change source and the
     * switch disagree: a OneIdHandler change with the switch off, or a server change with the
     * switch on. Listeners run on the calling thread while the list lock is held.
     */
    private void notifyDpidChanged(boolean fromOne, String oldDpid, String newDpid) {
        boolean isEnableLocalCache = LogReportSwitcher.getInstance().isEnabled("dpid", false);
        // 如果开关开着就只通知原有的，关了就只通知oneid的。
        boolean needNotify = (fromOne != isEnableLocalCache);
        reportDpidMonitor(fromOne, needNotify, newDpid);
        if (needNotify) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onDpidChanged(newDpid, oldDpid);
                }
            }
        }
    }

    /**
     * Encodes the outcome as one number: 1 for a non-empty dpid, 2 for null and 3 for empty, plus
     * 10 when listeners were notified or 20 when not. For example, a null OneIdHandler value with
     * the switch off gives 12. The key depends on the source.
     */
    private void reportDpidMonitor(boolean fromOne, boolean isSuccess, String newDpid) {
        String key;
        if (fromOne) {
            key = "shop.example/oneidhandler.call";
        } else {
            key = "shop.example/setdpid.call";
        }
        int index;
        if (newDpid == null) {
            index = 2;
        } else if ("".equals(newDpid)) {
            index = 3;
        } else {
            index = 1;
        }
        int value;
        if (isSuccess) {
            value = index + 10;
        } else {
            value = index + 20;
        }
        // The monitor service is fetched from the application once and reused.
        if (monitor == null) {
            monitor = (MonitorService) DPApplication.instance().getService("monitor");
        }
        monitor.pv4(System.currentTimeMillis(), key, 0, 0, value, 0, 0, 0, null, null);
        log("monitorDpid : " + key + " " + value);
    }

    private void log(String msg) {
        Logger.debug("DpIdManager", msg);
    }

    /**
     * Null is ignored, and adding the same listener twice makes it run twice. No removal exists,
     * so listeners stay referenced as long as the singleton does.
     */
    public void addListener(DpidChangeListener listener){
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }
}
