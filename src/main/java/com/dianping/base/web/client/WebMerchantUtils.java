/*
 * Sets up the web container for the merchant app, with one MerchantJSBPerformer shared by the KNB
 * initialisation and TitansWebManager.initialTitansx. The order is fixed. JS_HEADER is set to
 * "dpmerchant." first, so every handler registered during WebBaseUtils.initTitans also gets a
 * prefixed name. The Titans adapter is then initialised with the app's version name. Finally, the
 * merchant-specific bridge methods are added through the same WebBaseUtils registration path.
 */
package com.dianping.base.web.client;

import com.dianping.app.Environment;
import com.dianping.base.web.js.CheckDealJsHandler;
import com.dianping.base.web.js.EditPhotoJsHandler;
import com.dianping.base.web.js.GetPrintDeviceJsHandler;
import com.dianping.base.web.js.MerchantJSBPerformer;
import com.dianping.base.web.js.OpenSchemeJsHandler;
import com.dianping.base.web.js.PrintJsHandler;
import com.dianping.base.web.js.SelectTabJsHandler;
import com.dianping.base.web.js.SetBadgeJshandler;
import com.dianping.base.web.js.SetFilterTitleBarJsHandler;
import com.dianping.base.web.js.UploadImageJsHandler;
import com.dianping.base.web.js.UploadVideoJsHandler;
import com.dianping.titansadapter.TitansWebManager;
import com.dianping.titansadapter.js.UploadMediaJsHandler;
import com.meituan.android.paladin.b;

public class WebMerchantUtils {
    static {
        b.a("ca2272cf7c7c547a4f17954f6758ee2b");
    }

    public static void initTitans() {
        MerchantJSBPerformer performer = new MerchantJSBPerformer();
        // Must come before initTitans, whose handler registration reads JS_HEADER for every name.
        WebBaseUtils.JS_HEADER = "dpmerchant.";
        WebBaseUtils.initTitans("dp",
                3, performer,
                new MerWebEnvironment()
        );
        // Receives the same performer instance passed to WebBaseUtils.initTitans above.
        TitansWebManager.initialTitansx("dp", "com.dianping.merchant.mobile", Environment.versionName(), performer);
        registerJsHandler();
    }


    /**
     * Runs last, after both initialisations. Each name is registered plain and with the prefix, so
     * "setBadge" also becomes "dpmerchant.setBadge".
     */
    private static void registerJsHandler() {
        WebBaseUtils.registerJsHandler("openScheme", OpenSchemeJsHandler.class);
        WebBaseUtils.registerJsHandler("setFilterTitleBar", SetFilterTitleBarJsHandler.class);
        WebBaseUtils.registerJsHandler("uploadImage", UploadImageJsHandler.class);
        WebBaseUtils.registerJsHandler("getPrintDevice", GetPrintDeviceJsHandler.class);
        WebBaseUtils.registerJsHandler("print", PrintJsHandler.class);
        WebBaseUtils.registerJsHandler("editPhoto", EditPhotoJsHandler.class);
        WebBaseUtils.registerJsHandler("selectTab", SelectTabJsHandler.class);
        WebBaseUtils.registerJsHandler("setBadge", SetBadgeJshandler.class);
        WebBaseUtils.registerJsHandler("checkDeal", CheckDealJsHandler.class);
        
        WebBaseUtils.registerJsHandler("uploadMedia", UploadVideoJsHandler.class);
        WebBaseUtils.registerJsHandler("uploadVideo", UploadMediaJsHandler.class);
        
    }
}
