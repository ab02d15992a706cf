/*
 * Locates the device through a location loader, then posts the coordinates and nearby Wi-Fi data
 * to a reverse-geocoding endpoint and reports the outcome to listeners. start() restarts the
 * loader, and onLoadComplete sends a usable fix to onLocFinish, which calls doRgc. The network
 * reply arrives in onRequestFinish or onRequestFailed; these set mLocObj and post a message to
 * this Handler, so listener callbacks run in handleMessage on the looper of the thread that first
 * called getInstance. A failed request is retried once with the saved fix, and a failed locate
 * falls back to the last geocoded result within the same session.
 */
package com.dianping.serviceimpl.location.impl284.dpgeo;

import android.location.Location;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiFormInputStream;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.serviceimpl.location.impl284.constants.GeoKey;
import com.dianping.serviceimpl.location.impl284.util.LocLogUtil;
import com.dianping.util.Log;
import com.dianping.utils.Environment;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MasterLocatorFactoryImpl;
import com.meituan.android.common.locate.loader.LoadConfigImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * 用定位sdk定位，并请求逆地理接口
 */
public class DPGeoServiceImpl extends Handler implements MApiRequestHandler, DPGeoService, Loader.OnLoadCompleteListener<Location> {
    /**
     * Sent as the "impl" query parameter on every geocoding request.
     */
    public static final int IMPL = 284;

    private final static String DP_RGC_URL = "http://location.api.example/rgc.bin";
    /**
     * Caps how many scan results wifiToString looks at; skipped entries still count toward the
     * ten, and the connected network is added on top.
     */
    private static final int MAX_WIFI_COUNT = 10;

    /**
     * With a value of 1, each fix gets at most two geocoding attempts: the first request plus one
     * retry.
     */
    private static final int MAX_RETRY_COUNT = 1;
    /**
     * Message codes handled in handleMessage; a locate failure and a geocoding failure both end in
     * notifyFail.
     */
    private static final int MSG_DP_LOC_FAIL = 1001 + 1;
    private static final int MSG_DP_RGC_SUCCESS = 1001 + 2;
    private static final int MSG_DP_RGC_FAIL = 1001 + 3;

    private Loader<Location> mLocationLoader;
    public LocationLoaderFactory loaderFactory;

    private static DPGeoServiceImpl sInstance;
    /**
     * A plain list, so the same listener can be added twice and will then be called twice per
     * result.
     */
    private List<DPGeoListener> mListenerList = new ArrayList<DPGeoListener>();

    private MApiService mMApiService;
    /**
     * The one request in flight; a reply whose request object is not this one is treated as a
     * mismatch.
     */
    private MApiRequest mRgcReq;
    private DPObject mLocObj;
    private Location mCurLocation;

    /**
     * Set on each successful fix and paired with mLastLocObj, so onLocFail can reuse the last
     * address while the session id is unchanged.
     */
    private String mLastSessionId = "";
    private DPObject mLastLocObj;

    /**
     * Holds the start timestamp after start(), then is overwritten with the elapsed milliseconds
     * once locating finishes or fails.
     */
    private long mDPLocElapse;
    /**
     * Reset to 0 on a geocoding success and when retries run out, so every new fix begins with a
     * full retry budget.
     */
    private int mRgcRetryCount;

    private DPGeoServiceImpl() {
        mMApiService = (MApiService) DPApplication.instance().getService("mapi");

        // The locator gets a thread-safe HTTP client, and the loader uses the newest-fix strategy
        // with a 15000 ms timeout. Registering with id 101 routes completed loads to
        // onLoadComplete.
        MasterLocator masterLocator = new MasterLocatorFactoryImpl().createMasterLocator(DPApplication.instance(),
                getThreadSafeClient(), GeoKey.getAuto_key());
        loaderFactory = new LocationLoaderFactoryImpl(masterLocator);
        LoadConfigImpl loadConfig = new LoadConfigImpl();
        loadConfig.set("locationTimeout", "15000");
        mLocationLoader = loaderFactory.createLocationLoader(DPApplication.instance(), LocationLoaderFactory.LoadStrategy.newest, loadConfig);
        mLocationLoader.registerListener(101, this);
    }

