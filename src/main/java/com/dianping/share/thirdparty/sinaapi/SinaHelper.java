package com.dianping.share.thirdparty.sinaapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.share.model.ShareHolder;
import com.dianping.share.model.ShareResultListener;
import com.dianping.share.util.ShareUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * The share SDK's Weibo helper: the app key its Weibo shares register with, which the app's
 * share start-up task sets; the share waiting for the Weibo share screen and who hears its result.
 */
public class SinaHelper {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static String APP_ID;
    /** What the Weibo share screen shares next; it clears it once taken. */
    public static ShareHolder sWeiboShareHolder;
    /** Told the Weibo share's result once, then cleared. */
    public static ShareResultListener sShareResultListener;

    public static IWeiboShareAPI getWeiboAPI(Context context) {
        return WeiboShareSDK.createWeiboAPI(context, APP_ID);
    }

    /** Whether the Weibo app is there; when not, and showToast, the user is told. */
    public static boolean isWeiboAppInstalled(Context context, boolean showToast) {
        boolean installed = WbSdk.isWbInstall(context);
        if (!installed && showToast) {
            ShareUtil.showToast(context, "未安装新浪微博客户端");
        }
        return installed;
    }

    /** Hands the title, text, link and picture to the Weibo app; false when it could not be opened. */
    public static boolean share(Activity activity, String title, String content, Bitmap bitmap, String webUrl) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, content, webUrl}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? " " : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (bitmap != null) {
            intent.putExtra("bitmap", bitmap);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
