/*
 * Holds immutable settings for the video proxy cache, assembled by the nested Builder from a
 * Context. These cover where cached files live, how a URL becomes a file name, the size-bounded
 * disk cache and the store for source information. newCacheFile always places a new file under the
 * cache directory. findCacheFile searches the root directory first and the cache directory second,
 * so files written under either remain findable.
 */
package com.meituan.android.mtplayer.video.proxy;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.videocache.cache.sourcestorage.SourceInfoStorage;
import com.dianping.videoview.cache.file.FileNameGenerator;
import com.dianping.videoview.cache.file.Md5FileNameGenerator;
import com.meituan.android.mtplayer.video.proxy.file.DiskCache;
import com.meituan.android.mtplayer.video.proxy.file.LruDiskCache;
import com.meituan.android.mtplayer.video.proxy.sourcestorage.SourceInfoStorageFactory;
import com.meituan.android.paladin.Paladin;

import java.io.File;

public class ProxyCacheConfig {
    private final File cacheDir;
    private final File rootDir;
    private final FileNameGenerator fileNameGenerator;
    private final DiskCache diskCache;
    private final SourceInfoStorage sourceStorage;

    static {
        Paladin.record("3f7293bd589807ede2d409434666ed46");
    }

    private ProxyCacheConfig(File cacheDir, File rootDir, FileNameGenerator fileNameGenerator, DiskCache diskCache, SourceInfoStorage sourceStorage) {
        this.cacheDir = cacheDir;
        this.rootDir = rootDir;
        this.fileNameGenerator = fileNameGenerator;
        this.diskCache = diskCache;
        this.sourceStorage = sourceStorage;
    }

    /**
     * An empty or null subRootDir puts the file directly in cacheDir; otherwise it goes one level
     * below. Only the path is built, and no file is created.
     */
    File newCacheFile(String url, String subRootDir) {
        String fileName = fileNameGenerator.generate(url);

        String path = cacheDir + (TextUtils.isEmpty(subRootDir) ? "" : File.separator + subRootDir);

        return new File(path, fileName);
    }

    File findCacheFile(String url, final String subRootDir) {
        String fileName = fileNameGenerator.generate(url);
        // subRootDir must not be null here, because File(File, String) throws NullPointerException
        // for a null child; an empty string searches rootDir itself.
        File subDir = new File(rootDir, subRootDir);
        File totalFile = new File(subDir, fileName);
        if (totalFile.exists()) {
            return totalFile;
        }
        // then look in the cache directory
        if (!cacheDir.equals(rootDir)) {
            subDir = new File(cacheDir, subRootDir);
            totalFile = new File(subDir, fileName);
            return totalFile.exists() ? totalFile : null;
        }
        return null;
    }

    DiskCache getDiskCache() {
        return diskCache;
    }

    SourceInfoStorage getSourceStorage() {
        return sourceStorage;
    }

    public static final class Builder {
        private File rootDir;
        private File cacheDir;
        private FileNameGenerator fileNameGenerator;
        private DiskCache diskCache;
        private SourceInfoStorage sourceStorage;

        /**
         * Context must be non-null; the source storage is built from the application context
         * rather than from the one passed in.
         */
        public Builder(Context context) {
            Preconditions.checkNotNull(context);
            sourceStorage = SourceInfoStorageFactory.newSourceInfoStorage(context.getApplicationContext());
            rootDir = StorageUtils.getRootDirectory(context);
            cacheDir = StorageUtils.getCacheDirectory(context);
            // Falls back to the root directory when no cache directory is returned, so cacheDir is
            // null only if rootDir is too.
            if (cacheDir == null) {
                cacheDir = rootDir;
            }
            // 128 MB
            diskCache = new LruDiskCache(134217728L);
            fileNameGenerator = new Md5FileNameGenerator();
        }

        /**
         * 为 true 时使用根目录作为缓存目录
         */
        public Builder useAppCacheDir(boolean isAppCacheDir) {
            // false leaves cacheDir as it is; it does not undo an earlier true.
            if (isAppCacheDir) {
                cacheDir = rootDir;
            }
            return this;
        }

        /**
         * Fields are passed by reference, so configs built from one builder share the same disk
         * cache and source storage instances.
         */
        public ProxyCacheConfig build() {
            return new ProxyCacheConfig(cacheDir, rootDir, fileNameGenerator, diskCache, sourceStorage);
        }
    }
}
