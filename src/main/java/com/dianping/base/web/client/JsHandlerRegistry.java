/*
 * Maps JavaScript bridge method names to handler classes for the web container. initBridge
 * initializes KNBInitializer with the app context, a KNBServiceImpl, a debug switch, the caller's
 * adapter, protocol, callback type and environment, then registers the default handler set.
 * registerHandler writes each name, plus a copy prefixed with urlPrefix, into JsEventDispatcher's
 * METHOD_CLASS_MAP by reflection, then registers the class through JsEventDispatcher.register.
 * urlPrefix is shared static state read at each call, so it must be set before registration; names
 * registered earlier get no prefixed alias.
 */
package com.dianping.base.web.client;

import android.support.annotation.NonNull;

import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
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
import com.dianping.base.web.js.SimpleCropImageJsHandler;
import com.dianping.base.web.js.StopMusicJsHandler;
import com.dianping.base.web.js.StoreJsHandler;
import com.dianping.base.web.js.ToastJsHandler;
import com.dianping.titans.js.JsEventDispatcher;
import com.dianping.titans.js.jshandler.ConfirmJsHandler;
import com.dianping.titans.js.jshandler.StatisticsJsHandler;
import com.dianping.titansadapter.TitansHandlerAdapter;
import com.dianping.titansadapter.js.GetCityInfoJsHandler;
import com.dianping.titansadapter.js.GetFingerprintJsHandler;
import com.dianping.util.TextUtils;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KNBInitializer;
import com.sankuai.meituan.android.knb.impl.KNBServiceImpl;

import java.lang.reflect.Field;
import java.util.HashMap;

public class JsHandlerRegistry {
    /**
     * Empty means no aliases. With "dpmerchant.", registering "toast" also registers
     * "dpmerchant.toast".
     */
    public static String urlPrefix;

    static {
        PaladinResources.register("4fac33d1051e521b3209fe7a12e398ad");
        urlPrefix = "";
    }

    /**
     * Handlers are registered only after KNBInitializer.init returns, and they use whatever
     * urlPrefix holds at that moment.
     */
    public static void initBridge(String protocol, int callbackType, @NonNull TitansHandlerAdapter handlerAdapter, KNBInitializer.Environment am) {
        KNBInitializer.init(DPApplication.instance().getApplicationContext(), new KNBServiceImpl(),
                new KNBInitializer.DebugSwitch() {
                    @Override
                    public boolean isDebug() {
                        // Read on each isDebug call rather than captured once.
                        return DeviceInfo.isDebuggable();
                    }
                }, handlerAdapter, protocol, callbackType, am);
        registerDefaultHandlers();
    }

    public static void registerDefaultHandlers() {
        registerHandler("menuTitle", MenuTitleJsHandler.class);
        registerHandler("datePicker", DatePickerJsHandler.class);
        // Several names share one class here: four cache names go to CacheJsHandler, and
        // showImages and showPhoto go to ShowImageListJsHandle.
        registerHandler("cacheSave", CacheJsHandler.class);
        registerHandler("cacheLoad", CacheJsHandler.class);
        registerHandler("cacheDelete", CacheJsHandler.class);
        registerHandler("cacheClear", CacheJsHandler.class);
        registerHandler("setSegments", SetSegmentsJsHandler.class);
        registerHandler("getWiFiInfo", GetWifiInfoJsHandler.class);
        registerHandler("getReplyLayout", GetReplyLayoutJsHandler.class);
        registerHandler("stopMusic", StopMusicJsHandler.class);
        registerHandler("queryCalendersEvent", QueryCalenderEventJsHandler.class);
        registerHandler("deleteCalendersEvent", DeletCalenderEventJsHandler.class);
        registerHandler("setCalendersEvent", SetCalenderEventJsHandler.class);
        registerHandler("getAppInfo", GetAppInfoJsHandler.class);
        registerHandler("showImages", ShowImageListJsHandle.class);
        registerHandler("showPhoto", ShowImageListJsHandle.class);
        registerHandler("scanQRCode", ScanQRCodeJsHandler.class);
        registerHandler("getWebViewCapture", GetWebViewCaptureJsHandler.class);
        registerHandler("copyToClipboard", CopyToClipboardJsHandler.class);
        registerHandler("cropImage", CropImageJsHandler.class);
        registerHandler("cancelUploadImage", CancelUploadImageJsHandler.class);
        registerHandler("jsonApi", AjaxRequestJsHandler.class);
        registerHandler("store", StoreJsHandler.class);
        registerHandler("retrieve", RetrieveJsHandler.class);
        registerHandler("remove", RemoveJsHandler.class);
        registerHandler("popToScheme", PopToSchemeJsHandler.class);
        registerHandler("simpleCropImage", SimpleCropImageJsHandler.class);
        registerMapiHandlers();
        registerCityHandlers();

        // lxlog is registered straight with the dispatcher, so it gets no reflective map entry and
        // no urlPrefix alias.
        JsEventDispatcher.register("lxlog", StatisticsJsHandler.class);
    }

    private static void registerMapiHandlers() {
        registerHandler("mapi", MapiJsHandler.class);
        registerHandler("toast", ToastJsHandler.class);
        registerHandler("getRequestId", GetRequestIdJsHandler.class);
        registerHandler("getCX", GetFingerprintJsHandler.class);
        registerHandler("actionSheet", GetActionSheetJsHandler.class);
        registerHandler("pickContact", PickContactJsHandler.class);
        registerHandler("getContactList", GetContactListJsHandler.class);
        registerHandler("previewImage", PreviewImageJsHandle.class);
    }

    private static void registerCityHandlers() {
        registerHandler("getCityId", GetCityInfoJsHandler.class);
        registerHandler("showAlert", ConfirmJsHandler.class);
        // showPhoto was already registered above with the same class, so this repeats that
        // mapping.
        registerHandler("showPhoto", ShowImageListJsHandle.class);
    }

    public static void registerHandler(String key, Class<?> handler) {
        // Put placeholder entries for the key into the dispatcher's method map through reflection
        try {
            JsEventDispatcher dispatcher = new JsEventDispatcher();
            Field field = JsEventDispatcher.class.getDeclaredField("METHOD_CLASS_MAP");
            // getDeclaredField finds the field whatever its access modifier, and setAccessible
            // lets get read it even if it is private.
            field.setAccessible(true);
            HashMap map = (HashMap) field.get(dispatcher);
            // The value is just "java.lang.Object". The real handler class is supplied by the
            // register calls below.
            map.put(key, Object.class.getName());
            // The prefixed alias is added only when urlPrefix is non-empty.
            if (!TextUtils.isEmpty((CharSequence) urlPrefix)) {
                map.put(urlPrefix + key, Object.class.getName());
            }
            field.set("METHOD_CLASS_MAP", map);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty((CharSequence) urlPrefix)) {
            JsEventDispatcher.register(urlPrefix + key, handler);
        }
        // The plain name is registered in every case. The prefixed one is added only for a
        // non-empty urlPrefix.
        JsEventDispatcher.register(key, handler);
    }
}
