package com.meituan.android.mrn.update;

/**
 * How a bundle gets installed: from the old single archive (LEGACY), as a patch on the installed
 * version (DIFF), from the whole zip0/zip9 archive (WHOLE), or from a file already on the device
 * (LOCAL).
 */
public enum BundleInstallType {
    LEGACY,
    DIFF,
    WHOLE,
    LOCAL
}
