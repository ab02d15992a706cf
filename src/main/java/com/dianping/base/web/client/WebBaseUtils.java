/*
 * Initialises the KNB web container and registers the bridge methods that web pages can call, each
 * mapped to a handler class. initTitans passes the settings and environment to KNBWebManager.init
 * and then runs registerJsHandler. That registers the shared names, then the two overriding
 * groups, then lxlog. Each single registration goes through registerJsHandler(String, Class),
 * which writes into JsHandlerFactory's private METHOD_CLASS_MAP by reflection before calling the
 * public registration. JS_HEADER is a shared static prefix read during every registration, so it
 * must be set before initTitans for prefixed names to be added. getPathFromUri is a separate
 * helper that resolves a file path from a URI.
 */
package com.dianping.base.web.client;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dianping.app.DPApplication;
import com.dianping.app.Environment;
import com.dianping.base.web.js.AjaxRequestJsHandler;
import com.dianping.base.web.js.CacheJsHandler;
import com.dianping.base.web.js.CancelUploadImageJsHandler;
import com.dianping.base.web.js.CopyToClipboardJsHandler;
import com.dianping.base.web.js.CropImageJsHandler;
import com.dianping.base.web.js.DatePickerJsHandler;
import com.dianping.base.web.js.DeletCalenderEventJsHandler;
import com.dianping.base.web.js.GetActionSheetJsHandler;
import com.dianping.base.web.js.GetAppInfoJsHandler;
import com.dianping.base.web.js.GetContactListJsHandler;
import com.dianping.base.web.js.GetReplyLayoutJsHandler;
import com.dianping.base.web.js.GetRequestIdJsHandler;
import com.dianping.base.web.js.GetWebViewCaptureJsHandler;
import com.dianping.base.web.js.GetWifiInfoJsHandler;
import com.dianping.base.web.js.MapiJsHandler;
import com.dianping.base.web.js.MenuTitleJsHandler;
import com.dianping.base.web.js.PickContactJsHandler;
import com.dianping.base.web.js.PopToSchemeJsHandler;
import com.dianping.base.web.js.PreviewImageJsHandle;
import com.dianping.base.web.js.QueryCalenderEventJsHandler;
import com.dianping.base.web.js.RemoveJsHandler;
import com.dianping.base.web.js.RetrieveJsHandler;
import com.dianping.base.web.js.ScanQRCodeJsHandler;
import com.dianping.base.web.js.SetCalenderEventJsHandler;
import com.dianping.base.web.js.SetSegmentsJsHandler;
import com.dianping.base.web.js.ShowImageListJsHandle;
import com.dianping.base.web.js.StopMusicJsHandler;
import com.dianping.base.web.js.StoreJsHandler;
import com.dianping.base.web.js.ToastJsHandler;
import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.jshandler.ConfirmJsHandler;
import com.dianping.titans.js.jshandler.StatisticsJsHandler;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansadapter.js.GetCityInfoJsHandler;
import com.dianping.titansadapter.js.GetFingerprintJsHandler;
import com.dianping.util.TextUtils;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.impl.DefaultWhiteSetImpl;

import java.lang.reflect.Field;
import java.util.HashMap;

public class WebBaseUtils {

    static {
        b.a("4fac33d1051e521b3209fe7a12e398ad");
    }

    /**
     * Prefix used for a second registration of each method name when non-empty. WebMerchantUtils
     * sets it to "dpmerchant." before initialising.
     */
    public static String JS_HEADER = "";

    /**
     * Returns uri.getPath() unless the scheme is file or content. File URIs use the
     * scheme-specific part. Content URIs query the "_data" column and take the first row. If the
     * query yields no cursor or no rows, the getPath() value is kept.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String filePath = uri.getPath();
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            filePath = uri.getSchemeSpecificPart();
        } else if ("content".equals(scheme)) {
            String[] projection = new String[]{"_data"};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                // The cursor is closed after reading. A null cursor needs no close.
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Uses a fresh WebBaseEnvironment, so the app id and webview URI given to KNB are empty
     * strings.
     */
    public static void initTitans(String scheme, int version, @NonNull AbstractJSBPerformer performer) {
        initTitans(scheme, version, performer, new WebBaseEnvironment());
    }

    public static void initTitans(String scheme, int version, @NonNull AbstractJSBPerformer performer,
                                  KNBWebManager.IEnvironment environment) {
        KNBWebManager.init(DPApplication.instance().getApplicationContext(),
                new DefaultWhiteSetImpl(),
                new KNBWebManager.ISetting() {

                    @Override
                    public boolean isDebug() {
                        return Environment.isDebug();
                    }

                    @Override
                    public int getWebTimeout() {
                        // Returns 25000, which is 25 seconds if read as milliseconds.
                        return 25 * 1000;
                    }
                },
                performer,
                scheme,
                version, environment
        );
        // Runs after init, so the handler table is filled once the manager holds its scheme,
        // version, performer and environment.
        WebBaseUtils.registerJsHandler();

    }

