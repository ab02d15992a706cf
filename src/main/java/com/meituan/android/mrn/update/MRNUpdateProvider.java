/*
 * Contract for the settings and local lookups that drive bundle update checks and downloads. It
 * gives the check URL, its query map and the check interval, where zips are downloaded and
 * unzipped, name patterns for bundles and archives, and whether a given bundle version needs
 * downloading.
 */
package com.meituan.android.mrn.update;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public interface MRNUpdateProvider {
    /**
     * @return 是否需要下载bundle
     */
    boolean needDownloadAll();

    /**
     * @return 是否读取bundle文件
     */
    boolean needReadBundleFile();

    /**
     * @return 是否线上版本
     */
    boolean isAppOnLine();

    /**
     * 检查更新URL
     */
    String getCheckUpdateUrl();

    /**
     * bundle zip压缩包解压目录
     */
    File getUnzipDir();

    /**
     * bundle zip压缩包下载目录
     */
    File getDownloadDir();

    /**
     * 判断bundle是否需要下载
     */
    boolean needDownload(String bundleName,String version,boolean justUpdate);

    /**
     * 本地已下载的bundle info
     */
    List<BundleInfo> getAllLocalBundleInfo();

    /**
     * Patterns are returned as compiled Pattern objects, so callers match names without compiling
     * them again.
     */
    Pattern getBundlePattern();

    Pattern getBundleArchivePattern();

    /**
     * @return 更新间隔
     */
    long getCheckUpdateInterval();

    String getSuffix();

    Map<String, String> getQueryMap();
}
