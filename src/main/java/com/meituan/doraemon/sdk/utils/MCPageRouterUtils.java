/*
 * Moves an Intent's payload out of the Intent when it is too large to pass between components, and
 * puts it back on the receiving side. The sender measures the parcelled size; above
 * BundleUtil.LIMIT_SIZE it stores a full copy in a memory file, whose binder goes into the extras,
 * or, in single-process mode, in a static map under a generated string key. It then cuts the URI
 * query down to miniappid and replaces the extras with that single entry under MCShareDataKey. The
 * receiver reads the same key, restores data and extras, and removes the key.
 */
package com.meituan.doraemon.sdk.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.APIEnviroment;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.api.router.MCPageRouterUtil;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.sdk.ab.MCProcessHorn;
import com.meituan.doraemon.sdk.process.ipc.BundleUtil;
import com.meituan.doraemon.sdk.process.ipc.MCMemoryFileHelper;
import com.meituan.doraemon.sdk.process.ipc.MCTransactionTooLargeException;

import java.util.HashMap;
import java.util.Map;

public class MCPageRouterUtils extends MCPageRouterUtil{
    /**
     * 文件log TAG
     */
    public static final String TAG = "MCPageRouterUtils";

    static {
        b.a("33e5de5b83e3e91b400fa4ec895a99fd");
    }

    /**
     * Holds stored Intents until they are restored; restoring removes the entry, so each one is
     * read at most once.
     */
    private static Map<String, Object> memoryCacheMap = new HashMap<>(2);

    private static boolean supportMemoryCache() {
        // The in-memory map is used only in single-process mode, because another process cannot
        // read this map.
        return !MCProcessHorn.getInstance().isMulProcess();
    }

    /**
     * 数据过大时将Intent的数据写入共享存储，并返回该Intent
     *
     * @param intent Intent
     */
    @UiThread
    public static Intent maybeWriteIntentToShareStorage(Intent intent) {
        if (intent == null) {
            // A null intent is returned as null.
            return null;
        }
        long time1 = System.currentTimeMillis();
        int uriSize = BundleUtil.getParcelableSize(intent);
        if (APIEnviroment.getInstance().isDebug()) {
            // In debug mode, data above MAX_LIMIT_SIZE throws instead of being moved.
            if (uriSize > BundleUtil.MAX_LIMIT_SIZE) {
                // 抛出异常
                throw new MCTransactionTooLargeException("传输的数据超过了3M");
            }
        }

        // At or below LIMIT_SIZE the intent is returned unchanged.
        if (uriSize > BundleUtil.LIMIT_SIZE) {

            IBinder binder = null;
            try {

                // Parcels the whole intent, including its data URI and all extras.
                byte[] data = BundleUtil.parcelableToBytes(intent);
                binder = MCMemoryFileHelper.writeMemoryFile(data);


            } catch (Throwable t) {

                // Errors are only logged, leaving binder null so the fallback below is used.
                MCLog.codeLog(TAG, t.getCause() != null ? t.getCause() : new Throwable(t.getMessage()));
            }
            Bundle extras = new Bundle();
            if (binder != null) {
                extras.putBinder("MCShareDataKey", binder);
            } else {
                // If the memory file failed in multi-process mode, there is nowhere to keep the
                // data, so the intent is sent on whole.
                if (supportMemoryCache()) {//单进程模式下使用Memory
                    String key = MCCacheManager.genKey();
                    // Stores a copy so that the query stripping and the extras replacement below
                    // do not change the stored intent.
                    memoryCacheMap.put(key, new Intent(intent));
                    extras.putString("MCShareDataKey", key);
                } else {
                    // In multi-process mode with no memory file, the intent is returned whole,
                    // with its data and extras unchanged.
                    return intent;
                }

            }

            String miniAppId = null;
            Uri uri = intent.getData();
            if (uri != null) {
                miniAppId = uri.getQueryParameter("miniappid"); // uri 中的miniAppId
                // For example, ...?miniappid=42&big=... becomes ...?miniappid=42; with no
                // miniappid the query is removed entirely.
                Uri.Builder builder = uri.buildUpon().clearQuery();
                if (!TextUtils.isEmpty(miniAppId)) {
                    builder.appendQueryParameter("miniappid", miniAppId);
                }
                intent.setData(builder.build());
            }

            // Value 1 marks a send; the restore side reports 0 under the same metric.
            MCMetricsData.obtain().addValue("MC_BIG_DATA_SEND_RECEIVER", 1).send();
            MCLog.codeLog("MCPageRouterUtil", "big data Uri cost uriSize:" + uriSize + " miniAppId:" + miniAppId);
            // Every original extra is dropped, leaving only the MCShareDataKey entry.
            intent.replaceExtras(extras);
        }

        long time2 = System.currentTimeMillis();
        MCLog.i(TAG, "maybeWriteIntentToShareStorage  cost time:" + (time2 - time1));

        return intent;
    }

    /**
     * 从共享存储中恢复Intent的数据
     * @param intent Intent
     */
    @UiThread
    public static void maybeRestoreIntentFromShareStorage(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // Nothing to restore when the key is absent.
        if (bundle == null || !bundle.containsKey("MCShareDataKey")) {
            return;
        }

        long time1 = SystemClock.elapsedRealtime();

        Object obj = bundle.get("MCShareDataKey");

        if (obj instanceof String) {
            String key = (String) obj;
            // A key that is not in the map, for example one already restored, leaves the intent
            // untouched, with the key still in place.
            if (memoryCacheMap.containsKey(key)) {
                // The stored copy was made before the key was added, so it holds the original data
                // and extras.
                Intent restoreIntent = (Intent) memoryCacheMap.remove(key);
                if (restoreIntent != null) {
                    intent.setData(restoreIntent.getData());
                    intent.replaceExtras(restoreIntent);

                }
                intent.removeExtra("MCShareDataKey");

                MCMetricsData.obtain().addValue("MC_BIG_DATA_SEND_RECEIVER", 0).addTag("MemoryType", "Memory").send();

            }
        } else if (obj instanceof IBinder) {
            try {
                IBinder sharedMemoryBinder = (IBinder) obj;
                byte[] data = MCMemoryFileHelper.readMemoryFile(sharedMemoryBinder);
                long time3 = SystemClock.elapsedRealtime();
                // Empty or missing data is only logged, and the key is removed anyway.
                if (data != null && data.length > 0) {
                    Intent restoreIntent = BundleUtil.bytesToIntent(data);
                    intent.setData(restoreIntent.getData());
                    intent.replaceExtras(restoreIntent);
                    MCMetricsData.obtain().addValue("MC_BIG_DATA_SEND_RECEIVER", 0).addTag("MemoryType", "MemoryFile").send();
                } else {
                    MCLog.codeLog(TAG, "恢复Bundle失败：" + intent.toString());
                }

                intent.removeExtra("MCShareDataKey");
                long time4 = SystemClock.elapsedRealtime();
                MCLog.i(TAG, "maybeRestoreIntentFromShareStorage cost time2:" + (time4 - time3) + "  time1:" + (time3 - time1));

            } catch (Throwable e) {

                // On an exception the key stays in the extras and the intent is left as it was
                // before the failing step.
                MCLog.codeLog(TAG, e.getCause() != null ? e.getCause() : new Throwable(e.getMessage()));
            }

        }

        long time2 = SystemClock.elapsedRealtime();
        MCLog.i(TAG, "maybeRestoreIntentFromShareStorage cost time:" + (time2 - time1));

    }

}
