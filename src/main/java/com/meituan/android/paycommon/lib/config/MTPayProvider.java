package com.meituan.android.paycommon.lib.config;

import android.graphics.Bitmap;
import android.location.Location;

import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * What the host app gives the pay SDK (MTPayConfig.config): the pay server's host, the device,
 * user and app facts every pay request carries, the resources that restyle the pay screens, the
 * WeChat key, the bar and QR code pictures, and the HTTP client the requests go through.
 */
public abstract class MTPayProvider {

    /** A resource of the pay screens that the host may replace (getResourceMap). */
    public enum ResourceId {
        CASHIER__SUBBTN_BG, CASHIER__SUBBTN_TEXT_COLOR, THEME, CASHIER__CBOX_CREDIT, CASHIER__CBOX_PAYTYPE,
        WALLET__AVATAR_LOADING
    }

    private AbstractHttpClient client;

    public abstract void dppv(long t, String url, int httpStat, int httpCode, int ended, int errorend, int transfer,
                              int stat, String reqid);

    public abstract Map<ResourceId, Integer> getResourceMap();

    public abstract String getHost();

    /** The host the pay requests go to: the pay server's, unless a provider names another. */
    public String getMTGuardHost() {
        return getHost();
    }

    public abstract String getChannel();

    public abstract String getPlatform();

    public abstract String getOsVersion();

    public abstract Location getLocation();

    public abstract String getCityId();

    public abstract String getDeviceId();

    public abstract String getUuid();

    public abstract String getUserId();

    public abstract String getAppName();

    public abstract String getAppVersionName();

    public abstract int getAppVersionCode();

    public abstract String getCampaign();

    public abstract String getFingerprint();

    public abstract String getUserToken();

    public abstract String getWechatKey();

    public abstract Bitmap createCode128(String content, int x, int y);

    public abstract Bitmap createQRCODE(String content, int x, int y);

    public AbstractHttpClient getClient() {
        return client;
    }

    public void setClient(AbstractHttpClient client) {
        this.client = client;
    }
}
