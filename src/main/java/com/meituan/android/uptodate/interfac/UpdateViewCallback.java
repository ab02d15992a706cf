package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * Follows an update: its state (see com.meituan.android.uptodate.UpdateManager for the codes), the download
 * progress, and whether the downloaded package's signature is checked.
 */
public interface UpdateViewCallback {
    void onViewStateChange(int state, VersionInfo versionInfo, Exception e);

    void onProgressUpdate(long downloadedSize, long totalSize);

    boolean checkSign();
}
