/*
 * Moves large Bundles between processes through shared memory instead of inline. The sender's
 * maybeWriteBundleToShareBuffer parcels the Bundle and, above BundleUtil.LIMIT_SIZE, writes those
 * bytes through MCMemoryFileHelper and returns a small Bundle holding only the resulting binder
 * under KEY. The receiver passes what arrives to maybeReadShareBufferToBundle, which spots that
 * binder and rebuilds the Bundle from the shared bytes; other Bundles pass through as they are.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.monitor.MCMetricsData;
import com.meituan.doraemon.sdk.debug.MCDebug;

public class BundleTransfer {

    static {
        PaladinResources.record("5374af79906ad3e013180b11547533ac");
    }

    public static String TAG = "BundleTransfer";
    /**
     * The binder travels under this key, and the reader side unpacks only when an entry under it
     * is present.
     */
    public static String KEY = "MCBundle$Key";

    /**
     * 尝试将Bundle转移到共享内存
     */
    public static Bundle maybeWriteBundleToShareBuffer(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        long start = SystemClock.elapsedRealtime();
        Parcel parcel = Parcel.obtain();
        parcel.setDataPosition(0);
        parcel.writeBundle(bundle);
        // Size is measured on the fully parceled form, the same bytes that marshall() later hands
        // to shared memory.
        int bundleSize = parcel.dataSize();
        try {
            // Only in debug builds does a payload above MAX_LIMIT_SIZE throw; otherwise it goes on
            // to the threshold check below.
            if (MCDebug.isDebug() && bundleSize > BundleUtil.MAX_LIMIT_SIZE) {
                throw new MCTransactionTooLargeException("传输的数据超过了3M");
            }
            if (bundleSize > BundleUtil.LIMIT_SIZE) {
                try {
                    IBinder binder = MCMemoryFileHelper.writeMemoryFile(parcel.marshall());
                    if (binder != null) {
                        Bundle toGoBundle = new Bundle();
                        bundle = toGoBundle;
                        toGoBundle.putBinder(KEY, binder);
                    } else {
                        MCLog.codeLog(KEY, "maybeWriteBundleToShareBuffer：写入失败");
                    }
                } catch (Throwable e) {
                    // Write errors are logged and swallowed, so the caller still receives the
                    // original Bundle.
                    MCLog.codeLog(TAG, e.getCause() != null ? e.getCause() : new Throwable(e.getMessage()));
                }
                MCMetricsData.obtain().addValue("MC_BIG_DATA_SEND_RECEIVER", 1).send();
            }
        } finally {
            // The pooled Parcel is recycled on every path, including the debug throw.
            parcel.recycle();
        }
        MCLog.i(TAG, "cost time = " + (SystemClock.elapsedRealtime() - start));
        return bundle;
    }

    /**
     * 在接受端从共享内存中拿出Bundle
     */
    public static Bundle maybeReadShareBufferToBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        IBinder binder = bundle.getBinder(KEY);
        if (binder != null) {
            // The entry is removed before reading, so if the read throws, the Bundle returned
            // holds no stale binder entry.
            bundle.remove(KEY);
            try {
                byte[] bytes = MCMemoryFileHelper.readMemoryFile(binder);
                bundle = BundleUtil.bytesToBundle(bytes);
                if (bytes != null && bytes.length != 0) {
                    MCMetricsData.obtain().addValue("MC_BIG_DATA_SEND_RECEIVER", 0).send();
                } else {
                    MCLog.codeLog(KEY, "maybeReadShareBufferToBundle：读取失败");
                }
            } catch (Throwable e) {
                MCLog.codeLog(TAG, e.getCause() != null ? e.getCause() : new Throwable(e.getMessage()));
            }
        }
        return bundle;
    }

}
