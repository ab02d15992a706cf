/*
 * Sets up the merchant app's web bridge in a fixed order. urlPrefix is set to "dpmerchant." before
 * initBridge, so each handler added through registerHandler is reachable under its plain and
 * prefixed name. The bridge and TitansInitializer share one UserInfoJsHandler as adapter, and
 * WebChannelConfig supplies the environment. Merchant handlers follow the defaults, and last the
 * app's network service is wrapped into one RawCall.Factory handed to both Shark hooks.
 */
package com.dianping.base.web.client;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.base.web.js.CheckDealJsHandler;
import com.dianping.base.web.js.EditPhotoJsHandler;
import com.dianping.base.web.js.GetPrintDeviceJsHandler;
import com.dianping.base.web.js.MultilevelJsHandler;
import com.dianping.base.web.js.NetworkStatusJsHandler;
import com.dianping.base.web.js.OpenSchemeJsHandler;
import com.dianping.base.web.js.PrintJsHandler;
import com.dianping.base.web.js.SelectTabJsHandler;
import com.dianping.base.web.js.SetBadgeJshandler;
import com.dianping.base.web.js.SetFilterTitleBarJsHandler;
import com.dianping.base.web.js.UploadImageJsHandler;
import com.dianping.base.web.js.UploadVideoJsHandler;
import com.dianping.base.web.js.UserInfoJsHandler;
import com.dianping.nvnetwork.NVDefaultNetworkService;
import com.dianping.titans.shark.Shark;
import com.dianping.titans.shark.SharkManager;
import com.dianping.titansadapter.TitansInitializer;
import com.dianping.titansadapter.js.UploadMediaJsHandler;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.retrofit2.callfactory.nvnetwork.NVNetworkCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class MerchantBridgeSetup {
    static {
        PaladinResources.register("ca2272cf7c7c547a4f17954f6758ee2b");
    }

    public static void initMerchantBridge() {
        // A single instance is passed to both initializers below.
        UserInfoJsHandler userInfoJsHandler = new UserInfoJsHandler();
        // Must come before initBridge, which registers the default handlers with the prefix in
        // force.
        JsHandlerRegistry.urlPrefix = "dpmerchant.";
        JsHandlerRegistry.initBridge("dp", 3, userInfoJsHandler, new WebChannelConfig());
        TitansInitializer.initWithUserAgent("dp", "com.dianping.merchant.mobile",
                DeviceInfo.getVersionName(), userInfoJsHandler);

        registerMerchantHandlers();

        // The app's Shark tunnel, handed to the container for pages' `shark` requests.
        final RawCall.Factory shark = NVNetworkCallFactory.create(new NVDefaultNetworkService(DPApplication.instance()));
        // Both providers return the same factory instance, built once from a single network
        // service.
        Shark.setFactoryProvider(() -> shark);
        SharkManager.setSharkModule(() -> shark);
    }


    private static void registerMerchantHandlers() {
        // Registered after initBridge, so these names also get the "dpmerchant." alias.
        JsHandlerRegistry.registerHandler("openScheme", OpenSchemeJsHandler.class);
        JsHandlerRegistry.registerHandler("setFilterTitleBar", SetFilterTitleBarJsHandler.class);
        JsHandlerRegistry.registerHandler("uploadImage", UploadImageJsHandler.class);
        JsHandlerRegistry.registerHandler("getPrintDevice", GetPrintDeviceJsHandler.class);
        JsHandlerRegistry.registerHandler("print", PrintJsHandler.class);
        JsHandlerRegistry.registerHandler("editPhoto", EditPhotoJsHandler.class);
        JsHandlerRegistry.registerHandler("selectTab", SelectTabJsHandler.class);
        JsHandlerRegistry.registerHandler("setBadge", SetBadgeJshandler.class);
        JsHandlerRegistry.registerHandler("checkDeal", CheckDealJsHandler.class);
        JsHandlerRegistry.registerHandler("uploadMedia", UploadVideoJsHandler.class);
        JsHandlerRegistry.registerHandler("uploadVideo", UploadMediaJsHandler.class);
        JsHandlerRegistry.registerHandler("multilevel", MultilevelJsHandler.class);
        JsHandlerRegistry.registerHandler("networkStatus", NetworkStatusJsHandler.class);
    }
}
