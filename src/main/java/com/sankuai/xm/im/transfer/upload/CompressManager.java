/*
 * Keeps a process-wide map from message channel to compressor and compresses custom messages on a
 * background pool, reporting progress through a state callback. The worker looks up a compressor
 * and reports 12 before compressing, then 10 on a zero result or 11 otherwise. It also reports 11
 * when no compressor exists.
 */
package com.sankuai.xm.im.transfer.upload;

import com.meituan.android.paladin.b;
import com.sankuai.xm.im.compress.Compressor;
import com.sankuai.xm.im.message.bean.CustomMessage;
import com.sankuai.xm.im.message.handler.callback.StateCallback;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.HashMap;

public class CompressManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile CompressManager instance;
    private final Object lock = new Object();
    /**
     * Keyed by channel, with -1 as the fallback key; reads happen only while holding lock.
     */
    private HashMap<Short, Compressor> compressors = new HashMap();

    static {
        b.a("97372f30c81790e3e6adbab66b30eb6c");
    }

    private CompressManager() {
    }

    public static CompressManager getInstance() {
        if (instance == null) {
            synchronized (CompressManager.class) {
                if (instance == null) {
                    instance = new CompressManager();
                }
            }
        }
        return instance;
    }

    // Falls back to the compressor registered under channel -1 when the message's channel has none.
    public Compressor getCompressor(CustomMessage customMessage) {
        synchronized (this.lock) {
            Compressor compressor;
            // A channel mapped to null also falls through to the fallback below.
            if (this.compressors.containsKey(customMessage.getChannel())) {
                compressor = this.compressors.get(customMessage.getChannel());
            } else {
                compressor = null;
            }
            if (compressor == null) {
                compressor = this.compressors.get((short) -1);
            }
            return compressor;
        }
    }

    public void compress(final CustomMessage customMessage, final StateCallback callback) {
        ThreadPoolScheduler threadPoolScheduler;
        // With a null callback or message nothing is scheduled and no state is reported.
        if (callback != null) {
            if (customMessage != null) {
                threadPoolScheduler = ThreadPoolScheduler.getInstance();
                threadPoolScheduler.execute(14, new Runnable() {
                    @Override
                    public void run() {
                        // Stays -1 when no compressor is found, so the log line shows -1 for that
                        // case.
                        int i = -1;
                        Compressor compressor = CompressManager.this.getCompressor(customMessage);
                        if (compressor != null) {
                            callback.onStateChanged(customMessage, 12);
                            i = compressor.compress(customMessage);
                            // For example, a result of 0 reports 10, while a result of 3 reports
                            // 11.
                            callback.onStateChanged(customMessage, i == 0 ? 10 : 11);
                        } else {
                            callback.onStateChanged(customMessage, 11);
                        }
                        IMLog.warn("compress result:uuid=%s state=%s", customMessage.getMsgUuid(), String.valueOf(i));
                    }
                });
            }
        }
    }
}
