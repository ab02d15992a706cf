/*
 * Chooses UnzipExecutor when the task wants unzipping and UnzipCache already holds an entry for
 * its key; otherwise it chooses DownloadExecutor.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.unzip.UnzipCache;
import com.meituan.android.paladin.Paladin;

/**
 * Executor2 生成器，
 */
public class ExecutorFactory {

    static {
        Paladin.record("f6be0d5b79f975e4743fa86f3bab5677");
    }

    public static Executor2 create(MegaTask task) {
        //是否需要解压
        //    之前是否已经下载过了
        if(task.isUnzip()&& UnzipCache.getInstance().getCache(task.getKey())!=null){
            //文件已经解压过了
            return new UnzipExecutor();
        }
        // Also reached for unzip tasks whose key has no cache entry yet.
        return new DownloadExecutor();
    }
}