    /**
     * Order matters where a name is registered more than once: "showPhoto" is registered here and
     * again by replaceJsHandle with the same class. Both groups run after the base list. lxlog is
     * registered directly with JsHandlerFactory, so it gets no JS_HEADER-prefixed name and no
     * METHOD_CLASS_MAP write.
     */
    public static void registerJsHandler() {
        registerJsHandler("menuTitle", MenuTitleJsHandler.class);
        registerJsHandler("datePicker", DatePickerJsHandler.class);
        registerJsHandler("cacheSave", CacheJsHandler.class);
        registerJsHandler("cacheLoad", CacheJsHandler.class);
        registerJsHandler("cacheDelete", CacheJsHandler.class);
        registerJsHandler("cacheClear", CacheJsHandler.class);
        registerJsHandler("setSegments", SetSegmentsJsHandler.class);
        registerJsHandler("getWiFiInfo", GetWifiInfoJsHandler.class);
        registerJsHandler("getReplyLayout", GetReplyLayoutJsHandler.class);
        registerJsHandler("stopMusic", StopMusicJsHandler.class);
        registerJsHandler("queryCalendersEvent", QueryCalenderEventJsHandler.class);
        registerJsHandler("deleteCalendersEvent", DeletCalenderEventJsHandler.class);
        registerJsHandler("setCalendersEvent", SetCalenderEventJsHandler.class);
        registerJsHandler("getAppInfo", GetAppInfoJsHandler.class);
        registerJsHandler("showImages", ShowImageListJsHandle.class);
        registerJsHandler("showPhoto", ShowImageListJsHandle.class);
        registerJsHandler("scanQRCode", ScanQRCodeJsHandler.class);
        registerJsHandler("getWebViewCapture", GetWebViewCaptureJsHandler.class);
        registerJsHandler("copyToClipboard", CopyToClipboardJsHandler.class);
        registerJsHandler("cropImage", CropImageJsHandler.class);
        registerJsHandler("cancelUploadImage", CancelUploadImageJsHandler.class);
        registerJsHandler("jsonApi", AjaxRequestJsHandler.class);
        registerJsHandler("store", StoreJsHandler.class);
        registerJsHandler("retrieve", RetrieveJsHandler.class);
        registerJsHandler("remove", RemoveJsHandler.class);
        registerJsHandler("popToScheme", PopToSchemeJsHandler.class);
        overTitansJsHandle();
        replaceJsHandle();
        JsHandlerFactory.registerJsHandler("lxlog", StatisticsJsHandler.class);
    }

    /**
     * Called from registerJsHandler after the base list. Each name takes the same reflective path
     * and JS_HEADER prefixing.
     */
    private static void overTitansJsHandle() {
        registerJsHandler("mapi", MapiJsHandler.class);
        registerJsHandler("toast", ToastJsHandler.class);
        registerJsHandler("getRequestId", GetRequestIdJsHandler.class);
        registerJsHandler("getCX", GetFingerprintJsHandler.class);
        registerJsHandler("actionSheet", GetActionSheetJsHandler.class);
        registerJsHandler("pickContact", PickContactJsHandler.class);
        registerJsHandler("getContactList", GetContactListJsHandler.class);
        registerJsHandler("previewImage", PreviewImageJsHandle.class);
    }

    private static void replaceJsHandle() {
        registerJsHandler("getCityId", GetCityInfoJsHandler.class);
        registerJsHandler("showAlert", ConfirmJsHandler.class);
        registerJsHandler("showPhoto", ShowImageListJsHandle.class);
    }


    /**
     * Registers one method under its plain name and, when JS_HEADER is non-empty, also under the
     * prefixed name. For example, JS_HEADER "dpmerchant." and method "print" give the keys "print"
     * and "dpmerchant.print". Both keys are first put into the private METHOD_CLASS_MAP with
     * java.lang.Object's class name. JsHandlerFactory.registerJsHandler is then called for each
     * key with the real handler class.
     */
    public static void registerJsHandler(String method, Class<?> jsHandler) {
        // A missing field or denied access only prints the stack trace. The public registrations
        // below still run.
        try {
            JsHandlerFactory jsHandlerFactory = new JsHandlerFactory();
            Field fieldMap = JsHandlerFactory.class.getDeclaredField("METHOD_CLASS_MAP");
            fieldMap.setAccessible(true);
            // The field's value is read through a factory instance, cast to HashMap and changed in
            // place.
            HashMap methodClassMap = (HashMap) fieldMap.get(jsHandlerFactory);
            methodClassMap.put(method, Object.class.getName());

            if (!TextUtils.isEmpty(JS_HEADER)) {
                methodClassMap.put(JS_HEADER + method, Object.class.getName());
            }

            //反射
            fieldMap.set("METHOD_CLASS_MAP", methodClassMap);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The prefixed name is registered before the plain one, in the same order as the map
        // writes above.
        if (!TextUtils.isEmpty(JS_HEADER)) {
            JsHandlerFactory.registerJsHandler(JS_HEADER + method, jsHandler);
        }

        JsHandlerFactory.registerJsHandler(method, jsHandler);
    }

}
