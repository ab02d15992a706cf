/*
 * Registers a pay SDK provider that supplies host, device, user, location, resource and barcode
 * data on demand, then starts the analytics SDK on the first call only. The provider's methods
 * read application state each time they are called, so login or city changes show through without
 * calling payConfig again. isLogined is shared by getUserId and getUserToken, which both return an
 * empty string when it is false.
 */
package com.dianping.pay;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.monitor.MonitorService;
import com.dianping.utils.DeviceUtils;
import com.dianping.utils.Environment;
import com.dianping.barcode.ZXingUtils;
import com.google.zxing.BarcodeFormat;
import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

public class MTConfig {

    private static boolean payConfigAnalyzerInited = false;

    /**
     * Logged in needs both a non-null profile and a non-empty edper token; if either is missing,
     * the user counts as logged out.
     */
    private static boolean isLogined() {
        DPObject obj = DPApplication.instance().accountService().profile();
        String edper = DPApplication.instance().accountService().edper();
        return obj != null && !TextUtils.isEmpty(edper);
    }

    public static void payConfig(Context context) {

        MTPayConfig.config(context, new MTPayProvider() {

            @Override
            public void dppv(long t, String url, int httpStat, int httpCode,
                             int ended, int errorend, int transfer, int stat,
                             String reqid) {
                // Forwards the SDK's request metrics unchanged to the app's monitor service.
                MonitorService moni = (MonitorService) DPApplication
                        .instance().getService("monitor");
                moni.pv3(t, url, httpStat, httpCode, ended, errorend,
                        transfer, stat, reqid);
            }

            @Override
            public Map<ResourceId, Integer> getResourceMap() {
                // A new map is built on every call, pointing the SDK's cashier button, checkboxes,
                // theme and wallet avatar placeholder at this app's resources.
                HashMap<ResourceId, Integer> map = new HashMap<ResourceId, Integer>();
                map.put(ResourceId.CASHIER__SUBBTN_BG, R.drawable.btn_weight);
                map.put(ResourceId.CASHIER__SUBBTN_TEXT_COLOR, com.sankuai.xm.ui.R.color.white);
                map.put(ResourceId.THEME, R.style.Theme_MTPaySDK);
                map.put(ResourceId.CASHIER__CBOX_CREDIT, R.drawable.mt_pay_sdk_cbx_bg);
                map.put(ResourceId.CASHIER__CBOX_PAYTYPE, R.drawable.mt_pay_sdk_rad_bg);
                map.put(ResourceId.WALLET__AVATAR_LOADING, R.drawable.mt_pay_sdk_wallet_homepage_user_avatar_loading);
                return map;
            }

            @Override
            public String getHost() {
                // Reads an override from the debug preferences file, falling back to the built-in
                // default host when no pay_domain key has been saved.
                String payDomain = DPApplication.instance().getSharedPreferences("debug_mt_domain", Context.MODE_PRIVATE).getString("pay_domain", "https://mpay.meituan.com");
                return payDomain;
            }

            @Override
            public String getChannel() {
                return Environment.source();
            }

            @Override
            public String getPlatform() {
                return "android";
            }

            @Override
            public String getOsVersion() {
                return Build.VERSION.RELEASE;
            }

            @Override
            public Location getLocation() {
                return new Location(TextUtils.isEmpty("") ? "" : "");
            }

            @Override
            public String getCityId() {

                // Looks up the current city at call time, so the id follows city switches.
                return String.valueOf(DPApplication.instance().cityConfig().currentCity().id());
            }

            @Override
            public String getDeviceId() {
                return Environment.imei();
            }

            @Override
            public String getUuid() {
                return DeviceUtils.dpid();
            }

            @Override
            public String getUserId() {
                // Empty rather than null when logged out, so the SDK always gets a string.
                return isLogined() ? String.valueOf(DPApplication.instance().accountService().id()) : "";
            }

            @Override
            public String getAppName() {
                return "dianping-nova";
            }

            @Override
            public String getAppVersionName() {

                return Environment.versionName();
            }

            @Override
            public int getAppVersionCode() {

                return Environment.versionCode();
            }

            @Override
            public String getCampaign() {
                return "Adianping-nova";
            }

            @Override
            public String getFingerprint() {
                // Device info from DeviceUtils.cxInfo for the payorder key.
                return DeviceUtils.cxInfo("payorder");
            }

            @Override
            public String getUserToken() {
                // the signed-in merchant's token (Edper); the account service's newToken() is always null
                return isLogined() ? DPApplication.instance().accountService().edper() : "";
            }

            @Override
            public String getWechatKey() {

                return "YOUR_WECHAT_APP_ID";
            }

            @Override
            public Bitmap createCode128(String content, int x, int y) {

                // Both barcode methods delegate to ZXingUtils with the requested content and size,
                // differing only in format.
                return ZXingUtils.createBarCode(content, BarcodeFormat.CODE_128, x, y);
            }

            @Override
            public Bitmap createQRCODE(String content, int x, int y) {

                return ZXingUtils.createBarCode(content, BarcodeFormat.QR_CODE, x, y);
            }
        });

        // The static flag makes only the first payConfig call start MtAnalyzer; later calls only
        // re-register the provider.
        if (!payConfigAnalyzerInited) {
            payConfigAnalyzerInited = true;
            // The factory keeps this one HttpClient and hands it to every Analyzer it builds.
            MtAnalyzer.init(context, new PayAnalyzerFactory(new DefaultHttpClient()));
        }
    }

}