    /**
     * A temporary default client is created only to borrow its params and scheme registry. The
     * client is then rebuilt around a ThreadSafeClientConnManager so the locator can share it
     * across threads, with the interceptor adding a device id header.
     */
    public DefaultHttpClient getThreadSafeClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()),
                params);
        client.addRequestInterceptor(new RequestParamsInterceptor());
        return client;
    }

    /**
     * Lazy, synchronized creation of the single instance; the constructor is private, so every
     * caller shares the same listeners and request state.
     */
    public static synchronized DPGeoServiceImpl getInstance() {
        if (sInstance == null)
            sInstance = new DPGeoServiceImpl();
        return sInstance;
    }

    @Override
    public boolean addListener(DPGeoListener listener) {
        return mListenerList.add(listener);
    }

    @Override
    public boolean removeListener(DPGeoListener listener) {
        return mListenerList.remove(listener);
    }

    @Override
    public void start() {

        // Stopping first restarts any load already running, and the timestamp is taken before
        // startLoading so the elapsed time covers this attempt only.
        mLocationLoader.stopLoading();
        mDPLocElapse = System.currentTimeMillis();

        mLocationLoader.startLoading();

    }

    @Override
    synchronized public void stop() {

        mLocationLoader.stopLoading();

        // Besides stopping the loader, this aborts a pending geocoding request and clears mRgcReq,
        // so a later request starts fresh.
        if (mRgcReq != null && mMApiService != null) {
            mMApiService.abort(mRgcReq, this, true);
            mRgcReq = null;
        }

    }

    @Override
    public void onLoadComplete(Loader<Location> loader, Location data) {
        if (data == null) {
            onLocFail("can't get current location");
        } else {
            Location location = data;
            Bundle extras = location.getExtras();
            // A fix counts only if its extras hold a nonzero gpslat or gpslng. Missing keys read
            // as 0.0, so a fix at exactly 0,0 is also rejected.
            if (extras != null && (extras.getDouble("gpslat") != 0
                    || extras.getDouble("gpslng") != 0)) {
                onLocFinish(location);
            } else {
                onLocFail("location extra is null or gps coordinate is invalid");
            }
        }
    }

    @Override
    public void doRgc(double lat, double lng, int acc, String coordSource, int mapType, String wifiInfo) {
        // cityId stays 0 if the city lookup throws, and sendRgcReq then leaves out the city field.
        int cityId = 0;
        try {
            cityId = DPApplication.instance().cityConfig().locationCity().id();
        } catch (Throwable e) {
            LocLogUtil.e(e.toString());
        }
        sendRgcReq(cityId, lat, lng, acc, coordSource, mapType, wifiInfo);
    }

    public void sendRgcReq(int cityId, double lat, double lng, int acc, String coordSource, int mapType, String wifiInfo) {
        if (mMApiService != null) {
            // Only one geocoding request is kept in flight; a new call aborts the previous one.
            if (mRgcReq != null) {
                mMApiService.abort(mRgcReq, this, true);
                mRgcReq = null;
            }
            Uri.Builder builder = Uri.parse(DP_RGC_URL).buildUpon();
            builder.appendQueryParameter("impl", String.valueOf(IMPL));

            List<NameValuePair> data = new ArrayList();
            if (cityId != 0) {
                try {
                    data.add(new BasicNameValuePair("city", String.valueOf(cityId)));
                } catch (Throwable e) {
                    Log.e(e.toString());
                }
            }

            try {
                builder.appendQueryParameter("debug", Environment.isDebug() ? "1" : "0");
            } catch (Throwable e) {
                Log.e(e.toString());
            }

            data.add(new BasicNameValuePair("lat", String.valueOf(lat)));
            data.add(new BasicNameValuePair("lng", String.valueOf(lng)));
            data.add(new BasicNameValuePair("acc", String.valueOf(acc)));
            data.add(new BasicNameValuePair("source", coordSource));
            // A negative mapType leaves out the maptype field; onLocFinish and the retry path both
            // pass -1.
            if (mapType >= 0) {
                data.add(new BasicNameValuePair("maptype", String.valueOf(mapType)));
            }
            data.add(new BasicNameValuePair("wifi", wifiInfo));
            // Sent as an uncached POST form, with the fields above as the body and impl and debug
            // in the query string.
            mRgcReq = new BasicMApiRequest(builder.build().toString(), "POST",
                    new MApiFormInputStream(data), CacheType.DISABLED, false, null);
            mMApiService.exec(mRgcReq, this);
        }
    }

    @Override
    public void onRequestStart(MApiRequest request) {

    }

    @Override
    public void onRequestProgress(MApiRequest request, int totalSize, int currSize) {

    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // A result that is not a DPObject becomes null, which onRgcFinish reports as a failure.
        Object result = response.result();
        DPObject resultObj = null;
        if (result instanceof DPObject) {
            resultObj = (DPObject) result;
        }
        if (request == mRgcReq) {
            onRgcFinish(resultObj);
        } else {
            // A reply for a request other than the current one still goes through onRgcFail, which
            // clears mRgcReq and may start a retry.
            onRgcFail("request is not match");
        }

    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        String reason = response.error().toString();
        if (request == mRgcReq) {
            onRgcFail(reason);
        } else {
            onRgcFail("request is not match");
        }

    }

    private void onLocFinish(Location location) {

        // Turns the start timestamp stored by start() into elapsed milliseconds.
        mDPLocElapse = System.currentTimeMillis() - mDPLocElapse;

        // Kept so that onRgcFail can resend the same coordinates on a retry.
        mCurLocation = location;

        try {
            mLastSessionId = Environment.sessionId();
        } catch (Throwable e) {
            Log.e(e.toString());
        }

        Bundle bundle = location.getExtras();
        // The extras bundle is non-null here because onLoadComplete checked it. Coordinates come
        // from the gpslat and gpslng extras rather than the Location's own fields, and the
        // provider name is sent as the source.
        WifiInfo curWifi = (WifiInfo) bundle.getParcelable("connectWifi");
        ArrayList<ScanResult> wifis = bundle.getParcelableArrayList("wifiInfo");
        doRgc(bundle.getDouble("gpslat"), bundle.getDouble("gpslng"), (int) location.getAccuracy(), location.getProvider(), -1, wifiToString(curWifi, wifis));
    }

    private void onLocFail(String reason) {
        Log.e("dp locate fail, reason: " + reason);

        // The elapsed time is computed from the start timestamp in both the success and failure
        // paths.
        mDPLocElapse = System.currentTimeMillis() - mDPLocElapse;

        mCurLocation = null;
        String curSessionId = null;
        try {
            curSessionId = Environment.sessionId();
        } catch (Throwable e) {
            Log.e(e.toString());
        }
        // Cleared first so that an old result is reused only through the same-session fallback
        // below.
        mLocObj = null;
        // within the same session, fall back to the last successful result
        if (curSessionId != null && mLastSessionId != null) {
            if (curSessionId.equals(mLastSessionId)) {
                mLocObj = mLastLocObj;
            }
        }
        // A fallback result posts the success message, so listeners cannot tell a reused address
        // from a fresh one.
        if (mLocObj != null) {
            sendEmptyMessage(MSG_DP_RGC_SUCCESS);
        } else {
            sendEmptyMessage(MSG_DP_LOC_FAIL);
        }
    }

    private void onRgcFinish(DPObject resultObj) {
        // Request, retry count and saved fix are cleared whatever the outcome. A reply counts as
        // success only if it carries a non-empty Address.
        mRgcReq = null;
        mRgcRetryCount = 0;
        mCurLocation = null;
        if (resultObj == null) {
            Log.w("no rgc result");
            sendEmptyMessage(MSG_DP_RGC_FAIL);
        } else {
            String addr = resultObj.getString("Address");
            if (TextUtils.isEmpty(addr)) {
                Log.w("no rgc addr result");
                sendEmptyMessage(MSG_DP_RGC_FAIL);
            } else {
                mLocObj = resultObj;
                // Saved for onLocFail's same-session fallback.
                mLastLocObj = mLocObj;
                sendEmptyMessage(MSG_DP_RGC_SUCCESS);
            }
        }
    }

    private void onRgcFail(String reason) {
        Log.w("dp rgc fail, reason: " + reason);

        mRgcReq = null;

        // For example, the first failure makes the count 1, and since 1 is at most 1 it retries; a
        // second failure makes it 2, so the count resets and listeners are told of the failure. No
        // retry happens when mCurLocation is null, as when doRgc was called directly.
        mRgcRetryCount++;
        if (mRgcRetryCount <= MAX_RETRY_COUNT && mCurLocation != null && mCurLocation.getExtras() != null) {
            Log.i("dp rgc retry " + mRgcRetryCount + "/" + MAX_RETRY_COUNT);
            Bundle bundle = mCurLocation.getExtras();
            WifiInfo curWifi = (WifiInfo) bundle.getParcelable("connectWifi");
            ArrayList<ScanResult> wifis = bundle.getParcelableArrayList("wifiInfo");
            doRgc(bundle.getDouble("gpslat"), bundle.getDouble("gpslng"), (int) mCurLocation.getAccuracy(), mCurLocation.getProvider(), -1, wifiToString(curWifi, wifis));
        } else {
            mRgcRetryCount = 0;
            mCurLocation = null;
            sendEmptyMessage(MSG_DP_RGC_FAIL);
        }
    }

    private void notifyFinish() {
        for (DPGeoListener listener : mListenerList) {
            listener.onLocateFinish(mLocObj);
        }
    }

    private void notifyFail() {
        for (DPGeoListener listener : mListenerList) {
            listener.onLocateFail();
        }
    }

    /**
     * Runs on this Handler's looper thread, so listeners are called there even though the network
     * and loader callbacks may arrive on other threads.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DP_LOC_FAIL:
                notifyFail();
                break;
            case MSG_DP_RGC_SUCCESS:
                notifyFinish();
                break;
            case MSG_DP_RGC_FAIL:
                notifyFail();
                break;
            default:
                break;
        }
    }

    /**
     * The connected network becomes "ssid,bssid,rssi", and each other scan result is appended
     * after a "|". For example, a connected network Home gives "Home,b1,-50", and one other scan
     * entry makes it "Home,b1,-50|Cafe,b2,-70". Pipe and comma characters inside an SSID are
     * replaced so they cannot be mistaken for separators. The scan entry matching the connected
     * BSSID is skipped, and without a connected SSID the string starts with "|".
     */
    private String wifiToString(WifiInfo curWifiInfo, List<ScanResult> wifiList) {
        String wifiInfo = "";
        String newMacAddress = "";

        if (curWifiInfo != null) {
            if (!TextUtils.isEmpty(curWifiInfo.getSSID())) {
                wifiInfo = String.format("%s,%s,%d", curWifiInfo.getSSID().replace("|", "-").replace(",", "_"), curWifiInfo.getBSSID(),
                        curWifiInfo.getRssi());
            }
            if (curWifiInfo.getBSSID() != null) {
                newMacAddress = curWifiInfo.getBSSID();
            }
        }
        if (wifiList != null) {
            for (int i = 0; i < wifiList.size() && i < MAX_WIFI_COUNT; i++) {
                ScanResult wifiModel = wifiList.get(i);
                if (wifiModel != null && !newMacAddress.equals(wifiModel.BSSID)) {
                    wifiInfo = String.format("%s|%s", wifiInfo, wifiModelToString(wifiModel));
                }
            }
        }
        return wifiInfo;
    }

    private String wifiModelToString(ScanResult wifiModel) {
        // An entry with an empty SSID yields "", which the caller still appends as an empty
        // segment between separators.
        return TextUtils.isEmpty(wifiModel.SSID) ? "" : String.format("%s,%s,%d", wifiModel.SSID.replace("|", "-").replace(",", "_"), wifiModel.BSSID, wifiModel.level);
    }
}
