/*
 * Serves a task from an already unzipped cache entry without downloading: sets status 200, posts
 * start, takes the file path from the cache entry for the task id, then posts finish.
 */
package com.dianping.mega.core.executor;

import com.dianping.mega.core.MegaTask;
import com.dianping.mega.core.UIScheduler;
import com.dianping.mega.unzip.Unzip;
import com.dianping.mega.unzip.UnzipCache;

public class CacheExecutor extends ResultInitExecutor {
    @Override
    public void execute(MegaTask task) {
        result.setStatus(200);
        task.getUiScheduler().scheduleRun(UIScheduler.MSG_START);
        // The cache entry for this id must exist; its result is dereferenced directly.
        Unzip unzip = UnzipCache.getInstance().getCache(task.getId());
        result.setFilePath(unzip.getPath());
        task.getUiScheduler().scheduleRun(UIScheduler.MSG_FINISH);
    }
}
