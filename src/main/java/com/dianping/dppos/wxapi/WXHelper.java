/*
 * Wraps the WeChat OpenSDK in static methods that all share one lazily created IWXAPI registered
 * with APP_ID. Capability checks first test that WeChat is installed, then compare the API level
 * WeChat reports against a threshold, and show a Toast when either test fails. The share methods
 * run such a check first. They then build a webpage message with an optional 110x110 thumbnail and
 * send it to either the chat scene or the timeline scene.
 */
package com.dianping.dppos.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.dianping.utils.DSLog;
import com.dianping.utils.ImageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信工具类，所有与微信相关的代码都应通过本类进行调用，禁止采用散参数的形式传递appid
 * 
 */

public class WXHelper {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String ACTION_WX_PAY = "com.dianping.base.thirdparty.wxapi.WXPAY";

    public static final int ICON_WIDTH = 110;
    public static final int ICON_HEIGHT = 110;

    private static IWXAPI sApi;

    private WXHelper() {

    }

    /**
     * Returns null only when no instance exists yet and context is null. Otherwise the first call
     * builds the API from the application context, so no Activity is held. It then registers
     * APP_ID; a failed registration is logged, but the instance is kept and returned.
     */
    public static IWXAPI getWXAPI(Context context) {
        if (sApi == null) {
            if (context == null) {
                return null;
            }
            synchronized (WXHelper.class) {
                sApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
                if (!sApi.registerApp(APP_ID)) {
                    DSLog.e("register wxapi fail");
                }
            }
        }
        return sApi;
    }

    public static void registerApp(Context context) {
        getWXAPI(context);
    }

    public static boolean isWXAppInstalled(Context context) {
        return isWXAppInstalled(context, true);
    }

    /**
     * With showDialog false the check is silent, which lets the pay checks avoid the install
     * Toast.
     */
    public static boolean isWXAppInstalled(Context context, boolean showDialog) {
        boolean installed = getWXAPI(context).isWXAppInstalled();
        if (!installed && showDialog) {
            Toast.makeText(context, "您尚未安装微信", Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    public static boolean isSupportShare(Context context) {
        return isSupportAPI(context, 570425345);
    }

    public static boolean isSupportShareFriends(Context context) {
        return isSupportAPI(context, 553779201);
    }

    public static boolean isSupportSSO(Context context) {
        return isSupportAPI(context, 570425345);
    }

    /**
     * Gives false when WeChat is missing, after the install Toast, or when its supported API level
     * is below the threshold, which shows a version Toast. A level equal to the threshold counts
     * as supported.
     */
    public static boolean isSupportAPI(Context context, int sendMessageTimelineApiVersion) {
        boolean support = false;
        if (isWXAppInstalled(context)) {
            int apiVersion = getWXAPI(context).getWXAppSupportAPI();
            support = apiVersion >= sendMessageTimelineApiVersion;
            if (!support) {
                Toast.makeText(context, "您安装的微信版本过低", Toast.LENGTH_SHORT).show();
            }
        }
        return support;
    }

    /**
     * Runs the same check as the public overload, but showDialog controls both the install Toast
     * and the version Toast.
     */
    private static boolean isSupportAPI(Context context, int sendMessageTimelineApiVersion, boolean showDialog) {
        boolean support = false;
        if (isWXAppInstalled(context, showDialog)) {
            int apiVersion = getWXAPI(context).getWXAppSupportAPI();
            support = apiVersion >= sendMessageTimelineApiVersion;
            if (!support && showDialog) {
                Toast.makeText(context, "您安装的微信版本过低", Toast.LENGTH_SHORT).show();
            }
        }
        return support;
    }

    public static boolean isSupportPay(Context context) {
        return isSupportAPI(context, 570425345, true);
    }

    public static boolean isSupportPay(Context context, boolean showDialog) {
        return isSupportAPI(context, 570425345, showDialog);
    }

    public static boolean shareWithFriend(Context ctx, String title, String description, Bitmap bmp, String link, String transaction) {
        if (isSupportShare(ctx)) {
            return shareWithSomeBody(ctx, title, description, bmp, link, SendMessageToWX.Req.WXSceneSession, transaction);
        } else {
            return false;
        }
    }

    public static boolean shareWithFriends(Context ctx, String title, String description, Bitmap bmp, String link, String transaction) {
        if (!isSupportShareFriends(ctx)) {
            return false;
        }
        return shareWithSomeBody(ctx, title, description, bmp, link, SendMessageToWX.Req.WXSceneTimeline, transaction);
    }

    /**
     * Any exception while building or sending is logged and shown as a Toast, and the method
     * returns false. Otherwise the result is whatever sendReq reports.
     */
    private static boolean shareWithSomeBody(Context ctx, String title, String description, Bitmap bmp, String link, int wxscene, String transaction) {
        boolean result = false;
        try {
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = description;
            if (bmp != null) {
                // Scales the bitmap to exactly 110x110 with filtering, ignoring its aspect ratio,
                // before converting it to bytes.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, ICON_WIDTH, ICON_HEIGHT, true);
                msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
            }
            WXWebpageObject webObj = new WXWebpageObject();
            webObj.webpageUrl = link;
            msg.mediaObject = webObj;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.scene = wxscene;
            // A null or empty transaction is replaced by a generated one. For example, at time
            // 1234 ms it becomes "text_1234".
            if (TextUtils.isEmpty(transaction)) {
                req.transaction = buildTransaction("text_");
            } else {
                req.transaction = transaction;
            }
            req.message = msg;

            result = getWXAPI(ctx).sendReq(req);
        } catch (Exception ex) {
            DSLog.e(ex.getLocalizedMessage());
            Toast.makeText(ctx, "分享微信失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * Prepends type to the current time in milliseconds when type is non-null. Two calls in the
     * same millisecond give the same string.
     */
    private static String buildTransaction(String type) {
        String result = String.valueOf(System.currentTimeMillis());
        if (type != null) {
            result = type + result;
        }
        return result;
    }
}
