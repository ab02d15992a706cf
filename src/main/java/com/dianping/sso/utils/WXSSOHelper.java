/*
 * Lazily builds one shared WeChat API handle and uses it to decide whether WeChat can be used for
 * sharing or login. isSupportSSO delegates to isSupportShare, which runs three checks in order
 * through isSupportAPI: WeChat is installed, this app's signing certificate matches a fixed hash,
 * and the installed WeChat reports at least a fixed minimum API level. A failed check usually
 * shows a toast and returns false.
 */
package com.dianping.sso.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import com.dianping.util.Log;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXSSOHelper {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String TAG = WXSSOHelper.class.getSimpleName();
    public static final String WX_SSO_LOGIN_CALLBACK_URL = "wxssologincallbackurl";
    public static final String WX_SSO_LOGIN_STATE = "wxssologinstate";
    public static final String WX_SSO_BIND_TAG = "wxssobindtag";
    private static IWXAPI sApi = null;

    private WXSSOHelper() {

    }

    /**
     * Creates the handle on the first call from the application context, so the static field never
     * holds an Activity. Later calls return the same handle whatever context is passed. With a
     * null context before the first creation it returns null, and a failed registration is only
     * logged.
     */
    public static IWXAPI getWXAPI(Context context) {
        if (sApi == null && context != null) {
            sApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
            if (!sApi.registerApp(APP_ID)) {
                Log.e(TAG, "register wxapi fail");
            }
        }
        return sApi;
    }

    public static boolean isWXAppInstalled(Context context) {
        return isWXAppInstalled(context, true);
    }

    public static boolean isWXAppInstalled(Context context, boolean toast) {
        boolean installed = getWXAPI(context).isWXAppInstalled();
        if (!installed && toast) {
            Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    public static boolean isSupportShare(Context context) {
        return isSupportAPI(context, 0x22000001, true);
    }

    public static boolean isSupportSSO(Context context) {
        return isSupportShare(context);
    }

    private static boolean isSupportAPI(Context context, int apiLevel, boolean toast) {
        boolean support = true;
        if (!isWXAppInstalled(context, toast)) {
            support = false;
        } else if (!checkSignature(context)) {
            // This toast is shown even when the toast flag is false, unlike the other two
            // failures.
            Toast.makeText(context, "请安装正式版本使用该功能", Toast.LENGTH_LONG).show();
            support = false;
        } else {
            IWXAPI api = getWXAPI(context);
            int installedApiLevel = api.getWXAppSupportAPI();
            // For example, a reported level one below the required constant sets support to false
            // and shows the version toast.
            if (installedApiLevel < apiLevel) {
                support = false;
            }

            if (!support && toast) {
                Toast.makeText(context, "您安装的微信版本过低", Toast.LENGTH_SHORT).show();
            }
        }
        return support;
    }

    /**
     * Converts each signature's character string to the hex form of its String.hashCode and
     * compares that, case-insensitively, with a fixed value. Returns true on the first match, and
     * false when there are no signatures or the package lookup throws.
     */
    public static boolean checkSignature(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = pi.signatures;
            if (signs == null || signs.length == 0) {
                return false;
            }
            for (Signature sig : signs) {
                String asc = sig.toCharsString();
                String hash = Integer.toHexString(asc.hashCode());
                if ("ac6fc3fe".equalsIgnoreCase(hash)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return false;
    }
}
