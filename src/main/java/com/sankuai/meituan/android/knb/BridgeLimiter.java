/*
 * In debug builds only, this wraps a KNB page's WebView JavaScript bridge so that each message
 * from the page is checked against an allow-list before it reaches the real handler. injectBridge
 * registers a JsBridge subclass under the name "KNBTitansX", built around a delegate read by
 * reflection from the KnbDelegate. Its sendMessage parses the method name from the message URI. It
 * forwards a message only when no method can be parsed, or when the method's mapped value in
 * bridgeMethods is non-empty. Rejected calls show a toast, and every call is logged.
 */
package com.sankuai.meituan.android.knb;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.basic.APIEnviroment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * KNB Bridge limiter
 */
public class BridgeLimiter {
    static {
        PaladinResources.register("342bde8f51ba6d2f9a1b7e6ec5b863ee");
    }

    /**
     * Read once at class load. When it is false, injectBridge registers nothing.
     */
    public static boolean debug = APIEnviroment.getInstance().isDebug();

    /**
     * Allow-list keyed by bridge method name. Only entries with a non-empty value pass
     * isValidBridge: "openPage" (value "navigateTo") is forwarded, while "toast" (value "") is
     * blocked, as is any name missing from the map.
     */
    private static final Map<String, String> bridgeMethods = new HashMap<String, String>() {
        {
            put("getAppInfo", ""); // 获取应用信息
            put("sendLog", "");
            put("sendSnifferLog", "");
            put("openScheme", "navigateTo"); // 打开安卓scheme链接
            put("openPage", "navigateTo");
            put("jumpPage", "navigateTo");
            put("jumpWebview", "navigateToForResult"); // 跳转到新webview, 有返回值
            put("openMiniProgram", "setResult"); // 跳转分包
            put("subscribe", "subscribe");
            put("unsubscribe", "unSubscribe");
            put("publish", "send"); // 发送消息
            put("setResult", ""); // 页面跳转带返回值 页面间跳转带返回值
            put("uploadImage", ""); // 上传图片
            put("uploadMedia", ""); // 上传多媒体
            put("setStorage", "setStorage"); // kv设置
            put("getStorage", "getStorage"); // kv获取
            put("clearStorage", "removeStorage"); // kv清理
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
            put("getContactList", ""); // 获取通信录
            put("pickContact", ""); // 选择通信录
            put("getNetworkType", ""); // 获取网络状态
            put("getWifiInfo", ""); // 获取wifi信息
            put("scanQRCode", ""); // 扫码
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
     * Returns without effect when debug is off or the delegate is null. Otherwise
     * knbDelegate.getWebView() must be non-null.
     */
    public static void injectBridge(KnbDelegate knbDelegate) {
        if (!debug || knbDelegate == null) {
            return;
        }
        final WebView webView = knbDelegate.getWebView();
        webView.addJavascriptInterface(new JsBridge(findDelegate(knbDelegate)){
            @JavascriptInterface
            @Override
            public void sendMessage(String message) {
                String method = parseMethod(message);
                // A message whose method is empty or null is forwarded untouched. Only a named
                // method without a non-empty mapping is blocked.
                if (TextUtils.isEmpty(method) || isValidBridge(method)) {
                    super.sendMessage(message);
                } else {
                    Toast.makeText(webView.getContext(), "非法桥" + method, Toast.LENGTH_SHORT).show();
                }
                Log.d("WebViewBridgeLimit",
                    "sendMessage#\t" + method + "\t" + message);
            }
        }, "KNBTitansX");
    }

    /**
     * Scans only the fields declared directly on the delegate's runtime class, not inherited ones.
     * Returns null when no field matches or reading it throws IllegalAccessException, and the
     * JsBridge is then built with that null.
     */
    private static KNBWebDelegate findDelegate(KnbDelegate knbDelegate) {
        Field[] fields = knbDelegate.getClass().getDeclaredFields();
        for (Field field : fields) {
            if ("mDelegate" == field.getName()) {
                field.setAccessible(true);
                try {
                    return (KNBWebDelegate) field.get(knbDelegate);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String parseMethod(String message) {
        if (TextUtils.isEmpty(message) || !message.startsWith("js://_")) {
            return "";
        }
        Uri uri = Uri.parse(message);
        if (uri.isHierarchical()) {
            return uri.getQueryParameter("method");
        }
        return "";
    }

    /**
     * Looks up the mapped value and logs both names. A missing key gives null and an empty value
     * gives "", and both count as invalid.
     */
    private static boolean isValidBridge(String method) {
        String newMethod = bridgeMethods.get(method);
        Log.i("WebViewBridgeLimit",
            "isValidBridge#\t" + method + "\t" + newMethod);
        return !TextUtils.isEmpty(newMethod);
    }
}
