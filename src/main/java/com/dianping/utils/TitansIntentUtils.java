package com.dianping.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dianping.app.JLAIntentUtils;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.util.DPUrl;
import com.meituan.android.paladin.b;

public class TitansIntentUtils {


    static {
        b.a("4d92a8dd9c29b5b148c652cbf9924adb");
    }

    /**
     * WebView设定容器一定要写host
     */
    public static final String Titans_SCHEMA = "dpmer://web";



    /**
     * A null or empty url is ignored, so no intent is built.
     */
    public static void startActivity(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * A null intent does nothing. ActivityNotFoundException goes to checkoutScheme with the
     * intent's scheme as it is after rewriting. Any other exception is only logged.
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            if (intent != null) {
                if (!(context instanceof MerchantActivity)) {
                    dealWithIntent(intent);
                    JLAIntentUtils.dealWithIntent(intent);
                }
                context.startActivity(intent);
            }
        } catch(ActivityNotFoundException e) {
            new MeituanHelper().checkoutScheme(intent.getScheme(), context);
        } catch(Exception e) {
            DSLog.e(e.toString());
        }
    }

    public static void startActivityFromFragment(Activity context, Fragment fragment,Intent intent, int requestCode) {
        // The result is delivered to the fragment's onActivityResult, not to the activity's. No
        // rewriting is applied here.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Uri
     * @param context
     * @param url
     * @param requestCode
     */

    public static void startActivityForResult(Activity context, String url, int requestCode) {
        startActivityForResult(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }

    /**
     * DPUrl
     * @param context
     * @param url
     * @param requestCode
     */
    public static void startActivityForResult(Activity context, DPUrl url, int requestCode) {
        startActivityForResult(context, url.getIntent(), requestCode);
    }

    /**
     * Intent
     * @param context
     * @param intent
     * @param requestCode
     */
    public static void startActivityForResult(Activity context, Intent intent, int requestCode) {
        // Follows the same rewrite and failure handling as startActivity(Context, Intent), but
        // passes requestCode on.
        try {
            if (intent != null) {
                if (!(context instanceof MerchantActivity)) {
                    dealWithIntent(intent);
                    JLAIntentUtils.dealWithIntent(intent);
                }
                context.startActivityForResult(intent, requestCode);
            }
        } catch(ActivityNotFoundException e) {
            new MeituanHelper().checkoutScheme(intent.getScheme(), context);
        } catch(Exception e) {
            DSLog.e(e.toString());
        }
    }
    /**
     * 把http、https的跳转调整为Titans_SCHEMA方式，把dpmerchant scheme调整为dpmer，
     * dpmer scheme的跳转限定在本应用内
     * @param intent
     */
    public static void dealWithIntent(Intent intent) {
        try {
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String schema = uri.getScheme();
                    if (!TextUtils.isEmpty(schema)) {
                        // startsWith covers both http and https, and any other scheme that begins
                        // with "http".
                        if(schema.startsWith("http")){
                            intent.setData(Uri.parse(Titans_SCHEMA));
                            intent.putExtra("url", uri.toString());
                        } else if("dpmerchant".equals(schema)) {
                            intent.setData(Uri.parse(uri.toString().replace("dpmerchant://","dpmer://")));
                        }
                        // This reads the scheme after the rewrite above, so intents that were
                        // converted are pinned too.
                        if ("dpmer".equals(intent.getScheme())){
                            intent.setPackage(MerBaseApplication.instance().getPackageName());
                        }
                    }
                }
                // The final intent is logged even when it has no data.
                DSLog.i(intent.toUri(Intent.URI_INTENT_SCHEME));
            }
        } catch (Exception e) {
            DSLog.e(e.getLocalizedMessage());
        }
    }
}
