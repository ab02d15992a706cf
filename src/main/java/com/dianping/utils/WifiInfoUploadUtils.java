/*
 * Uploads the connected Wi-Fi network's SSID, BSSID and signal level, the device location, the
 * shop ids and a JSON list of nearby scanned networks to a fixed endpoint. Both
 * checkAndUploadWifiInfo overloads return unless the active network is Wi-Fi, then call
 * uploadWifiInfo. A single static handler and a single static pending request are shared: each new
 * upload aborts the pending one, and the finish and failure callbacks clear it. Parameters are
 * sent as one flat list of alternating names and values.
 */
package com.dianping.utils;

import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.Location;
import com.dianping.util.Log;
import com.dianping.util.network.NetworkUtils;
import com.dianping.util.network.WifiModel;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责上传扫描到的wifi信息
 */
public class WifiInfoUploadUtils implements MApiRequestHandler {
    public static final String TAG = "Merchant_WifiInfoUploadUtils";

    static {
        b.a("53ab3bdc22538785511d6277e28ee29e");
    }

    /**
     * The same handler is passed to both exec and abort, so an abort matches the request it
     * started.
     */
    private static WifiInfoUploadUtils requestHandler  = new WifiInfoUploadUtils();

    /**
     * Set in uploadWifiInfo and cleared when the request finishes or fails; non-null means an
     * earlier upload may still be running.
     */
    private static MApiRequest poiUploadWifiReq;
    private static final String POI_UPLOAD_WIFI_URL = "https://apie.dianping.com/merchant/poiwifi/addpoiwifi.mp";

    /**
     * Same as the two-argument overload with empty extra info, so no extrainfo parameter is sent.
     */
    public static void checkAndUploadWifiInfo(MerchantActivity activity){
        if(!WifiUtil.isWifiConnected(activity)) {
            return;
        }
        uploadWifiInfo(activity, "");
    }


    public static void checkAndUploadWifiInfo(MerchantActivity activity, String extraInfo){
        if(!WifiUtil.isWifiConnected(activity)) {
            return;
        }
        uploadWifiInfo(activity, extraInfo);
    }

    public static void uploadWifiInfo(MerchantActivity activity, String extraInfo) {
        // Aborting the earlier request keeps at most one upload in flight; the reference is
        // replaced further down.
        if (poiUploadWifiReq != null) {
            activity.mapiService().abort(poiUploadWifiReq, requestHandler, true);
        }

        WifiModel wifiModel = WifiUtil.curWifi();
        // curWifi returns null only when the Wi-Fi manager throws; a placeholder model with an
        // empty SSID still goes on to be uploaded.
        if (wifiModel == null) {
            return;
        }

        DPObject location = activity.locationService().location();
        // Names and values alternate, e.g. "ssid", "Home", "mac", "..."; the list becomes the
        // array mapiPost expects.
        List<String> params = new ArrayList<>();
        params.add("ssid");
        params.add(stripHeadAndTailQuotations(wifiModel.getSsid()));
        params.add("mac");
        String bssid = wifiModel.getBssid();
        params.add(bssid == null ? "" : bssid);
        if (location != null) {
            params.add("lat");
            params.add(Location.FMT.format(location.getDouble("Lat")));
            params.add("lng");
            params.add(Location.FMT.format(location.getDouble("Lng")));
        } else {
            params.add("lat");
            params.add("0");
            params.add("lng");
            params.add("0");
        }
        params.add("srctype");
        params.add("3");
        params.add("shopaccountid");
        params.add(Integer.toString(activity.accountService().shopAccountId()));
        params.add("shopid");
        params.add(Integer.toString(activity.accountService().shopId()));
        params.add("weight");
        params.add(Integer.toString(wifiModel.getLevel()));
        JSONArray nearWifiarr = nearWifiToJsonArray();
        params.add("nearwifis");
        // No scan results sends an empty string rather than "[]".
        params.add(nearWifiarr.length() == 0? "" : nearWifiarr.toString());
        // extrainfo is included only when the caller passed non-empty text.
        if (!TextUtils.isEmpty(extraInfo)){
            params.add("extrainfo");
            params.add(extraInfo);
        }
        poiUploadWifiReq = BasicMApiRequest.mapiPost(POI_UPLOAD_WIFI_URL, params.toArray(new String[params.size()]));
        activity.mapiService().exec(poiUploadWifiReq, requestHandler);
    }

    /**
     * Each scan result becomes an object with keys ssID, mac and weight. If getting the scan
     * results throws, an empty array is returned; if a JSON put fails, the entries added so far
     * are kept.
     */
    private static JSONArray nearWifiToJsonArray() {
        JSONArray nearWifiArray = new JSONArray();
        List<ScanResult> scanResults = null;
        try {
            scanResults = NetworkUtils.wifiManager().getScanResults();
        } catch (Exception e) {
            return nearWifiArray;
        }
        if (scanResults != null && !scanResults.isEmpty()) {
            try {
                for (ScanResult scanResult : scanResults) {
                    JSONObject wifiJson = new JSONObject();
                    wifiJson.put("ssID", scanResult.SSID);
                    wifiJson.put("mac", scanResult.BSSID);
                    wifiJson.put("weight", scanResult.level);
                    nearWifiArray.put(wifiJson);
                }
            } catch (JSONException e) {
                Log.w(TAG, "nearWifiInfoToJsonArray fail", e);
            }
        }
        return nearWifiArray;
    }

    private static String stripHeadAndTailQuotations(String ssid) {
        if (ssid == null ||ssid.length() == 0)
            return "";
        // WifiInfo.getSSID wraps UTF-8 names in double quotes, so "\"Home\"" becomes "Home"; the
        // length check leaves a bare pair of quotes unchanged.
        if (ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 2) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public void onRequestStart(MApiRequest req) {

    }

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse resp) {
        // Clearing the reference lets the next upload skip the abort step.
        poiUploadWifiReq = null;
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse resp) {
        poiUploadWifiReq = null;
    }

    @Override
    public void onRequestProgress(MApiRequest req, int send, int total) {

    }
}
