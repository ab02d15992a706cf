package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

/**
 * Receives the answer of a version check.
 */
public interface UpdateInfoListener {
    void onUpdateInfoBack(VersionInfo versionInfo);
}
