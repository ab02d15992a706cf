/*
 * Settings an installer queries: download timeout, install directory, and whether a bundle version
 * is installed or needs installing.
 */
package com.meituan.android.mrn.update;

import java.io.File;

public interface BundleInstallConfig {

    int getDownloadTimeout();

    boolean isBundleInstalled(String bundleName, String bundleVersion);

    boolean needToInstallBundle(String bundleName, String bundleVersion, boolean defaultCheck);

    File getInstallDirectory();
}
