/*
 * Refreshes a touched file's last-modified time to now and does nothing else, so no size limit is
 * applied to the cache.
 */
package com.dianping.videocache.cache.file;

import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;

public class UnlimitedDiskUsage implements DiskUsage {

    static {
        b.a("eb646da2b5236e1cc8b383304806ef36");
    }

    @Override
    public void touch(File file) throws IOException {
        // A null or missing file is silently ignored.
        if (file != null && file.exists()) {
            // now is captured once, so the fallback check compares against the same instant.
            long now = System.currentTimeMillis();
            boolean setLastModifiedSucceeded = file.setLastModified(now);
            if (!setLastModifiedSucceeded) {
                Files.modify(file); // setLastModified失败时改用Files.modify更新文件
                if (file.lastModified() < now) { // 如果文件的最后修改时间小于当前时间，则抛出异常
                    throw new IOException("Error set last modified date to " + file);
                }
            }
        }
    }
}
