package com.dianping.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerBaseApplication;

public class IntentUtils {
    static {
        com.meituan.android.paladin.b.a("4d92a8dd9c29b5b148c652cbf9924adb");
    }

    /** Drops the answers the app keeps from the server (after the signed-in account changed). */
    public static void clearCache(Context context) {
        ((com.dianping.dataservice.cache.CacheService) MerBaseApplication.instance().getService("mapi_cache")).clear();
    }

    /** Opens the login page. */
    public static void login(Context context) {
        AppNavigator.openLoginPage(context);
    }

    /**
     * Does nothing for a null or empty url. Otherwise a VIEW intent for the parsed URI goes
     * through startIntent.
     */
    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startIntent(context, intent);
        }
    }

    /** Back to the home screen (dpmer://home), closing the screens above it. */
    public static void goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
        // CLEAR_TOP together with SINGLE_TOP reuses an existing home instance, which receives the
        // intent through onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startIntent(context, intent);
    }

    /** Back to the home screen (dpmer://home), which then opens the given screen (its "loginIntent"). */
    public static void goHome(Context context, Intent next) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("loginIntent", next);
        startIntent(context, intent);
    }

    /** The home screen (dpmer://home) as the only screen of a new task. */
    public static void goHomeClearTask(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
        // CLEAR_TASK only takes effect together with NEW_TASK. NEW_TASK also lets this start from
        // a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(context, intent);
    }

    /**
     * A null intent is ignored. Any failure other than a missing activity is logged and swallowed,
     * so callers never see an exception from here.
     */
    public static void startIntent(Context context, Intent intent) {
        if (intent != null) {
            try {
                // MerchantActivity contexts start the intent exactly as given, with no scheme
                // rewrite and no handleIntent call.
                if (!(context instanceof MerchantActivity)) {
                    IntentUtils.fixIntentScheme(intent);
                    com.dianping.app.IntentUtils.handleIntent(intent);
                }
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                AppDownloadRedirector appDownloadRedirector = new AppDownloadRedirector();
                appDownloadRedirector.openDownloadPage(intent.getScheme(), context);
            } catch (Exception ex) {
                LogUtils3.error(ex.toString());
            }
        }
    }

    public static void fixIntentScheme(Intent intent) {
        if (intent == null)
            return;
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                if (!TextUtils.isEmpty(scheme)) {
                    if (scheme.startsWith("http")) {
                        intent.setData(Uri.parse("dpmer://web"));
                        intent.putExtra("url", uri.toString());
                    } else if ("dpmerchant".equals(scheme)) {
                        intent.setData(Uri.parse(uri.toString().replace("dpmerchant://", "dpmer://")));
                    }
                    // Every dpmer intent, rewritten or not, is limited to this app's package, so
                    // only the app's own activities can resolve it.
                    if ("dpmer".equals(intent.getScheme()))
                        intent.setPackage(MerBaseApplication.instance().getPackageName());
                }
            }
            LogUtils3.debug(intent.toUri(Intent.URI_INTENT_SCHEME));
        } catch (Exception ex) {
            LogUtils3.error(ex.getLocalizedMessage());
        }
    }
}
