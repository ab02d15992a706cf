/*
 * Backs each abstract hook with a library component. Signing goes through CommonCandyInterceptor
 * and returns a map holding one mtgsig header. Fingerprint calls build a fresh DFPManager per
 * call. Detection, crypto and storage go to EnvCheck, WTCrypt and WTStore. onInit runs beforeInit,
 * which checks the app key format, then doInit, which initializes the native side and sets the
 * static MTGuard.initSuccess flag, and only on success afterInit, which schedules a background
 * sensor update and a daily timer that refreshes the device id and attaches pdd data at most
 * weekly.
 */
package com.meituan.android.common.mtguard.wtscore.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.meituan.android.common.dfingerprint.DFPDataCallBack;
import com.meituan.android.common.dfingerprint.DFPIdCallBack;
import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.dfingerprint.DFPManager;
import com.meituan.android.common.dfingerprint.collection.utils.AccessibilityUtils;
import com.meituan.android.common.dfingerprint.collection.utils.BatteryHelper;
import com.meituan.android.common.dfingerprint.collection.utils.SensorUtil;
import com.meituan.android.common.mtguard.MTGConfigs;
import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.mtguard.NBridge;
import com.meituan.android.common.mtguard.utils.MTGSharedPref;
import com.meituan.android.common.mtguard.utils.MTGUtils;
import com.meituan.android.common.mtguard.wtscore.plugin.collection.Additional;
import com.meituan.android.common.mtguard.wtscore.plugin.collection.siua.SIUA;
import com.meituan.android.common.mtguard.wtscore.plugin.collection.siua.SIUACallBack;
import com.meituan.android.common.mtguard.wtscore.plugin.detection.Env;
import com.meituan.android.common.mtguard.wtscore.plugin.detection.EnvCheck;
import com.meituan.android.common.mtguard.wtscore.plugin.detection.uiautomator.Processor;
import com.meituan.android.common.mtguard.wtscore.plugin.encryption.WTCrypt;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.CommonCandyInterceptor;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.Ok3CandyInterceptor;
import com.meituan.android.common.mtguard.wtscore.plugin.store.WTStore;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.sankuai.android.jarvis.Jarvis;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTGAdapterImpl extends MTGAdapter {
    /**
     * Field initializers run after the super constructor returns, so mContext here is already the
     * application context.
     */
    private MTGConfigs.MTGInterfaces mInterfaces = new MTGConfigs.MTGInterfaces(mContext);

    public MTGAdapterImpl(Context ctx, String vn, String appKey, String picName, String secName) {
        super(ctx, vn, appKey, picName, secName);
    }

    @Override
    public Map<String, String> sig4babel(String method, String baseUri, String params, String contenttype, String ts, byte[] payload) {
        // A malformed baseUri makes URI.create throw, and nothing here catches it, so the
        // exception reaches the caller.
        URI semiuri = URI.create(baseUri);

        // Arguments go by position: contenttype fills the contentEncoding slot and ts fills the
        // contentType slot of requestSignatureForBabel.
        return requestSignatureForBabel(method, semiuri, params, contenttype, ts, payload);
    }

    public Map<String, String> sig4webview(String method, String url, String params, String contentEncoding, String ct, byte[] payload) {
        // A null url returns null. Any later throwable is logged and also yields null, including
        // one from a null method, or from a null contentEncoding on a non-GET request.
        if (url == null) return null;
        Map<String, String> map = null;
        try {
            URI semiuri = URI.create(url);

            String encoding;
            String time;
            // For GET, both encoding and time are null, so ct and contentEncoding are ignored.
            // Otherwise time is ct, and encoding is "gzip" only when contentEncoding matches it
            // ignoring case; for example, POST with "GZIP" gives "gzip" and POST with "br" gives
            // null.
            if (method.equalsIgnoreCase("get")) {
                encoding = null;
                time = null;
            } else {
                if (contentEncoding.equalsIgnoreCase("gzip")) {
                    encoding = "gzip";
                    time = ct;
                } else {
                    encoding = null;
                    time = ct;
                }
            }

            map = requestSignatureForBabel(method, semiuri, params, encoding, time, payload);
            if (map != null) {
                // Adds mtgver=v4 next to mtgsig; results from sig4babel do not get this entry.
                map.put("mtgver", "v4");
            }
        } catch (Throwable e) {
            DFPLog.error(e);
            return null;
        }
        return map;
    }

    public void uploadDeviceInfo(DFPInfoProvider provider, DFPIdCallBack callBack, boolean forceUpdate) {
        // Each call builds its own DFPManager and interceptor. The caller's callBack takes the
        // id-callback slot, and the two trailing arguments are null.
        DFPManager dfpManager = new DFPManager(mContext, provider, mInterfaces.getAdditionalEnvChecker(), new Ok3CandyInterceptor(),
                MTGConfigs.getMtgVN(), mInterfaces.getDfpCypher(), callBack, null, null);
        dfpManager.fetchDfpId(forceUpdate);
    }

    public String dfpdata(DFPInfoProvider provider) {
        DFPManager dfpManager = new DFPManager(mContext, provider, mInterfaces.getAdditionalEnvChecker(), new Ok3CandyInterceptor(),
                MTGConfigs.getMtgVN(), mInterfaces.getDfpCypher(), mInterfaces.getDfpIdCallback(), null, null);
        // Returns the data synchronously, unlike the overload below, which hands it to callback
        // through asyncDfpData.
        return dfpManager.dfpData();
    }

    @Override
    public void dfpdata(DFPInfoProvider provider, DFPDataCallBack callback) {
        DFPManager dfpManager = new DFPManager(mContext, provider, mInterfaces.getAdditionalEnvChecker(), new Ok3CandyInterceptor(),
                MTGConfigs.getMtgVN(), mInterfaces.getDfpCypher(), mInterfaces.getDfpIdCallback(), callback, null);
        dfpManager.asyncDfpData();
    }

    @Override
    public void dfpid(DFPInfoProvider provider, DFPIdCallBack callBack) {
        // Same as uploadDeviceInfo without forcing an update.
        uploadDeviceInfo(provider, callBack, false);
    }

    public byte[] siua() {
        // A new SIUA is built on every call, so no collector state carries over between calls.
        return new SIUA(mContext).siua();
    }

    public void siua(SIUACallBack siuaCallBack) {
        new SIUA(mContext).siua(siuaCallBack);
    }

    public boolean encStore(final String dst, final byte[] filedata, final String appId) {
        return WTStore.save(dst, filedata, appId);
    }

    public byte[] encLoad(final String src, final String appId) {
        return WTStore.load(src, appId);
    }

    protected void beforeInit() {
        // verify whether mAppKey is a UUID
        if (mAppKey.isEmpty()) {
            DFPLog.error(new NullPointerException("appKey is not valid"));
            return;
        }
        // Checking the length first reports a clearer error; the pattern below also matches
        // exactly 36 characters (8+1, 3×(4+1), 12).
        if (mAppKey.length() != 36) {
            DFPLog.error(new RuntimeException("appKey len(" + mAppKey.length() + ") not match, " +
                    "appKey should be a uuid format which length is 36."));
            return;
        }
        // Only lowercase hex is accepted, and matches() requires the whole key to fit, so an
        // uppercase UUID fails here.
        Pattern uuidPattern = Pattern.compile("([a-f0-9]{8}-)([a-f0-9]{4}-){3}([a-f0-9]{12})");
        Matcher matcher = uuidPattern.matcher(mAppKey);
        if (!matcher.matches()) {
            DFPLog.error(new RuntimeException("appKey should be a uuid, check appKey seed please."));
            return;
        }

        // Called only for the side effect of creating the helper with the context; the returned
        // instance is discarded.
        BatteryHelper.getInstance(mContext);
    }

    protected void doInit() {
        // Once initialized, the flag is never reset here. If the native library is not loaded, or
        // initNative fails, the flag stays false so a later onInit can retry.
        if (MTGuard.initSuccess) return;
        if (!MTGuard.isLoaded) {
            MTGuard.initSuccess = false;
            return;
        }
        if (!initNative()) {
            MTGuard.initSuccess = false;
            return;
        }
        MTGuard.initSuccess = true;
    }

    protected void afterInit() {
        postDfp();
    }

    @Override
    public void onInit() {
        // Repeat calls after a success are no-ops. After a failure, all three phases run again,
        // and afterInit is reached only when doInit has set initSuccess.
        if (MTGuard.initSuccess) {
            return ;
        }
        beforeInit();
        doInit();
        if (MTGuard.initSuccess) {
            afterInit();
        }
    }

    /**
     * Any mode other than the ENC or DEC ordinal falls through and returns null.
     */
    protected byte[] onCrypt(byte[] b, String algorithm, int mode) {
        byte[] r = null;
        if (mode == WTCrypt.MODE.ENC.ordinal()) {
            r = WTCrypt.crypt(b, algorithm, WTCrypt.MODE.ENC);
        } else if (mode == WTCrypt.MODE.DEC.ordinal()) {
            r = WTCrypt.crypt(b, algorithm, WTCrypt.MODE.DEC);
        }
        return r;
    }

    protected int onDetect(Env env) {
        return EnvCheck.checkEnv(env);
    }

    @Override
    public void uiAutomatorCheck(View view) {
        Processor.uiAutomatorDetection(view);
    }

    @Override
    public void uiAutomatorCheck(Activity context) {
        Processor.uiAutomatorDetection(context);
    }

    @Override
    public boolean accStatus() {
        return AccessibilityUtils.isAccessibilityEnable(mContext);
    }

    @Override
    public String accInfo() {
        return AccessibilityUtils.getAccessibilityInfos(mContext);
    }

    private Map<String, String> requestSignatureForBabel(String method, URI semiUri, String params,
                                                         String contentEncoding, String contentType, byte[] payload) {
        // A new interceptor is built per request. The returned map always holds exactly one entry,
        // mtgsig, whose value is whatever getRequestSignature returns.
        CommonCandyInterceptor old = new CommonCandyInterceptor();
        Map<String, String> headers = new HashMap<>();
        String signature = old.getRequestSignature(method, semiUri, params, contentEncoding, contentType, payload);
        headers.put("mtgsig", signature);
        return headers;
    }

    private boolean initNative() {
        // The bridge takes one argument slot, set to null, and returns an Object array whose first
        // element is the status.
        Object[] args = new Object[1];

        args[0] = null;
        Object res = null;
        res = NBridge.main(111, args);
        // A null result fails silently. A non-zero status is logged with its number before
        // failing, and only zero counts as success.
        if (res == null) return false;
        int ret = (int) ((Object[])res)[0];
        if (ret != 0) {
            DFPLog.error(new RuntimeException("MTGuard init native failed: errno " + ret));
            return false;
        }
        return true;
    }

    private void postDfp() {
        // Nothing is scheduled unless MTGuard.verify passes.
        if (!MTGuard.verify()) return;
        try {
            // Work is scheduled only in the main process and only while isDaemon is false.
            if (MTGUtils.isMainProcess(mContext) && !MTGuard.isDaemon.get()) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SensorUtil.getInstance(mContext).updateLightSensorInfo();
                        } catch (Exception e) {
                            DFPLog.error(e);
                        }
                    }
                };
                // Runs the light-sensor update on the Jarvis executor. Its own catch keeps
                // exceptions inside the task.
                Jarvis.b().execute(task);

                // Every postDfp call that reaches here creates another named Timer thread.
                Timer mDeviceIdTimer = new Timer("mtg-device-id");
                mDeviceIdTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            DFPManager dfpManager = mInterfaces.getDefaultDfpManager();
                            // The pdd collection and forced fetch happen only when the default
                            // manager reports its data out of date.
                            if (dfpManager.isOutDate()) {
                                // collect the pdd device info at most once a week
                                MTGSharedPref sharedPref = new MTGSharedPref(mContext);
                                long time = System.currentTimeMillis();
                                // The week is 7×24×3600×1000 = 604,800,000 ms, which fits in an
                                // int. For example, with a last time of 1,000,000,000 and a
                                // current time of 1,604,800,000, the gap is exactly one week, so
                                // pdd is collected.
                                long gap = time - sharedPref.getLastPDDTime();
                                if (gap >= 7 * 24 * 3600 * 1000) {
                                    byte[] pdd = Additional.deviceInfo();
                                    // If deviceInfo returns null, the timestamp is not updated, so
                                    // the next timer run tries again; the forced fetch below runs
                                    // either way.
                                    if (pdd != null) {
                                        // Base64.DEFAULT wraps lines, so the newlines are stripped
                                        // to keep a single-line value.
                                        String pddData = Base64.encodeToString(pdd, Base64.DEFAULT)
                                                .replace("\n", "");
                                        Map<String, String> additionalDfpInfo = new HashMap<>(1);
                                        additionalDfpInfo.put("pdd", pddData);
                                        // The pdd map is set on the manager before the forced
                                        // fetchDfpId call below.
                                        dfpManager.setAdditionalDfpInfo(additionalDfpInfo);
                                        sharedPref.setPDDTime(time);
                                    }
                                }
                                dfpManager.fetchDfpId(true);
                            }
                        } catch (Exception e) {
                            DFPLog.error(e);
                        }
                    }
                }, 20 * 1000, 24 * 3600 * 1000);
            }
        } catch (Exception e) {
            DFPLog.error(e);
            // A failure while setting up sets isDaemon, which makes every later postDfp call skip
            // the scheduling branch.
            MTGuard.isDaemon.set(true);
        }
    }
}
