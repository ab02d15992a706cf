/*
 * Carries activity result strings between pages and routes large ones through a shared cache
 * instead of the Intent. setResultData, on the returning activity, stores strings longer than
 * HALF_LIMIT_SIZE in MCShareCacheManager and puts only the cache key in the result Intent.
 * onPreActivityResult must run on the receiving side before the result is read: it swaps the key
 * back for the data under DORAEMON_INTENT_PARAMS and deletes the cache entry.
 */
package com.meituan.doraemon.api.router;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.UiThread;

import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.api.storage.cache.MCShareCacheManager;

public class MCPageRouterUtil {
    private static final String TAG = "MCPageRouterUtil";
    public static final String MC_BIG_DATA_SEND_RECEIVER = "MC_BIG_DATA_SEND_RECEIVER";
    public static final String MC_SHARE_DATA_KEY = "MCShareDataKey";
    public static int LIMIT_SIZE = 500000;
    /**
     * Computed once at class load: 500000 >> 1 = 250000, and a later change to LIMIT_SIZE does not
     * update it.
     */
    public static int HALF_LIMIT_SIZE = LIMIT_SIZE >> 1;

    @UiThread
    public static void setResultData(Activity activity, int resultCode, String resultData) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        // Length is counted in chars and the test is strict, so a 250000-char string stays in the
        // Intent and a 250001-char string goes to the cache.
        if (resultData != null && resultData.length() > HALF_LIMIT_SIZE) {
            String value = MCCacheManager.genKey();
            // The key that setShareStorage returns, not the generated one, is put in the Intent
            // and used later for lookup.
            String key = MCShareCacheManager.instance().setShareStorage(value, resultData);
            intent.putExtra(MC_SHARE_DATA_KEY, key);
        } else {
            intent.putExtra(MCPageRouter.DORAEMON_INTENT_PARAMS, resultData);
        }
        activity.setResult(resultCode, intent);
    }

    @UiThread
    public static void onPreActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // The extra and the cache entry are both removed after reading, so the data is delivered
        // once and a repeat call does nothing.
        if (data.hasExtra(MC_SHARE_DATA_KEY)) {
            String key = data.getStringExtra(MC_SHARE_DATA_KEY);
            String resultData = MCShareCacheManager.instance().getShareStorage(key);
            data.putExtra(MCPageRouter.DORAEMON_INTENT_PARAMS, resultData);
            data.removeExtra(MC_SHARE_DATA_KEY);
            MCShareCacheManager.instance().removeShareStorage(key);
        }
    }

    public static boolean isIntentCanOpenPage(Intent intent, PackageManager packageManager) {
        if (intent == null || packageManager == null) {
            return false;
        }

        // resolveActivity returns null when no installed activity matches the intent.
        ComponentName componentName = intent.resolveActivity(packageManager);
        return componentName != null;
    }
}
