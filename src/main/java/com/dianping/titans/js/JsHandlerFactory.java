/*
 * Fills JsEventDispatcher's method table with the container's built-in bridge methods. Each entry
 * maps the name a page sends in its "method" query parameter to the name of a handler class, which
 * create loads with Class.forName and instantiates afresh for every call. JsEventDispatcher.init
 * runs this between copying the app's entries and putting them back, so the app's class wins for a
 * shared name; calling it on its own instead overwrites any app entry of the same name. No name
 * appears twice in the list, so its order decides nothing.
 */
package com.dianping.titans.js;

import com.dianping.titans.js.jshandler.ConfirmJsHandler;
import com.dianping.titans.js.jshandler.GetBrightnessJsHandler;
import com.dianping.titans.js.jshandler.GetClipboardJsHandler;
import com.dianping.titans.js.jshandler.GetNetworkTimeJsHandler;
import com.dianping.titans.js.jshandler.GetMediaFrameJsHandler;
import com.dianping.titans.js.jshandler.GetNetworkTypeJsHandler;
import com.dianping.titans.js.jshandler.GetResultJsHandler;
import com.dianping.titans.js.jshandler.GetVersionJsHandler;
import com.dianping.titans.js.jshandler.OffScrollJsHandler;
import com.dianping.titans.js.jshandler.OnScrollJsHandler;
import com.dianping.titans.js.jshandler.OpenSchemeJsHandler;
import com.dianping.titans.js.jshandler.PopToJsHandler;
import com.dianping.titans.js.jshandler.PreloadPageJsHandler;
import com.dianping.titans.js.jshandler.PublishJsHandler;
import com.dianping.titans.js.jshandler.ReadyJsHandler;
import com.dianping.titans.js.jshandler.RegisterServiceWorkerJsHandler;
import com.dianping.titans.js.jshandler.SendSMSJsHandler;
import com.dianping.titans.js.jshandler.SetNavigationBarJsHandler;
import com.dianping.titans.js.jshandler.SetSearchBarJsHandler;
import com.dianping.titans.js.jshandler.SetTitleBarActionJsHandler;
import com.dianping.titans.js.jshandler.SharkJsHandler;
import com.dianping.titans.js.jshandler.SetStorageJsHandler;
import com.dianping.titans.js.jshandler.SetLLButtonJsHandler;
import com.dianping.titans.js.jshandler.SetLRButtonJsHandler;
import com.dianping.titans.js.jshandler.SetRLButtonJsHandler;
import com.dianping.titans.js.jshandler.SetRRButtonJsHandler;
import com.dianping.titans.js.jshandler.SubscribeJsHandler;
import com.dianping.titans.js.jshandler.SyncLogJsHandler;
import com.dianping.titans.js.jshandler.ToastJsHandler;
import com.dianping.titans.js.jshandler.UnsubscribeJsHandler;
import com.dianping.titans.js.jshandler.UnregisterServiceWorkerJsHandler;
import com.dianping.titans.js.jshandler.UpdateWebBundleJsHandler;
import com.dianping.titans.js.jshandler.UpdateWebBundlesJsHandler;
import com.dianping.titans.js.jshandler.UploadFileJsHandler;
import com.dianping.titansadapter.js.BindJsHandler;
import com.dianping.titansadapter.js.ChooseMediaJsHandler;
import com.dianping.titansadapter.js.DownloadImageJsHandler;
import com.dianping.titansadapter.js.EditMediaJsHandler;
import com.dianping.titansadapter.js.GetCityInfoJsHandler;
import com.dianping.titansadapter.js.GetFingerprintJsHandler;
import com.dianping.titansadapter.js.GetUAJsHandler;
import com.dianping.titansadapter.js.GetUserInfoJsHandler;
import com.dianping.titansadapter.js.JumpToSchemeJsHandler;
import com.dianping.titansadapter.js.LogJsHandler;
import com.dianping.titansadapter.js.LoginJsHandler;
import com.dianping.titansadapter.js.LogoutJsHandler;
import com.dianping.titansadapter.js.PayJsHandler;
import com.dianping.titansadapter.js.PlayMediaJsHandler;
import com.dianping.titansadapter.js.PlayVoiceJsHandler;
import com.dianping.titansadapter.js.ShareJsHandler;
import com.dianping.titansadapter.js.ShareMiniProgramJsHandler;
import com.dianping.titansadapter.js.UploadPhotoJsHandler;
import com.dianping.titansadapter.js.UploadMediaJsHandler;

/**
 * The container's built-in bridge methods (the app registers its own after these, and may
 * replace them).
 */
