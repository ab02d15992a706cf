/*
 * Deprecated per-bundle callbacks for the start, success and failure of a download and of
 * unzipping; MRNAutoTestDownloadUtils counts onDownloadSuccess as progress and ends its task on
 * onDownloadFail or unZipFail.
 */
package com.meituan.android.mrn.update;

import java.io.File;

@Deprecated
public interface MRNDownloadListener {
    @Deprecated
    void onDownloadSuccess(String bundleName, String bundleVersion, File destDir, String version, MRNUrlModel urlModel);

    @Deprecated
    void onStartDownload(String bundleName, String bundleVersion, String version);

    @Deprecated
    void onDownloadFail(String bundleName, String bundleVersion, String version, MRNUrlModel urlModel);

    @Deprecated
    void unZipFail(String bundleName, String bundleVersion, String msg);

    @Deprecated
    void unZipSuccess(String bundleName, String bundleVersion, File zipFile);
}
