/*
 * Immutable bundle of a cache directory, a file-name generator, a disk-usage policy and a source
 * storage. getCacheFile maps a URL to a file inside that directory, using the name the generator
 * gives.
 */
package com.dianping.videocache.cache;

import java.io.File;

import com.dianping.videocache.cache.file.DiskUsage;
import com.dianping.videocache.cache.file.FileNameGenerator;
import com.dianping.videocache.cache.sourcestorage.SourceStorage;

public class CacheLayout {

    static {
        com.meituan.android.paladin.b.a("c3b25f572a1b56145c56512675515a89");
    }

    public final File cacheDir;
    public final FileNameGenerator fileNameGenerator;
    public final DiskUsage diskUsage;
    public final SourceStorage sourceStorage;

    public CacheLayout(File cacheDir, FileNameGenerator fileNameGenerator, DiskUsage diskUsage, SourceStorage sourceStorage) {
        this.cacheDir = cacheDir;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.sourceStorage = sourceStorage;
    }

    /**
     * Only builds the path; nothing is created or checked on disk here.
     */
    File getCacheFile(String url) {
        String name = fileNameGenerator.generate(url);
        return new File(cacheDir, name);
    }

}
