/*
 * In debug builds, checks each message a WebView page sends over its JavaScript bridge and blocks
 * bridge methods that have no mapped counterpart. hookWebViewBridge registers a KNBInterface
 * subclass whose sendMessage pulls the method name from the message URI and looks it up in a fixed
 * table. Known methods are forwarded to the normal handler, and blocked ones only raise a toast.
 * The handler's delegate is read by reflection from the page object.
 */
package com.sankuai.meituan.android.knb;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class WebViewBridgeRuntimeLimit {
    public static final String TAG = "WebViewBridgeLimit";
    /**
     * Set once, in the static initializer, from the debug flag, so hooking is off in non-debug
     * builds unless other code changes this public field.
     */
    public static boolean isOpen;

    static {
        b.a("342bde8f51ba6d2f9a1b7e6ec5b863ee");
        isOpen = APIEnviroment.getInstance().isDebug();
    }

    /**
     * Maps a WebView bridge method to its counterpart name; an empty value means there is no
     * counterpart, and such methods are treated as blocked just like unlisted ones.
     */
    private static final Map<String, String> WEBVIEW_2_MC_BRIDGE_MAP = new HashMap<String, String>() {
        {
            put("getAppInfo", "");
            put("sendLog", "");
            put("sendSnifferLog", "");
            put("openScheme", "navigateTo");
            put("openPage", "navigateTo");
            put("jumpPage", "navigateTo");
            put("jumpWebview", "navigateToForResult");
            put("openMiniProgram", "setResult");
            put("subscribe", "subscribe");
            put("unsubscribe", "unSubscribe");
            put("publish", "send");
            put("setResult", "");
            put("uploadImage", "");
            put("uploadMedia", "");
            put("setStorage", "setStorage");
            put("getStorage", "getStorage");
            put("clearStorage", "removeStorage");
            put("chooseImage", "");
            put("previewImage", "");
            put("getMediaFrame", "");
            put("getImageInfo", "");
            put("getLocation", "");
            put("stopLocating", "");
            put("getCity", "");
            put("pickCity", "");
            put("lxlog", "writePageView");
            put("requestPermission", "");
            put("getContactList", "");
            put("pickContact", "");
            put("getNetworkType", "");
            put("getWifiInfo", "");
            put("scanQRCode", "");
            put("vibrate", "");
            put("isInstalledApp", "");
            put("getFingerprint", "");
            put("capture", "");
            put("setupEvent", "");
            put("share", "");
            put("shareMiniProgram", "");
            put("shareImage", "");
            put("installApp", "");
            put("sendSMS", "");
            put("toast", "");
            put("autoLock", "");
            put("closeWindow", "quit");
        }
    };

    /**
     * Does nothing when the flag is off or the page is null; the interface replaces the default
     * handler only through the JavaScript name it is registered under.
     */
    public static void hookWebViewBridge(final KNBWebCompat webViewFragment) {
        if (!isOpen || webViewFragment == null) {
            return;
        }
        final WebView webView = webViewFragment.getWebView();
        webView.addJavascriptInterface(new KNBInterface(getKNBWebCompatDelegate(webViewFragment)) {
            @Override
            @JavascriptInterface
            public void sendMessage(String msg) {
                String bridgeMethod = getBridgeMethod(msg);
                // An empty or null method (a non-bridge message, or one with no method parameter)
                // is forwarded. For example, openPage maps to navigateTo and passes, while toast
                // (empty value) or an unlisted name only shows the toast.
                if (!TextUtils.isEmpty(bridgeMethod) && !isValidBridge(bridgeMethod)) {
                    Toast.makeText(webView.getContext(), "非法桥" + bridgeMethod, Toast.LENGTH_SHORT).show();
                } else {
                    //valid bridge
                    super.sendMessage(msg);
                }
                // Logged whether the message was forwarded or blocked.
                Log.d(TAG, "sendMessage#\t" + bridgeMethod + "\t" + msg);
            }
        }, "KNBTitansX");
    }

    /**
     * Returns null if the page's own class has no field named mDelegate; getDeclaredFields does
     * not include inherited fields.
     */
    private static KNBWebCompatDelegate getKNBWebCompatDelegate(KNBWebCompat webViewFragment) {
        KNBWebCompatDelegate knbWebCompatDelegate = null;
        Field[] fields = webViewFragment.getClass().getDeclaredFields();
        for (Field field : fields) {
            if ("mDelegate" == field.getName()) {
                field.setAccessible(true);
                try {
                    knbWebCompatDelegate = (KNBWebCompatDelegate) field.get(webViewFragment);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return knbWebCompatDelegate;
    }

    private static String getBridgeMethod(String msg) {
        String method = "";
        if (!TextUtils.isEmpty(msg) && msg.startsWith("js://_")) {
            Uri uri = Uri.parse(msg);
            if (uri.isHierarchical()) {
                method = uri.getQueryParameter("method");
            }
        }
        return method;
    }

    private static boolean isValidBridge(String bridgeMethod) {
        String mcBridge = WEBVIEW_2_MC_BRIDGE_MAP.get(bridgeMethod);
        Log.i(TAG, "isValidBridge#\t" + bridgeMethod + "\t" + mcBridge);
        // A null lookup (unknown method) and an empty mapping both give false.
        return !TextUtils.isEmpty(mcBridge);
    }
}
