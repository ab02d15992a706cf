/*
 * Builds a byte string by putting the four ASCII bytes of SIUA_PREFIX in front of the collector's
 * result. The string can be fetched synchronously or on a Jarvis executor with a callback. Both
 * paths share genSiua, which returns null when the context was null at construction or when
 * collection throws; the async form reports that null as failure code -2.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.collection.siua;

import android.content.Context;

import com.meituan.android.common.mtguard.NBridge;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.sankuai.android.jarvis.Jarvis;

import java.util.concurrent.Executor;

public class SIUA {
    /**
     * Both fields stay null when the constructor receives a null context, and genSiua checks them
     * before collecting anything.
     */
    private Context mContext = null;
    private NBridge.SIUACollector mCollector = null;

    private byte[] SIUA_PREFIX = {'a', '2', '.', '0'};

    public SIUA(Context context) {
        if (context == null) {
            return;
        }
        mContext = context;
        mCollector = new NBridge.SIUACollector(mContext);
    }

    /**
     * 生成siua字符串
     */
    private byte[] genSiua() {
        if (mContext == null || mCollector == null) {
            return null;
        }
        try {
            String siua = mCollector.startCollection();
            // getBytes uses the platform default charset; a collector result of "xyz", for
            // example, becomes the bytes of "a2.0xyz".
            return (new String(SIUA_PREFIX)+siua).getBytes();
        } catch (Throwable e) {
            DFPLog.error(e);
            return null;
        }
    }

    /**
     * siua异步采集
     * @param callBack callback
     */
    public void siua(final SIUACallBack callBack) {
        Executor executor = Jarvis.getExecutor();
        if (executor == null) {
            // With no executor, failure is reported right away on the caller's thread with code
            // -1, and no task is queued.
            callBack.onFailed(-1, "empty executor");
            return;
        }
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // This runs on the executor's thread, so either callback fires there and not on
                // the caller's thread.
                byte[] result = genSiua();
                if (result == null) {
                    // -2 covers every null from genSiua: a missing context or collector, or a
                    // collection that threw.
                    callBack.onFailed(-2, "gen siua internal error");
                } else {
                    callBack.onSuccess(result);
                }
            }
        };
        executor.execute(task);
    }

    /**
     * siua同步采集
     * @return byte[]
     */
    public byte[] siua() {
        // Collects on the calling thread and returns null in the same cases the async form reports
        // as -2.
        byte[] SIUA_BYTES = genSiua();
        if (SIUA_BYTES == null) {
            return null;
        }
        return SIUA_BYTES;
    }
}
