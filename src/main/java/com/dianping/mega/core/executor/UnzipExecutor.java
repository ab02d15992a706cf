/*
 * Serves an unzip task from UnzipCache without downloading: it reports start, sets code 200, puts
 * the cached extract path into the result message, then reports status 2.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.unzip.Unzip;
import com.dianping.mega.unzip.UnzipCache;
import com.meituan.android.paladin.Paladin;

/**
 * 单个任务执行器
 */
public class UnzipExecutor extends BaseExecutor{

    static {
        Paladin.record("f0af154c51db12a3d381f7217b2c539c");
    }

    @Override
    public void execute(MegaTask task) {
        result.setCode(200);
        task.getHandler().sendStatus(0);
        // Expects the entry that ExecutorFactory found for this key to still be cached.
        Unzip unzip = UnzipCache.getInstance().getCache(task.getKey());
        result.setMessage(unzip.getPath());
        task.getHandler().sendStatus(2);
    }
}
