package com.dianping.base.app;

import com.dianping.init.AppInitUnions;
import com.dianping.models.ImShopMessage;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.utils.AppBadgeUtil;
import com.meituan.epassport.EPassportSDK;

/**
 * The merchant application: after the base services are set up, it runs the app's startup tasks
 * (com.dianping.init.AppInitUnions).
 */
public class MerApplication extends MerBaseApplication implements BusinessCardCallback<ImShopMessage> {

    public static MerApplication instance() {
        return (MerApplication) DPApplication.instance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // the log store (Logan), before the start-up tasks, so that the lines the app writes are kept
        com.dianping.networklog.NetworkLog.init(this);
        runBootstrap(new AppInitUnions(this));
        // the pay SDK's set-up: its screens (the wallet, the cashier) ask for it as they open
        com.dianping.pay.MTConfig.payConfig(this);
    }

    private com.dianping.merchant.bizcompass.utils.BizShopConfig bizShopConfig;

    /** The shop the business compass shows, as its screens last chose it (kept in preferences). */
    public synchronized com.dianping.merchant.bizcompass.utils.BizShopConfig bizShopConfig() {
        if (bizShopConfig == null) {
            bizShopConfig = new com.dianping.merchant.bizcompass.utils.BizShopConfig(this);
        }
        return bizShopConfig;
    }

    /**
     * The app's token and name on the crash report and metrics platforms, for debuggable builds
     * and for release builds.
     */
    public String getTokenDebug() {
        return "YOUR_METRICS_TOKEN_DEBUG";
    }

    public String getTokenRelease() {
        return "YOUR_METRICS_TOKEN_RELEASE";
    }

    public String getAppNameDebug() {
        return getPackageName() + "_debug";
    }

    public String getAppNameRelease() {
        return getPackageName();
    }

    /**
     * The app's id and its source (wsn) id on the network and code log platforms: the pair
     * DPApplication hands NVGlobal at start.
     */
    public int getAppId() {
        return 3;
    }

    public int getWsnId() {
        return 202816;
    }

    /**
     * The app's channel and key on the location platform.
     */
    public String getMeituanLocationChannel() {
        return "dpmerchant";
    }

    public String getMeituanLocationKey() {
        return "YOUR_MEITUAN_LOCATION_KEY";
    }

    /**
     * Puts the debug panel's saved domains beyond the MApiDebugAgent ones (DebugActivity and
     * StfMockActivity save them under these keys) back on the mapi debug agent.
     */
    public void setOtherDebugDomain(com.dianping.dataservice.mapi.MApiDebugAgent agent,
                                    com.meituan.android.cipstorage.m storage) {
        if (agent instanceof MerMApiDebug) {
            MerMApiDebug debug = (MerMApiDebug) agent;
            debug.setOneDebugDomain(storage.b("setOneDebugDomain", (String) null));
            debug.setTwoDebugDomain(storage.b("setTwoDebugDomain", (String) null));
            debug.setThreeDebugDomain(storage.b("setThreeDebugDomain", (String) null));
            debug.setFourDebugDomain(storage.b("setFourDebugDomain", (String) null));
            debug.setFiveDebugDomain(storage.b("setFiveDebugDomain", (String) null));
            debug.setSixDebugDomain(storage.b("setSixDebugDomain", (String) null));
            debug.setWbcDebugDomain(storage.b("setWbcDebugDomain", (String) null));
        }
    }

    /**
     * The summary of the shop's chats (CommunicationInit hands the app to the chat as its unread
     * listener): its unread count is shown on the launcher icon, at most 99.
     */
    @Override
    public void onReceive(ImShopMessage summary) {
        if (summary != null && summary.unReadNum >= 0) {
            AppBadgeUtil.setBadge(this, Math.min(summary.unReadNum, 99));
        }
    }

    @Override
    public void onReceiveError(String message) {
    }

    /**
     * What the sign-in SDK needs of the app (EpassportInit installs it with this): the device's
     * ids, the app's key and secret on the sign-in platform, and its version. Not a part account
     * (part type 0), no dynamic verify background.
     */
    public static class EpassportEnv implements EPassportSDK.IRequiredParams {

        @Override
        public String getUUID() {
            return com.dianping.app.DeviceInfo.getUuid();
        }

        @Override
        public String getFingerPrint() {
            return com.dianping.util.DeviceInfo.getFingerprint("epassport");
        }

        @Override
        public String getAppKey() {
            return "YOUR_EPASSPORT_APP_KEY";
        }

        @Override
        public String getAppSecret() {
            return "YOUR_EPASSPORT_APP_SECRET";
        }

        @Override
        public String getAppVersion() {
            return com.dianping.app.DeviceInfo.getVersionName();
        }

        @Override
        public String getBizServicePhone() {
            return "";
        }

        @Override
        public boolean getLogDebug() {
            return com.dianping.app.DeviceInfo.isDebuggable();
        }

        @Override
        public String getLanguageEnv() {
            return "";
        }

        @Override
        public String getInterCodeEnv() {
            return "";
        }

        @Override
        public String getSubBrandWaimaiAppKey() {
            return "";
        }

        @Override
        public String getSubBrandWaimaiAppSecret() {
            return "";
        }

        @Override
        public int getBgSource() {
            return 0;
        }

        @Override
        public int getPartType() {
            return 0;
        }
    }
}