public class JsHandlerFactory {
    /**
     * Each register call takes the table's lock by itself, so a create running at the same time
     * may see only the entries put so far. Register skips an empty name or a null class, and a
     * repeated name replaces the earlier class.
     */
    public static void registerBuiltinHandlers() {
        // Names match exactly, case included, so a page calling "getbrightness" gets
        // InvalidJsHandler's "no such method" answer. Every class listed needs a public no-arg
        // constructor and must implement JsHandler; otherwise create returns null and dispatch
        // runs nothing for that call.
        JsEventDispatcher.register("getBrightness", GetBrightnessJsHandler.class);
        JsEventDispatcher.register("getClipboard", GetClipboardJsHandler.class);
        JsEventDispatcher.register("getMediaFrame", GetMediaFrameJsHandler.class);
        JsEventDispatcher.register("getNetworkType", GetNetworkTypeJsHandler.class);
        JsEventDispatcher.register("getResult", GetResultJsHandler.class);
        JsEventDispatcher.register("getVersion", GetVersionJsHandler.class);
        JsEventDispatcher.register("getNetworkTime", GetNetworkTimeJsHandler.class);
        // A name listed here is found before create's ServiceLoader lookup, so a module's
        // BaseJsHandler service under the same name is never reached while this entry stands.
        JsEventDispatcher.register("openScheme", OpenSchemeJsHandler.class);
        JsEventDispatcher.register("popTo", PopToJsHandler.class);
        JsEventDispatcher.register("preloadPage", PreloadPageJsHandler.class);
        JsEventDispatcher.register("publish", PublishJsHandler.class);
        JsEventDispatcher.register("ready", ReadyJsHandler.class);
        // Removing an entry such as this one sends its calls to InvalidJsHandler, unless a
        // ServiceLoader service supplies the name.
        JsEventDispatcher.register("registerServiceWorker", RegisterServiceWorkerJsHandler.class);
        JsEventDispatcher.register("unregisterServiceWorker", UnregisterServiceWorkerJsHandler.class);
        // updateWebBundle and updateWebBundles are separate keys; nothing matches by prefix, so
        // each must be registered on its own.
        JsEventDispatcher.register("updateWebBundle", UpdateWebBundleJsHandler.class);
        JsEventDispatcher.register("updateWebBundles", UpdateWebBundlesJsHandler.class);
        JsEventDispatcher.register("subscribe", SubscribeJsHandler.class);
        JsEventDispatcher.register("unsubscribe", UnsubscribeJsHandler.class);
        JsEventDispatcher.register("sendSMS", SendSMSJsHandler.class);
        // The four button setters differ only in two letters of their names, and each maps to its
        // own class.
        JsEventDispatcher.register("setLLButton", SetLLButtonJsHandler.class);
        JsEventDispatcher.register("setLRButton", SetLRButtonJsHandler.class);
        JsEventDispatcher.register("setRLButton", SetRLButtonJsHandler.class);
        JsEventDispatcher.register("setRRButton", SetRRButtonJsHandler.class);
        JsEventDispatcher.register("syncLog", SyncLogJsHandler.class);
        JsEventDispatcher.register("setStorage", SetStorageJsHandler.class);
        JsEventDispatcher.register("setNavigationBar", SetNavigationBarJsHandler.class);
        JsEventDispatcher.register("setSearchBar", SetSearchBarJsHandler.class);
        JsEventDispatcher.register("setTitleBarAction", SetTitleBarActionJsHandler.class);
        JsEventDispatcher.register("shark", SharkJsHandler.class);
        JsEventDispatcher.register("onScroll", OnScrollJsHandler.class);
        JsEventDispatcher.register("offScroll", OffScrollJsHandler.class);
        // Handlers are created per call: dispatch gives each new instance a UrlVerifyStrategy,
        // runs it, and then hands it to the host's putJsHandler.
        JsEventDispatcher.register("toast", ToastJsHandler.class);
        JsEventDispatcher.register("confirm", ConfirmJsHandler.class);
        // the methods the app's performer (JsServiceHolder) answers
        JsEventDispatcher.register("chooseMedia", ChooseMediaJsHandler.class);
        // An app that registers one of these names after init replaces the class here, since
        // register is a plain map put with no check.
        JsEventDispatcher.register("editMedia", EditMediaJsHandler.class);
        JsEventDispatcher.register("playMedia", PlayMediaJsHandler.class);
        JsEventDispatcher.register("uploadMedia", UploadMediaJsHandler.class);
        JsEventDispatcher.register("getCityInfo", GetCityInfoJsHandler.class);
        JsEventDispatcher.register("getFingerprint", GetFingerprintJsHandler.class);
        JsEventDispatcher.register("getUA", GetUAJsHandler.class);
        JsEventDispatcher.register("jumpToScheme", JumpToSchemeJsHandler.class);
        JsEventDispatcher.register("log", LogJsHandler.class);
        JsEventDispatcher.register("shareMiniProgram", ShareMiniProgramJsHandler.class);
        JsEventDispatcher.register("getUserInfo", GetUserInfoJsHandler.class);
        JsEventDispatcher.register("logout", LogoutJsHandler.class);
        JsEventDispatcher.register("login", LoginJsHandler.class);
        JsEventDispatcher.register("playVoice", PlayVoiceJsHandler.class);
        JsEventDispatcher.register("share", ShareJsHandler.class);
        JsEventDispatcher.register("pay", PayJsHandler.class);
        JsEventDispatcher.register("bind", BindJsHandler.class);
        JsEventDispatcher.register("downloadImage", DownloadImageJsHandler.class);
        JsEventDispatcher.register("uploadPhoto", UploadPhotoJsHandler.class);
        // uploadFile's class comes from the container's own jshandler package, unlike the
        // titansadapter classes around it; the table only needs a name that Class.forName can
        // load.
        JsEventDispatcher.register("uploadFile", UploadFileJsHandler.class);
    }
}
